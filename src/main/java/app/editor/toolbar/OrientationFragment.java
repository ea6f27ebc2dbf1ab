/*
 * Lets the user rotate or flip the image shown in the activity's main view. When the view is
 * created, the fragment takes the displayed drawable's bitmap as a preview and fetches the
 * activity's HD bitmap, then wires four buttons to itself. Each click starts a background task
 * that applies the same transform to both bitmaps and shows the new preview. Edits build on each
 * other because each task writes its output back into the fields the next task reads.
 */
package app.editor.toolbar;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import app.editor.core.R;
import app.filter.RenderScriptFilters;
import app.editor.core.util.CustomIcons;
import app.editor.core.util.IconSettings;

import com.ixmenia.sdk.activity.IxmeNiaActivity;

public class OrientationFragment extends Fragment implements View.OnClickListener
{

    /**
     * Static, so this full-resolution copy is shared by all instances and outlives the fragment;
     * each task replaces it with its transformed result.
     */
    public static Bitmap hdBitmap;
    public IxmeNiaActivity activity;
    /**
     * Preview-size bitmap taken from the displayed drawable; the task reads it, so it must be set
     * before any click.
     */
    public Bitmap currentBitmap;
    public ImageButton rotateLeftButton, rotateRightButton, flipHorizontalButton, flipVerticalButton;
    
    /**
     * Keeps the icons set in the layout unless custom icons are enabled; it must run after the
     * four buttons are looked up.
     */
    public final void setButtonIcons()
    {
		if (!IconSettings.useCustomIcons(activity))
			return;
    	rotateLeftButton.setImageResource(CustomIcons.getRotateLeftIcon());
    	rotateRightButton.setImageResource(CustomIcons.getRotateRightIcon());
    	flipHorizontalButton.setImageResource(CustomIcons.getFlipHorizontalIcon());
    	flipVerticalButton.setImageResource(CustomIcons.getFlipVerticalIcon());
    }
    
    @Override
    public void onClick(final View clickedView) {
		final int id = clickedView.getId();
		// The view id is what picks the transform, and each click starts its own task.
		new RotateFlipTask().execute(id);
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Initialize the view and parent activity.
		final View view = inflater.inflate(R.layout.fragment_ds_photo_editor_orientation, container, false);
		activity = (IxmeNiaActivity)getActivity();
		activity.updateTopbarTitle(getString(R.string.ds_photo_editor_main_bottom_bar_orientation));

		//Get the image drawable.
		final Drawable drawable = activity.dsMainImageView.getDrawable();

		// Without a drawable there is nothing to transform, so no listeners are set and the
		// fragment leaves the back stack after an error toast.
		if (drawable != null) {
			
			rotateLeftButton = ((ImageButton)view.findViewById(R.id.ds_photo_editor_btn_rotate_left));
			rotateRightButton = ((ImageButton)view.findViewById(R.id.ds_photo_editor_btn_rotate_right));
			flipHorizontalButton = ((ImageButton)view.findViewById(R.id.ds_photo_editor_btn_flip_horizontal));
			flipVerticalButton = ((ImageButton)view.findViewById(R.id.ds_photo_editor_btn_flip_vertical));
			setButtonIcons();
			
			rotateLeftButton.setOnClickListener(this);
			rotateRightButton.setOnClickListener(this);
			flipHorizontalButton.setOnClickListener(this);
			flipVerticalButton.setOnClickListener(this);
			
			// Hands the unedited drawable to the activity before any transform replaces what is
			// shown.
			activity.saveCurrentDrawable(drawable);
			currentBitmap = ((BitmapDrawable)drawable).getBitmap();
			hdBitmap = activity.getHdBitmap();
		}
		else {
			Toast.makeText(activity, this.getString(R.string.ds_photo_editor_error_unknown), Toast.LENGTH_LONG).show();
			getFragmentManager().popBackStack();
		}
		
		return view;
	}
	
	private class RotateFlipTask extends AsyncTask<Integer, Bitmap, Bitmap> {

		@Override
		protected Bitmap doInBackground(final Integer... buttonIds) {
			Bitmap applied = null;
			int id = buttonIds[0];
			// Each branch passes its button's mode value to rotateBitmap, first for the HD bitmap
			// and then for the preview, so the two stay in step; rotate left, for example, passes
			// 3 to both.
			if (id == R.id.ds_photo_editor_btn_rotate_left) {
				hdBitmap = RenderScriptFilters.rotateBitmap(activity,hdBitmap, 3);
				applied = RenderScriptFilters.rotateBitmap(activity,currentBitmap, 3);
			}
			else if (id == R.id.ds_photo_editor_btn_rotate_right) {
				hdBitmap = RenderScriptFilters.rotateBitmap(activity,hdBitmap, 4);
				applied = RenderScriptFilters.rotateBitmap(activity,currentBitmap, 4);
			} 
			else if (id == R.id.ds_photo_editor_btn_flip_horizontal) {
				hdBitmap = RenderScriptFilters.rotateBitmap(activity,hdBitmap, 1);
				applied = RenderScriptFilters.rotateBitmap(activity,currentBitmap, 1);
			}
			else if (id == R.id.ds_photo_editor_btn_flip_vertical) {
				hdBitmap = RenderScriptFilters.rotateBitmap(activity,hdBitmap, 2);
				applied = RenderScriptFilters.rotateBitmap(activity,currentBitmap, 2);
			}
			// Storing the output means the next click starts from it, so two rotate-right clicks
			// give a preview turned twice.
			currentBitmap = applied;
			return applied;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work begins.
			activity.showLoadingIndicator();
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// Show the result, already stored as the current bitmap for the next task.
			activity.dsMainImageView.setImageBitmap(result);
			// Dismissed only after the new preview is on screen.
			activity.dismissLoadingIndicator();
		}
	}
}
