/*
 * Supplies the rows of an about-screen list of third-party libraries, each showing a name above
 * its web address and opening that address when tapped. The constructor fills two parallel static
 * arrays, and getCount, getItem and getView all read them by the same position, so both arrays
 * must keep equal length and matching order. Because the arrays are static, each new adapter
 * replaces them for every instance.
 */
package app.dialog.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;

public class LibrariesAdapter extends BaseAdapter {

    /**
     * Display names, matched to LIBRARY_URLS by index; null until an adapter has been constructed.
     */
    public static String[] LIBRARY_NAMES = null;
    /**
     * Web addresses in the same order as LIBRARY_NAMES; a row whose entry is empty gets no click
     * action.
     */
    public static String[] LIBRARY_URLS = null;

    /**
     * Starts the view activity when a row is tapped, so it is kept for the adapter's lifetime.
     */
    public Context context;

    public LibrariesAdapter(Context context) {
        this.context = context;

        LIBRARY_NAMES = new String[]{
                "► Android Support Libraries",
                "► Google Play Services",
                "► Google Maps Utils",
                "► Glide",
                "► Chrisbanes Photoview",
                "► Android In-App Billing v3 Library",
                "► Apache Commons Imaging",
                "► EventBus",
                "► Android-DirectoryChooser",
                "► TonicArtos/SuperSLiM",
                "► kobakei/Android-RateThisApp",
                "► Easy Video Player",
                "► Material DateTime Picker - Select a time/date in style",
                "► Toasty",
                "► Material About",
                "► DS Photo Editor SDK",
                "► BigImageViewer"};

        // Entry n here must be the address for entry n of LIBRARY_NAMES, because getView reads
        // both arrays with one position.
        LIBRARY_URLS = new String[]{
                "https://developer.android.com/topic/libraries/support-library/index.html",
                "https://developers.google.com/android/guides/overview",
                "https://github.com/googlemaps/android-maps-utils",
                "https://github.com/bumptech/glide",
                "https://github.com/chrisbanes/PhotoView",
                "https://github.com/anjlab/android-inapp-billing-v3",
                "https://commons.apache.org/proper/commons-imaging/",
                "https://github.com/greenrobot/EventBus",
                "https://github.com/passy/Android-DirectoryChooser",
                "https://github.com/TonicArtos/SuperSLiM",
                "https://github.com/kobakei/Android-RateThisApp",
                "https://github.com/afollestad/easy-video-player",
                "https://github.com/wdullaer/MaterialDateTimePicker",
                "https://github.com/GrenderG/Toasty",
                "https://github.com/jrvansuita/MaterialAbout",
                "https://github.com/DS-Photo-Editor-SDK",
                "https://github.com/Piasy/BigImageViewer"};
    }

    @Override
    public int getCount() {
        // The row count comes from the names array alone, so a shorter URL array would throw in
        // getView.
        return LIBRARY_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return LIBRARY_NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing row is inflated.
        if(convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.simple_dialog_item, null);
        }

        // Only a non-empty address gets a click handler.
        if(!LIBRARY_URLS[position].isEmpty()) {
            convertView.setOnClickListener(view -> {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the activity start even when the held context is not an
                    // Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(LIBRARY_URLS[position]));
                    context.startActivity(i);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            });
        }

        ((TextView) convertView.findViewById(R.id.text1)).setText(LIBRARY_NAMES[position]);
        ((TextView) convertView.findViewById(R.id.text2)).setText(LIBRARY_URLS[position]);

        return convertView;
    }
}
