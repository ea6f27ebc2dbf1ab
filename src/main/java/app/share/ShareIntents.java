/*
 * Builds Android share intents for one or several media items and starts them through the system
 * chooser. In local mode each item travels as a stream URI with a MIME type. In the other mode the
 * item URIs are sent as plain text, so the receiving app gets links rather than file content.
 * shareItem and shareItems pass request codes 0 and 1, so a result handler can tell single from
 * multiple sharing.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareIntents {

    public static Intent createShareIntent(Context context, MediaItem mediaItem) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (MyApplication.isLocalDataProvider) {
            shareIntent.setType(mediaItem.getMimeType(context));
            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaItem.getUri());
        } else {
            // Outside local mode the URI is shared as text, so no stream permission or MIME type
            // of the media is involved.
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, mediaItem.getUri().toString());
        }
        return shareIntent;
    }

    public static Intent createMultiShareIntent(Context context, CopyOnWriteArrayList<MediaItem> mediaItems) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> itemUris = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            itemUris.add(mediaItem.getUri());
        }
        if (MyApplication.isLocalDataProvider) {
            shareIntent.setType(mediaItems.size() != 0 && mediaItems.size() <= 1
                    ? mediaItems.get(0).getMimeType(context)
                    : "image/*");
            // The ArrayList of Uris goes in as a parcelable list, which is the form
            // ACTION_SEND_MULTIPLE reads from EXTRA_STREAM.
            shareIntent.putExtra(Intent.EXTRA_STREAM, itemUris);
        } else {
            shareIntent.setType("text/plain");
            // Each URI is followed by a newline, including the last one, so two items give
            // "uri1\nuri2\n".
            StringBuilder textBuilder = new StringBuilder();
            for (Uri uri : itemUris) {
                textBuilder.append(uri.toString());
                textBuilder.append("\n");
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, textBuilder.toString());
        }
        return shareIntent;
    }


    public static void shareItem(Activity contextActivity, MediaItem item) {
        Intent shareIntent = createShareIntent(contextActivity, item);
        // Request code 0 marks a single-item share in onActivityResult.
        contextActivity.startActivityForResult(Intent.createChooser(shareIntent, contextActivity.getString(R.string.action_share)), 0);
    }

    public static void shareItems(Activity contextActivity, CopyOnWriteArrayList<MediaItem> items) {
        Intent shareIntent = createMultiShareIntent(contextActivity, items);
        // Request code 1 marks a multi-item share, distinct from the single-item code.
        contextActivity.startActivityForResult(Intent.createChooser(shareIntent, contextActivity.getString(R.string.action_share)), 1);
    }

}
