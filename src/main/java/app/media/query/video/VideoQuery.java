/*
 * Video counterpart of the image query: it builds the MediaStore video content URI, projection and
 * selection, and turns rows into MediaItems of type 0. The folder name comes straight from the
 * bucket display name. Unlike images, buildItem does no hidden-folder recheck, reads no GPS
 * columns and does no rating, country or keyword lookups; hidden folders are excluded only through
 * getSelection. Each built item is passed to the EstimatedLocationHelper created in the
 * constructor.
 */
package app.media.query.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.glide.fallback.MediaIndex;
import app.main.media.EstimatedLocationHelper;
import app.media.query.BaseMediaQuery;
import app.util.DateRange;
import app.util.DateRestrictions;

import java.util.Calendar;

public class VideoQuery extends BaseMediaQuery {
    /**
     * Created with a null argument; buildItem calls estimateLocation on each item it creates.
     */
    public EstimatedLocationHelper locationHelper;

    public VideoQuery(MediaIndex source) {
        this.source = source;
        this.locationHelper = new EstimatedLocationHelper(null);
    }

    /**
     * A numeric id such as "42" becomes the video content URI with 42 appended. Any string
     * Long.valueOf rejects is parsed as a URI unchanged.
     */
    public Uri toUri(String uri) {
        try {
            return ContentUris.withAppendedId(getContentUri(), Long.valueOf(uri));
        } catch (Exception ex) {
            return Uri.parse(uri);
        }
    }

    @Override
    public MediaItem buildItem(final Context context,final ContentResolver resolver,  final Cursor cursor) {
        // A null cursor yields null rather than an exception.
        if (cursor == null) {
            return null;
        }

        // Build id
        Long thumbId = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns._ID));

        // Build title
        String title = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.TITLE));

        String description = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.DESCRIPTION));
        // Build path
        String videoPath = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.DATA));
        String documentClass = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.MIME_TYPE));

        // Stays null when DATA is null, so pathless rows produce no item.
        MediaItem mediaItem = null;
        if (videoPath != null) {
            // Build folder name
            String thumbfolderName = "";
            try {
                // The bucket name is used directly as the folder name. Only IllegalStateException
                // is caught, leaving the name empty.
                thumbfolderName = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

            // Create thumb item
            Calendar dateTaken = null;
            try {
                // A failed column read leaves dateTaken null; a failed Calendar creation inside
                // toCalendar also gives null.
                dateTaken = toCalendar(cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.DATE_TAKEN)));
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            Long sizeBytes = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.SIZE));
            // This shorter constructor carries no position, rating, country or keywords. Byte 0
            // matches getMediaType for videos.
            mediaItem = new MediaItem(String.valueOf(thumbId), title, description, Byte.valueOf((byte) 0), documentClass, thumbfolderName, dateTaken, sizeBytes);

            locationHelper.estimateLocation(mediaItem);

        }
        return mediaItem;
    }

    @Override
    public MediaItem buildItemFromCursor(Cursor cursor) {
        // Build id
        Long id = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Video.Media._ID));
        String title = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Video.VideoColumns.TITLE));
        // This lighter item carries only the id, title and media type, with no path check or
        // location handling.
        return new MediaItem(String.valueOf(id), title, getMediaType(), null);
    }

    @Override
    public Byte getMediaType() {
        // 0 marks videos, and 1 marks images in ImageQuery.
        return (byte) 0;
    }

    /**
     * Returns a Calendar set to the given epoch milliseconds, or logs and returns null if creating
     * it throws.
     */
    public final Calendar toCalendar(long timestamp) {
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
        } catch (Exception ex) {
            Log.d("APPLOG", "Exception while loading the date taken!");
            ex.printStackTrace();
            cal = null;
        }
        return cal;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        // Unlike the image projection, this one has no LATITUDE or LONGITUDE columns.
        return new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DESCRIPTION,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.MIME_TYPE
        };
    }

    @Override
    public String getSelection() {
        // Exclude hidden folders
        StringBuilder selection = new StringBuilder();
        // Builds a "bucket_display_name not in (...)" clause from the hidden folders. Each name is
        // quoted by sqlEscapeString, and the counter starting at -1 puts a comma before every name
        // but the first.
        if (source.hiddenFolders.size() > 0) {
            selection.append(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            selection.append(" not in (");
            int index = -1;
            for (String key : source.hiddenFolders) {
                if (++index > 0) {
                    selection.append(",");
                }
                selection.append(DatabaseUtils.sqlEscapeString(key));
            }
            selection.append(")");
        }

        // Check if there is a restriction of query (date restriction)
        DateRange range = DateRestrictions.getRestrictedRange(MyApplication.getInstance());
        // Both date bounds are exclusive. " and " is added only when the hidden-folder clause is
        // present, and with no clauses the selection is an empty string.
        if (range != null) {
            if (selection.length() > 0) {
                selection.append(" and ");
            }
            selection.append(MediaStore.Video.VideoColumns.DATE_TAKEN);
            selection.append(" > ");
            selection.append(range.start.getTimeInMillis());
            selection.append(" and ");
            selection.append(MediaStore.Video.VideoColumns.DATE_TAKEN);
            selection.append(" < ");
            selection.append(range.end.getTimeInMillis());
        }
        return selection.toString();
    }
}
