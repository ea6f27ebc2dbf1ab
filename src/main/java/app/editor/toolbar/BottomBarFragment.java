/*
 * Builds the editor's horizontal bottom toolbar and sends each button tap to a tool. onCreateView
 * inflates the layout and stores the activity, scroll view and button container. It then applies
 * custom icons, hides the buttons listed in the arguments, and makes this fragment the click
 * listener of every button still visible. onClick either swaps an adjustment, filter, frame or
 * orientation fragment into the shared bottom-bar container, or passes the activity's HD bitmap to
 * a separate editing activity through a static field and starts it for a result. Each tool branch
 * also records a toolType on the activity, and the bar's scroll offset is kept across pause and
 * resume.
 */
package app.editor.toolbar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.editor.core.R;
import app.editor.core.util.CustomIcons;
import app.editor.core.util.IconSettings;

import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.activity.IxmeNiaAppsActivity;
import com.ixmenia.sdk.activity.IxmeNiaCropActivity;
import com.ixmenia.sdk.activity.IxmeNiaDrawActivity;
import com.ixmenia.sdk.activity.IxmeNiaStickerActivity;
import com.ixmenia.sdk.activity.IxmeNiaTextActivity;

public class BottomBarFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set from getActivity() in onCreateView; setupIcons, the show methods and onClick all rely on
	 * it, so they must not run before the view is created.
	 */
	public IxmeNiaActivity activity;
	public HorizontalScrollView scrollView;
	public LinearLayout buttonContainer;
	/**
	 * Horizontal scroll offset saved in onPause and applied in onResume; as an int field it starts
	 * at 0, so the first resume shows the bar at its left edge.
	 */
	public int scrollPosition;

	public BottomBarFragment() {

	}

	/**
	 * Hides the SDK and apps buttons and replaces the bottom bar icons with custom icons, when custom icons are enabled.
	 */
	public void setupIcons() {
		// When custom icons are off, nothing changes: the layout's own icons and the SDK and apps
		// buttons stay as inflated.
		if (!IconSettings.useCustomIcons(activity))
			return;

		//Hide SDK button
		final View sdkButtonLayout = buttonContainer.findViewById(R.id.ds_photo_editor_btn_sdk);
		// onCreateView calls this method before its listener loop, and that loop skips GONE
		// children, so a button hidden here never gets a click listener.
		if (sdkButtonLayout != null && sdkButtonLayout.getVisibility() != View.GONE)
			sdkButtonLayout.setVisibility(View.GONE);

		//Hide Apps button
		final View appsButtonLayout = buttonContainer.findViewById(R.id.ds_photo_editor_btn_apps);
		if (appsButtonLayout != null && appsButtonLayout.getVisibility() != View.GONE)
			appsButtonLayout.setVisibility(View.GONE);

		// Each lookup is cast to Button and used without a null check, so the layout must contain
		// all fifteen ids for the icon calls below to succeed.
		final Button filtersButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_filters);
		final Button frameButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_frame);
		final Button roundcornerButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_round_corner);
		final Button exposureButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_exposure);
		final Button contrastButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_contrast);
		final Button vignetteButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_vignette);
		final Button cropButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_crop);
		final Button orientationButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_orientation);
		final Button saturationButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_saturation);
		final Button sharpnessButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_sharpness);
		final Button warmthButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_warmth);
		final Button pixelateButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_pixelate);
		final Button drawButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_draw);
		final Button stickerButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_sticker);
		final Button textButton = (Button)buttonContainer.findViewById(R.id.ds_photo_editor_btn_text);

		// Only the top drawable is given; 0 for left, right and bottom means no drawable in those
		// places, so each icon sits above its button's text.
		filtersButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getFiltersIcon(),0,0);
		frameButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getFrameIcon(),0,0);
		roundcornerButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getRoundCornerIcon(),0,0);
		exposureButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getExposureIcon(),0,0);
		contrastButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getContrastIcon(),0,0);
		vignetteButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getVignetteIcon(),0,0);
		cropButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getCropIcon(),0,0);
		orientationButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getOrientationIcon(),0,0);
		saturationButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getSaturationIcon(),0,0);
		sharpnessButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getSharpnessIcon(),0,0);
		warmthButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getWarmthIcon(),0,0);
		pixelateButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getPixelateIcon(),0,0);
		drawButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getDrawIcon(),0,0);
		stickerButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getStickerIcon(),0,0);
		textButton.setCompoundDrawablesWithIntrinsicBounds(0,CustomIcons.getTextIcon(),0,0);
	}

	/**
	 * Puts a new AdjustFragment in the bottom-bar container and passes it effectIndex as an
	 * argument.
	 */
	public final void showFragment(int effectIndex) {
		//Instantiate a new fragment.
		final Fragment newFragment = new AdjustFragment();
		//Get the FragmentManager and start a transaction
		final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// Arguments must be set before the fragment is attached, which is why the bundle is filled
		// before the transaction is committed.
		final Bundle b = new Bundle();
		// The effect index travels under the key TYPE; onClick passes, for example, 1 for exposure
		// and 9 for vignette.
		b.putInt("TYPE",effectIndex);
		newFragment.setArguments(b);
		//Replace the contents of the container with the new fragment
		ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container,newFragment);
		//Apply the changes
		ft.addToBackStack(null);
		// Because the transaction went on the back stack, pressing back undoes the replace and
		// brings back the container's previous content.
		ft.commit();
	}

	/**
	 * Same replace-and-back-stack sequence as showFragment, but with OrientationFragment and no
	 * argument bundle.
	 */
	public final void showOrientationFragment() {
		//Instantiate a new fragment.
		final Fragment newFragment = new OrientationFragment();
		//Get the FragmentManager and start a transaction
		final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		//Replace the contents of the container with the new fragment
		ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container,newFragment);
		//Apply the changes
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Same sequence with FiltersFragment and no arguments.
	 */
	public final void showFiltersFragment() {
		//Instantiate a new fragment.
		final Fragment newFragment = new FiltersFragment();
		//Get the FragmentManager and start a transaction
		final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		//Replace the contents of the container with the new fragment
		ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container,newFragment);
		//Apply the changes
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Same sequence with FrameFragment and no arguments.
	 */
	public final void showFrameFragment() {
		//Instantiate a new fragment.
		final Fragment newFragment = new FrameFragment();
		//Get the FragmentManager and start a transaction
		final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		//Replace the contents of the container with the new fragment
		ft.replace(R.id.ds_photo_editor_bottom_bar_fragment_container,newFragment);
		//Apply the changes
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onClick(final View clickedView) {
		// Every visible child of the container shares this one listener, so dispatch is by view
		// id; an id that matches no branch does nothing.
		final int id = clickedView.getId();
		if (id == R.id.ds_photo_editor_btn_filters) {
			showFiltersFragment();
			// Each tool branch writes its own toolType, and these numbers do not follow the effect
			// index: exposure, for example, passes effect 1 but sets toolType 4.
			activity.toolType = 1;
		} else if (id == R.id.ds_photo_editor_btn_frame) {
			showFrameFragment();
			activity.toolType = 2;
		} else if (id == R.id.ds_photo_editor_btn_round_corner) {
			showFragment(6);
			activity.toolType = 3;
		} else if (id == R.id.ds_photo_editor_btn_exposure) {
			showFragment(1);
			activity.toolType = 4;
		} else if (id == R.id.ds_photo_editor_btn_contrast) {
			showFragment(2);
			activity.toolType = 5;
		} else if (id == R.id.ds_photo_editor_btn_vignette) {
			showFragment(9);
			activity.toolType = 6;
		} else if (id == R.id.ds_photo_editor_btn_sharpness) {
			showFragment(8);
			activity.toolType = 10;
		} else if (id == R.id.ds_photo_editor_btn_saturation) {
			showFragment(3);
			activity.toolType = 9;
		} else if (id == R.id.ds_photo_editor_btn_warmth) {
			showFragment(5);
			activity.toolType = 11;
		} else if (id == R.id.ds_photo_editor_btn_pixelate) {
			showFragment(7);
			activity.toolType = 12;
		} else if (id == R.id.ds_photo_editor_btn_orientation) {
			showOrientationFragment();
			activity.toolType = 8;
		} else if (id == R.id.ds_photo_editor_btn_crop) {
			// The static result holder is cleared and the HD bitmap is placed in the crop
			// activity's static field before launch, because the intent itself carries no extras.
			// Request code 3 lets the crop result be told apart in onActivityResult.
			IxmeNiaActivity.intentResult = null;
			IxmeNiaCropActivity.original = activity.getHdBitmap();
			final Intent cropIntent = new Intent(activity,IxmeNiaCropActivity.class);
			activity.startActivityForResult(cropIntent,3);
			activity.toolType = 7;
		} else if (id == R.id.ds_photo_editor_btn_draw) {
			IxmeNiaActivity.intentResult = null;
			// Same static handoff as crop, with request code 4.
			IxmeNiaDrawActivity.original = activity.getHdBitmap();
			final Intent drawIntent = new Intent(activity,IxmeNiaDrawActivity.class);
			activity.startActivityForResult(drawIntent,4);
			activity.toolType = 13;
		} else if (id == R.id.ds_photo_editor_btn_text) {
			IxmeNiaActivity.intentResult = null;
			// Same static handoff as crop, with request code 2.
			IxmeNiaTextActivity.original = activity.getHdBitmap();
			final Intent textIntent = new Intent(activity,IxmeNiaTextActivity.class);
			activity.startActivityForResult(textIntent,2);
			activity.toolType = 15;
		} else if (id == R.id.ds_photo_editor_btn_sticker) {
			IxmeNiaActivity.intentResult = null;
			// Same static handoff as crop, with request code 1.
			IxmeNiaStickerActivity.original = activity.getHdBitmap();
			final Intent stickerIntent = new Intent(activity,IxmeNiaStickerActivity.class);
			activity.startActivityForResult(stickerIntent,1);
			activity.toolType = 14;
		} else if (id == R.id.ds_photo_editor_btn_sdk) {
			// Opens a web page with ACTION_VIEW through plain startActivity, so no result comes
			// back and toolType stays unchanged.
			final Intent siteIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.imagetools.example/"));
		    activity.startActivity(siteIntent);
		} else if (id == R.id.ds_photo_editor_btn_apps) {
			// Also started without a result and without changing toolType.
			final Intent appsIntent = new Intent(activity,IxmeNiaAppsActivity.class);
		    activity.startActivity(appsIntent);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Initialize the view and parent activity.
		final View view = inflater.inflate(R.layout.fragment_ds_photo_editor_main_bottom_bar, container, false);
		// The cast needs the host activity to be an IxmeNiaActivity; it is stored here, before
		// setupIcons reads it.
		activity = (IxmeNiaActivity)getActivity();

		// Both views must be found before setupIcons and the hide loop below, since both use
		// buttonContainer.
		scrollView = (HorizontalScrollView)view.findViewById(R.id.ds_photo_editor_main_bottom_bar_scroll_view);
		buttonContainer = (LinearLayout)view.findViewById(R.id.ds_photo_editor_main_bottom_bar_button_container);

		// Custom icons.
		setupIcons();

		// Hide the requested tools, looked up by their child index in the button container.
		final int[] toolsToHide = getArguments().getIntArray("ds_photo_editor_tools_to_hide");
		// Each entry is a child index in the container, not a view id. Only 1 to 15 are accepted,
		// so child 0 can never be hidden this way; for example, {3, 20} hides child 3 and ignores
		// 20.
		if (toolsToHide != null && toolsToHide.length > 0) {
			for (int i = 0; i < toolsToHide.length; i++) {
				if (toolsToHide[i] >= 1 && toolsToHide[i] <= 15) {
					final View buttonToHide = buttonContainer.getChildAt(toolsToHide[i]);
					// An index past the last child gives null and is skipped.
					if (buttonToHide != null)
						buttonToHide.setVisibility(View.GONE);
				}
			}
		}

		// This loop runs after all hiding, so buttons made GONE by setupIcons or by the argument
		// list get no listener.
		for (int i = 0; i < buttonContainer.getChildCount(); i++) {
			final View btnToSetListener = buttonContainer.getChildAt(i);
			if (btnToSetListener.getVisibility() != View.GONE)
				btnToSetListener.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving the offset here lets onResume put the bar back where it was scrolled.
		scrollPosition = scrollView.getScrollX();
	}

	@Override
	public void onResume() {
		super.onResume();
		scrollView.setScrollX(scrollPosition);
	}

}
