/*
 * Declares what a concrete media query supplies: the content URI, projection, selection and media
 * type to query with, plus two ways of turning a cursor row into a MediaItem, with a public source
 * and column-index cache for subclasses.
 */
package app.media.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvevex.photos.data.model.MediaItem;

import app.glide.fallback.MediaIndex;
import app.util.ColumnIndexCache;

public abstract class BaseMediaQuery  {
    public MediaIndex source;
    public ColumnIndexCache collector = new ColumnIndexCache();

    public abstract MediaItem buildItem(final Context context,final ContentResolver resolver,  final Cursor cursor);

    public abstract MediaItem buildItemFromCursor(final Cursor cursor);

    public abstract Byte getMediaType();

    public abstract Uri getContentUri();

    public abstract String[] getProjection();

    public abstract String getSelection();
}
