/*
 * Turns MediaStore image rows into MediaItem objects and supplies the content URI, projection and
 * selection used to fetch those rows. getSelection filters hidden folders by bucket name and
 * applies any active date restriction on DATE_TAKEN. buildItem then derives a folder name from the
 * file path and checks it against the hidden folders again. It fills rating, country and keyword
 * data from the shared MediaIndex maps, keyed by a hash of type, id and title, and hands each item
 * to an EstimatedLocationHelper. buildItem reads columns by name through collector, so it expects
 * rows carrying the getProjection columns.
 */
package app.media.query.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.glide.fallback.MediaIndex;
import app.main.media.EstimatedLocationHelper;
import app.media.query.BaseMediaQuery;
import app.util.DateRange;
import app.util.DateRestrictions;

import java.util.Calendar;

public class ImageQuery extends BaseMediaQuery {

    /**
     * Built with a null argument in the constructor; every item that buildItem returns passes
     * through its estimateLocation first.
     */
    public EstimatedLocationHelper locationHelper;

    /**
     * The MediaIndex supplies storageRoot, hiddenFolders and the ratings, countryNames and
     * keywords maps that buildItem and getSelection read.
     */
    public ImageQuery(MediaIndex source) {
        this.source = source;
        this.locationHelper = new EstimatedLocationHelper(null);
    }

    /**
     * A numeric id such as "42" becomes the images content URI with 42 appended. Anything
     * Long.valueOf rejects, such as a file path or an existing URI string, is parsed as given
     * instead.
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
        Long thumbId = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns._ID));

        // Build title
        String title = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.TITLE));

        String description = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.DESCRIPTION));

        // Build path
        String imagePath = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.DATA));

        // Build GPS
        Double longitude = cursor.getDouble(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.LONGITUDE));
        Double latitude = cursor.getDouble(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.LATITUDE));

        String documentClass = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.MIME_TYPE));

        // Rows without a DATA path produce no item and fall through to the null return at the end.
        if (imagePath != null) {
            // Change file path to folder name
            String thumbfolderName = "";
            try {
                // Use the external storage directory as root path
                String rootPath = source.storageRoot.getAbsolutePath();
                // Example: root "/storage/emulated/0" and path
                // "/storage/emulated/0/Pictures/Trips/a.jpg" give "/Pictures/Trips/a.jpg". Cutting
                // from index 1 to the last slash then gives "Pictures/Trips", and the prefix cut
                // gives "Trips". A file directly in the root gives "/a.jpg" with its last slash at
                // 0, so substring(1, 0) throws and the name stays empty.
                String thumbCacheDir = imagePath.replace(rootPath, "");
                int thumbCacheDirLastSlash = thumbCacheDir.lastIndexOf("/");
                // Remove leading slash and file name
                thumbCacheDir = thumbCacheDir.substring(1, thumbCacheDirLastSlash);
                //Cut off the 'pictures/' prefix
                if (thumbCacheDir.toLowerCase().startsWith("pictures/")) {
                    // 9 is the length of "pictures/". The check lower-cases first, so "Pictures/"
                    // and "PICTURES/" are also cut.
                    thumbCacheDir = thumbCacheDir.substring(9);
                }
                thumbfolderName = thumbCacheDir;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // An empty path-derived name, for example from the root-level case above, falls back
            // to the MediaStore bucket display name.
            if (thumbfolderName.trim().isEmpty()) {
                try {
                    thumbfolderName = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Skip items in hidden folders
            if (source.hiddenFolders != null && source.hiddenFolders.contains(thumbfolderName)) {
                return null;
            }
            // Create thumb item
            Calendar dateTaken = null;
            // Only IllegalStateException is caught, and dateTaken then stays null.
            try {
                dateTaken = toCalendar(cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN)));
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            Long sizeBytes = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.SIZE));

            String thumbId_str = thumbId.toString();

            // This hash keys the three lookups in the shared MediaIndex maps below. It combines
            // media type 1, the id string and the title, so a title change gives a different key.
            int hashCode = MediaItem.calculateHashCode(getMediaType(),
                    thumbId_str,
                    title);

            LatLng position = new LatLng(latitude, longitude);

            // Byte 1 matches getMediaType for images. Latitude and longitude go in as read,
            // wrapped in a LatLng.
            MediaItem mediaItem = new MediaItem(
                    thumbId_str,
                    title,
                    description,
                    Byte.valueOf((byte) 1),
                    documentClass,
                    thumbfolderName,
                    dateTaken,
                    sizeBytes,
                    position,
                    source.ratings.get(hashCode),
                    source.countryNames.get(hashCode),
                    source.keywords.get(hashCode)
            );

            locationHelper.estimateLocation(mediaItem);

            return mediaItem;
        }
        return null;
    }

    @Override
    public MediaItem buildItemFromCursor(Cursor cursor) {
        // Build id
        Long id = cursor.getLong(collector.getColumnIndex(cursor, MediaStore.Images.Media._ID));
        String title = cursor.getString(collector.getColumnIndex(cursor, MediaStore.Images.ImageColumns.TITLE));
        // This lighter item carries only the id, title and media type. It skips the path,
        // hidden-folder, date and location handling of buildItem.
        return new MediaItem(String.valueOf(id), title, getMediaType(), null);
    }

    @Override
    public Byte getMediaType() {
        // 1 marks images, and 0 marks videos in VideoQuery. buildItem passes the same literal to
        // the MediaItem constructor.
        return (byte) 1;
    }

    /**
     * Returns a Calendar set to the given epoch milliseconds, or null if creating it throws. A
     * timestamp of 0 yields the epoch, not null.
     */
    public final Calendar toCalendar(long timestamp) {
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
            cal = null;
        }
        return cal;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String[] getProjection() {
        // Unlike the video projection, this one includes LONGITUDE and LATITUDE, which buildItem
        // turns into a LatLng.
        return new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DESCRIPTION,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
    }

    @Override
    public String getSelection() {
        // Exclude hidden folders
        StringBuilder selection = new StringBuilder();
        // Example: hidden folders {"A", "B'x"} give "bucket_display_name not in ('A','B''x')".
        // sqlEscapeString quotes each name and doubles apostrophes. The counter starts at -1, so a
        // comma precedes every name but the first.
        if (source.hiddenFolders.size() > 0) {
            selection.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            selection.append(" not in (");
            int count = -1;
            for (String key : source.hiddenFolders) {
                if (++count > 0) {
                    selection.append(",");
                }
                selection.append(DatabaseUtils.sqlEscapeString(key));
            }
            selection.append(")");
        }

        // Check if there is a restriction of query (date restriction)
        DateRange range = DateRestrictions.getRestrictedRange(MyApplication.getInstance());
        // Both bounds are exclusive. " and " is inserted only when a hidden-folder clause comes
        // first, and with neither part the result is an empty string.
        if (range != null) {
            if (selection.length() > 0) {
                selection.append(" and ");
            }
            selection.append(MediaStore.Images.ImageColumns.DATE_TAKEN);
            selection.append(" > ");
            selection.append(range.start.getTimeInMillis());
            selection.append(" and ");
            selection.append(MediaStore.Images.ImageColumns.DATE_TAKEN);
            selection.append(" < ");
            selection.append(range.end.getTimeInMillis());
        }
        return selection.toString();
    }
}
