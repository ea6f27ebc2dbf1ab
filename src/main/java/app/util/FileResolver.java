package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResolver {

    public static InputStream openInputStream(final Context context, final Uri uri) throws FileNotFoundException {
        // Any other scheme, content included, goes to the ContentResolver, which throws
        // FileNotFoundException when it cannot open the Uri.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return context.getContentResolver().openInputStream(uri);
    }

    public static OutputStream openOutputStream(final Context context, final Uri uri) throws FileNotFoundException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        return context.getContentResolver().openOutputStream(uri);
    }

    public static File getFile(final Context context, final Uri uri) {
        return resolveFile(context, uri);
    }

    // Maps a file:// or content:// (MediaStore) uri to its file, null if unknown
    public static File resolveFile(final Context context, final Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return new File(uri.getPath());
        // Schemes other than file and content have no local file, so the result is null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // Only the first row is read. No row, a null DATA value or a failing query all end in
            // null, and the finally block closes the cursor in every case.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (path != null) return new File(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

}
