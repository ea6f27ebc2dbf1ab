/*
 * Edits the photo and video files behind MediaItem objects on Android storage and keeps the
 * MediaStore content provider, the local rating and keyword stores, and the in-memory item in step
 * with each edit. Each EXIF edit (orientation, rating, keywords, GPS, date taken, full reset) uses
 * Apache Commons Imaging in the same sequence: read the current EXIF into a mutable TiffOutputSet,
 * change fields, copy the original into a cache temp file, open an output stream on the item's
 * URI, and rewrite from the copy, trying a lossless update first and a lossy one second. Output
 * streams come from FileResolver when allowed; otherwise a DocumentFile under a stored SD-card
 * tree URI is used, and without that grant access is requested and WriteAccessSDCardAsked is
 * thrown so the caller can retry. Move, clone, rename and delete also remove stale MediaStore rows
 * and trigger media scans.
 */
package app.exif;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.exceptions.DoNotReportError;
import com.obvevex.photos.exceptions.WriteAccessSDCardAsked;

import app.cache.db.KeywordsStore;
import app.cache.db.RatingsStore;
import app.prefs.PreferenceUtils;
import app.util.FileResolver;
import app.util.MediaScanClient;
import photos.exif.ExifReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Holds only static methods and no fields, so every call works from its arguments, the Context and
 * the stored preferences.
 */
public class ExifEditor {

    /**
     * Returns the DocumentFile for targetFile inside the SD-card tree saved under
     * "pref_uri_sd_card", and never returns null. When there is no saved tree or the file can't be
     * found in it, the method asks for access if a storage root is found and throws
     * WriteAccessSDCardAsked, or throws DoNotReportError otherwise. Callers can therefore use the
     * result's URI without a null check.
     */
    public static DocumentFile getSdCardDocumentFile(final Context context, final File targetFile, final Boolean createFiles) throws DoNotReportError {
        final String sdCardRoot;
        final String sdCardFolderUri = (String) PreferenceUtils.getPreference(context, "pref_uri_sd_card");
        if (sdCardFolderUri != null) {
            // A null result means the saved grant does not reach this file, so the steps below ask
            // for access again just as if nothing had been saved.
            DocumentFile documentFile = StoragePermissions.findDocumentFile(context, targetFile, false, Uri.parse(sdCardFolderUri), createFiles);
            if (documentFile != null) return documentFile;
            //otherwise, request access to SD card once more
            sdCardRoot = StoragePermissions.findStorageRoot(context, targetFile);
            if (sdCardRoot != null) {
                StoragePermissions.requestAccess(context, targetFile, sdCardRoot);
                throw new WriteAccessSDCardAsked("No write access");
            } else throw new DoNotReportError("No write access");
        } else {
            // No tree URI has been saved yet. The handling is the same as for a grant that does
            // not cover the file.
            sdCardRoot = StoragePermissions.findStorageRoot(context, targetFile);
            if (sdCardRoot != null) {
                StoragePermissions.requestAccess(context, targetFile, sdCardRoot);
                throw new WriteAccessSDCardAsked("No write access");
            } else throw new DoNotReportError("No write access");
        }
    }

    /**
     * Writes the position into the MediaStore images row whose _ID equals mediaItem.getKey() and
     * then into the item itself. A null position throws DoNotReportError before anything is
     * written. For example, position (48.85, 2.35) stores LATITUDE 48.85 and LONGITUDE 2.35.
     */
    public static LatLng fixPositionInProvider(final Context context, final MediaItem mediaItem, final LatLng position) throws DoNotReportError {
        if (position == null) throw new DoNotReportError(String.format("Fix position (content provider) impossible because position in exif data is undefined ('%s')", mediaItem.getName()));
        Log.d("LEVLOG", String.format("Fix position (content provider) from '%s' to '%s' (image '%s')", mediaItem.getPosition(), position.toString(), mediaItem.getUri()));

        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.LONGITUDE, position.longitude);
        values.put(MediaStore.Images.Media.LATITUDE, position.latitude);

        // The row is looked up only in the external images table, matched by the item's key.
        context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(mediaItem.getKey())});

        mediaItem.setPosition(position);
        return position;
    }

    /**
     * Same as the three-argument form with createFiles set to false.
     */
    public static OutputStream openOutputStreamForUri(final Context context, final Uri uri) throws DoNotReportError, FileNotFoundException {
        return openOutputStreamForUri(context, uri, false);
    }

    /**
     * FileResolver is tried first. Only a SecurityException switches to the SD-card document
     * route, so a FileNotFoundException from the first attempt propagates unchanged.
     */
    public static OutputStream openOutputStreamForUri(final Context context, final Uri uri, final Boolean createFiles) throws DoNotReportError, FileNotFoundException {
        try {
            return FileResolver.openOutputStream(context, uri);
        } catch (SecurityException se) {
            File file = FileResolver.resolveFile(context, uri);
            DocumentFile documentFile = getSdCardDocumentFile(context, file, createFiles);
            return context.getContentResolver().openOutputStream(documentFile.getUri());
        }
    }

    /**
     * Returns the file's new absolute path, or null when the target path equals the current one
     * ignoring case, in which case nothing happens. For example, /sdcard/DCIM/a.jpg moved to
     * folder /sdcard/Pictures becomes /sdcard/Pictures/a.jpg, and the item's folder name becomes
     * "Pictures".
     */
    public static String moveToFolder(final Context context, final MediaItem mediaItem, final String folder) throws Exception {
        String newFilepath = null;
        File oldFile = FileResolver.resolveFile(context, mediaItem.getUri());
        if (oldFile == null) throw new Exception(String.format("File '%s' not found", mediaItem.getUri()));
        final File newFile = new File(folder, oldFile.getName());
        if (!oldFile.getAbsolutePath().equalsIgnoreCase(newFile.getAbsolutePath())) {
            // A plain rename is tried first. When it is refused, the copy-and-delete branch below
            // takes over.
            if (oldFile.renameTo(newFile)) {
                // The old path is already gone, so the delete inside removeFromMediaStore has
                // nothing to remove. What matters here is that the stale MediaStore row for the
                // old path is removed.
                removeFromMediaStore(context, oldFile, mediaItem.getMediaType().byteValue());
                scanFile(context, newFile.getAbsolutePath(), mediaItem.getMimeType(context));
                mediaItem.setFolderName((new File(folder)).getName());
                newFilepath = newFile.getAbsolutePath();

            } else {
                // Copy first, delete afterwards, so the original is removed only after
                // copyFileToStream has finished without throwing. copyFileToStream also closes the
                // output stream.
                OutputStream outputStream = openFileOutputStream(context, newFile, true);
                copyFileToStream(oldFile, new BufferedOutputStream(outputStream));
                scanFile(context, newFile.getAbsolutePath(), mediaItem.getMimeType(context));
                mediaItem.setFolderName((new File(folder)).getName());

                // If this throws, for example with WriteAccessSDCardAsked, the copy at newFile has
                // already been written and scanned while the original remains.
                DocumentFile documentFile = getSdCardDocumentFile(context, oldFile, false);
                if (!documentFile.delete()) throw new IOException(String.format("Unable to delete the file '%s'", oldFile.getAbsolutePath()));

                removeFromMediaStore(context, oldFile, mediaItem.getMediaType().byteValue());
                newFilepath = newFile.getAbsolutePath();
            }
        }
        return newFilepath;
    }

    /**
     * Formats the calendar's instant in EXIF date form: four-digit year, month and day separated
     * by colons, a space, then 24-hour time, 19 characters in all. SimpleDateFormat uses the JVM
     * default time zone, not the calendar's own zone.
     */
    public static String formatExifDate(final Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return formatter.format(calendar.getTime());
    }

    /**
     * Stores DATE_TAKEN as milliseconds since the epoch in the item's MediaStore row, then updates
     * the item. A null calendar throws a plain Exception, not DoNotReportError, before any write.
     */
    public static Calendar fixDateTaken(final Context context, final MediaItem mediaItem, final Calendar calendar) throws Exception {
        if (calendar == null) throw new Exception(String.format("Fix date (content provider) impossible because date taken in exif data is undefined ('%s')", mediaItem.getName()));
        Log.d("LEVLOG", String.format("Fix date (content provider) from '%s' to '%s' (image '%s')", mediaItem.getDateTaken(), calendar.toString(), mediaItem.getUri()));

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, calendar.getTimeInMillis());

        context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(mediaItem.getKey())});

        mediaItem.setDateTaken(calendar);

        return calendar;
    }

    /**
     * Always closes inputStream, even when parsing throws, and never returns null. If there is no
     * JPEG metadata or no EXIF block, the result is an empty TiffOutputSet. If Imaging returns
     * metadata of another class, the cast throws ClassCastException.
     */
    public static TiffOutputSet readExif(final InputStream inputStream, final String name) throws IOException, ImageReadException, ImageWriteException {
        TiffOutputSet outputSet = null;
        JpegImageMetadata jpegMetadata;
        try {
            jpegMetadata = (JpegImageMetadata) Imaging.getMetadata(inputStream, name);
        } finally {
            inputStream.close();
        }
        if (jpegMetadata != null) {
            // note that exif might be null if no Exif metadata is found.
            TiffImageMetadata exif = jpegMetadata.getExif();
            if (exif != null) {
                // TiffImageMetadata class is immutable (read-only). TiffOutputSet class represents the same data, mutable.
                // Therefore, we create a mutator/copy (of class TiffOutputSet) to perform the update (if possible).
                outputSet = exif.getOutputSet();
            }
        }
        if (outputSet == null) outputSet = new TiffOutputSet();
        return outputSet;
    }

    /**
     * If the URI resolves to no file, the method returns without touching MediaStore. If the file
     * exists but a direct delete fails, the SD-card document is deleted instead. A file that is
     * already missing still has its MediaStore row removed.
     */
    public static void deleteMedia(final Context context, final MediaItem mediaItem) throws DoNotReportError {
        Log.d("LEVLOG", String.format("Delete media '%s'", mediaItem.getUri()));
        File destFile = FileResolver.resolveFile(context, mediaItem.getUri());
        if (destFile == null) return;
        if (destFile.exists() && !destFile.delete()) {
            DocumentFile documentFile = getSdCardDocumentFile(context, destFile, false);
            if (!documentFile.delete()) throw new DoNotReportError(String.format("Unable to delete the file '%s'", destFile.getAbsolutePath()));
        }
        removeFromMediaStore(context, destFile, mediaItem.getMediaType().byteValue());
    }

    /**
     * Stores the rotation in degrees in the item's MediaStore ORIENTATION column. The item object
     * is not changed.
     */
    public static void fixRotation(final Context context, final MediaItem mediaItem, final int orientation) {
        Log.d("LEVLOG", String.format("Fix rotation (content provider) '%s' (image '%s')", String.valueOf(orientation), mediaItem.getUri()));

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);

        context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(mediaItem.getKey())});
    }

    public static void changeOrientation(final Context context, final MediaItem mediaItem, final Boolean clockWise) throws DoNotReportError {
        // Orientation cycle: clockwise 1 -> 6 -> 3 -> 8 -> 1, counterclockwise 1 -> 8 -> 3 -> 6 -> 1
        // Mirrored orientations: clockwise 2 -> 7 -> 4 -> 5 -> 2, counterclockwise 2 -> 5 -> 4 -> 7 -> 2
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        File filetmp = null;
        try {
            TiffOutputSet outputSet = null;
            // -1 marks a missing orientation tag. It matches no switch case, so it gets the
            // default for the chosen direction.
            short initialOrientation = -1;
            inputStream = FileResolver.openInputStream(context, mediaItem.getUri());
            // This first stream is read only for metadata and stays open until the finally block.
            // The temp copy below opens a second stream.
            final JpegImageMetadata jpegMetadata = (JpegImageMetadata) Imaging.getMetadata(inputStream, mediaItem.getName());
            if (jpegMetadata != null) {
                final TiffImageMetadata exif = jpegMetadata.getExif();
                if (exif != null) {
                    outputSet = exif.getOutputSet();

                    TiffField field = exif.findField(TiffTagConstants.TIFF_TAG_ORIENTATION);
                    if (field != null) initialOrientation = (short) field.getIntValue();
                }
            }
            if (outputSet == null) outputSet = new TiffOutputSet();

            //Calculate the new orientation
            int newOrientation = 6;
            if (clockWise) {
                switch (initialOrientation) {
                    case 6: newOrientation = 3; break;
                    case 3: newOrientation = 8; break;
                    case 8: newOrientation = 1; break;
                    case 4: newOrientation = 5; break;
                    case 5: newOrientation = 2; break;
                    case 2: newOrientation = 7; break;
                    case 7: newOrientation = 4; break;
                }
            } else {
                switch (initialOrientation) {
                    case 8: newOrientation = 3; break;
                    case 3: newOrientation = 6; break;
                    case 6: newOrientation = 1; break;
                    case 7: newOrientation = 2; break;
                    case 5: newOrientation = 4; break;
                    case 4: newOrientation = 7; break;
                    case 2: newOrientation = 5; break;
                    // Counterclockwise, any value not listed, such as 1 or a missing tag, becomes
                    // 8.
                    default: newOrientation = 8; break;
                }
            }

            final TiffOutputDirectory rootDirectory = outputSet.getOrCreateRootDirectory();
            // Removing first replaces any existing value instead of adding a second orientation
            // entry.
            rootDirectory.removeField(TiffTagConstants.TIFF_TAG_ORIENTATION);
            rootDirectory.add(TiffTagConstants.TIFF_TAG_ORIENTATION, (short) newOrientation);
            // File.createTempFile throws IllegalArgumentException for a prefix shorter than three
            // characters. An item named "ab" therefore fails here and surfaces as
            // DoNotReportError.
            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            // The output stream opens the same URI the image is read from, so the rewriter reads
            // from this copy rather than from the file being overwritten.
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);
            try {
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, bufferedOutputStream, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                // Rethrown so that a permission request skips the lossy retry and reaches the
                // outer handler.
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                // If opening the stream was what failed, bufferedOutputStream is null, and the
                // NullPointerException here is swallowed. Reopening gives a fresh stream, so the
                // lossy write starts over from the beginning.
                try { bufferedOutputStream.close(); } catch (Exception e2) {}
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, bufferedOutputStream, outputSet);
            }

            // Maps the EXIF value to MediaStore degrees: 1→0, 3→180, 6→90, 8→270. Mirrored values
            // 2, 4, 5 and 7 keep the initial 0.
            int rotation = 0;
            switch (newOrientation) {
                case 1: rotation = 0; break;
                case 3: rotation = 180; break;
                case 6: rotation = 90; break;
                case 8: rotation = 270; break;
            }
            fixRotation(context, mediaItem, rotation);

        } catch (WriteAccessSDCardAsked asked) {
            // Rewrapped with the file name so callers can still tell an access request apart from
            // an ordinary failure.
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the orientation of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the orientation of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            // Closes the metadata stream. The second stream was already closed by copyStream.
            if (inputStream != null) try { inputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (bufferedOutputStream != null) try { bufferedOutputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * Writes an already prepared output set, then reads the rating, position and date back from
     * the rewritten file through ExifReader and copies them into RatingsStore, MediaStore and the
     * item. A failure while saving the rating is only printed and does not stop the rest.
     */
    public static void writeExifData(final Context context, final MediaItem mediaItem, final TiffOutputSet outputSet) throws DoNotReportError {
        BufferedOutputStream bufferedOutputStream = null;
        File filetmp = null;
        try {
            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);

            try {
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, bufferedOutputStream, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    bufferedOutputStream.close();
                } catch (Exception ex) {
                }
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, bufferedOutputStream, outputSet);
            }

            //update media item information
            final Short rating = ExifReader.readRating(MyApplication.getInstance(), mediaItem);
            try {
                // Ratings are keyed by mediaItem.hashCode().
                RatingsStore.save(MyApplication.getInstance(), mediaItem.hashCode(), rating);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaItem.setRating(rating);

            final LatLng position = ExifReader.readGeoLocation(context, mediaItem);
            // Only non-null values are passed on, because fixPositionInProvider and fixDateTaken
            // both throw on null.
            if (position != null) fixPositionInProvider(context, mediaItem, position);
            final Calendar dateTaken = ExifReader.readDateTaken(context, mediaItem);
            if (dateTaken != null) fixDateTaken(context, mediaItem, dateTaken);

        } catch (WriteAccessSDCardAsked asked) {
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the location of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the location of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            if (bufferedOutputStream != null) try { bufferedOutputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * getOutputSet can throw ImageWriteException, which propagates directly instead of being
     * wrapped in DoNotReportError.
     */
    public static void writeExifFromMetadata(final Context context, final MediaItem mediaItem, final TiffImageMetadata metadata) throws DoNotReportError, ImageWriteException {
        TiffOutputSet outputSet = metadata.getOutputSet();
        ExifEditor.writeExifData(context, mediaItem, outputSet);
    }

    /**
     * Returns without touching the file when the item's current rating already equals newRating.
     * For example, current 3 and new 3 is a no-op, while a null current rating always leads to a
     * write. Otherwise the rating goes into EXIF, then RatingsStore, then the item.
     */
    public static void changeRating(final Context context, final MediaItem mediaItem, final short newRating) throws DoNotReportError {
        if (mediaItem.getRating() != null && mediaItem.getRating() == newRating) return;
        BufferedOutputStream bufferedOutputStream = null;
        File filetmp = null;
        try {
            final TiffOutputSet outputSet = readExif(FileResolver.openInputStream(context, mediaItem.getUri()), mediaItem.getName());

            // The same rating is written into both the EXIF sub-directory and the root directory,
            // so the two copies stay equal.
            final TiffOutputDirectory exifDir = outputSet.getOrCreateExifDirectory();
            // remove the existing field before adding the new value
            exifDir.removeField(MicrosoftTagConstants.EXIF_TAG_RATING);
            exifDir.add(MicrosoftTagConstants.EXIF_TAG_RATING, newRating);

            final TiffOutputDirectory rootDir = outputSet.getOrCreateRootDirectory();
            // remove the existing field before adding the new value
            rootDir.removeField(MicrosoftTagConstants.EXIF_TAG_RATING);
            rootDir.add(MicrosoftTagConstants.EXIF_TAG_RATING, newRating);

            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            // Same temp-copy, lossless-then-lossy sequence as in changeOrientation.
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);
            try {
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, bufferedOutputStream, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                try { bufferedOutputStream.close(); } catch (Exception ex) {}
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, bufferedOutputStream, outputSet);
            }

            //update media item information
            try {
                // The store is updated only after the file write has succeeded. A store failure is
                // printed and the item is still updated.
                RatingsStore.save(MyApplication.getInstance(), mediaItem.hashCode(), newRating);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaItem.setRating(newRating);

        } catch (WriteAccessSDCardAsked asked) {
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the rating of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the rating of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            if (bufferedOutputStream != null) try { bufferedOutputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * First deletes destFile itself, ignoring a false result or an exception, then deletes
     * MediaStore rows whose DATA column equals the absolute path. Any mediaType other than the two
     * handled values leaves MediaStore unchanged.
     */
    public static void removeFromMediaStore(final Context context, File destFile, int mediaType) {
        try {
            destFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Remove from media store (1 = image, 0 = video)
        ContentResolver contentResolver = context.getContentResolver();
        switch (mediaType) {
            case 1:
                // DATA must match the absolute path exactly, so a row stored with a different
                // spelling or case is not removed.
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()});
                break;
            case 0:
                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()});
                break;
        }
    }


    /**
     * This will trigger a media scanner for the given file.
     *
     * @param context The current context.
     */
    public static void scanFile(final Context context, final String path, final String mimeType) {
        // The scan is started through MediaScanClient using only the path and MIME type.
        new MediaScanClient(path, mimeType).scan();
    }

    /**
     * FileOutputStream creates destFile or truncates it, and copyStream closes both streams.
     */
    public static void copyFile(final File srcFile, final File destFile) throws IOException {
        copyFileToStream(srcFile, new FileOutputStream(destFile));
    }

    /**
     * The caller's destStream is closed here too, which is why callers such as moveToFolder and
     * cloneMedia do not close it themselves.
     */
    public static void copyFileToStream(final File srcFile, final OutputStream destStream) throws IOException {
        copyStream((new FileInputStream(srcFile)), destStream);
    }

    public static void copyStreamToFile(final InputStream srcStream, final File destFile) throws IOException {
        copyStream(srcStream, new FileOutputStream(destFile));
    }

    // Copies the whole stream content and closes both streams.
    public static void copyStream(final InputStream srcStream, final OutputStream destStream) throws IOException {
        // Copies in chunks of 1024 bytes. A 2500-byte source is written as 1024, 1024 and 452
        // bytes, and the -1 returned at end of stream stops the loop.
        byte[] buffer = new byte[1024];

        int length;
        // Try-with-resources closes destStream and then srcStream, even if read or write throws.
        // Closing a buffered destination flushes its last bytes.
        try (srcStream; destStream) {
            while ((length = srcStream.read(buffer)) > 0) destStream.write(buffer, 0, length);
        }
    }

    /**
     * Opens an OutputStream for the given file.
     * - If the file can be written directly, a FileOutputStream is returned.
     * - Otherwise the SD card document file is used; without access, the user is asked for permission.
     *
     * @param context The current context.
     * @param file The file to write to.
     * @return The OutputStream for the given file.
     */
    public static OutputStream openFileOutputStream(final Context context, final File file, final Boolean createFiles) throws DoNotReportError, FileNotFoundException {
        try {
            // FileOutputStream creates or truncates the file. Failing to open it, for example
            // without write permission on removable storage, raises FileNotFoundException and
            // leads to the document route.
            return new FileOutputStream(file.getAbsolutePath());
        } catch (FileNotFoundException ex) {
            DocumentFile documentFile = getSdCardDocumentFile(context, file, createFiles);
            return context.getContentResolver().openOutputStream(documentFile.getUri());
        }
    }

    /**
     * Copies the file next to itself as "<name>_clone.<ext>", then tries "<name>_clone_2" up to
     * "<name>_clone_20", and throws if all 20 names are taken. For example, /p/IMG.jpg with name
     * "IMG" becomes /p/IMG_clone.jpg. The item is left unchanged, and the new path is returned.
     */
    public static String cloneMedia(final Context context, final MediaItem mediaItem) throws Exception {
        File oldFile = FileResolver.resolveFile(context, mediaItem.getUri());
        if (oldFile == null) throw new Exception(String.format("File '%s' not found", mediaItem.getUri()));
        // The extension is the text after the last dot in the path, for example "jpg" for
        // /p/IMG.jpg.
        String extension = oldFile.getAbsolutePath().substring(oldFile.getAbsolutePath().lastIndexOf(".") + 1);

        String filename = mediaItem.getName();
        // filename must match the file's on-disk name so that replace can find it in the path. A
        // name that already ends with the extension is used as it is.
        if (!filename.endsWith(extension)) filename = filename + "." + extension;
        String newFileName = mediaItem.getName() + "_clone." + extension;
        File newFile;
        newFile = new File(oldFile.getAbsolutePath().replace(filename, newFileName));
        int i = 2;
        // i goes from 2 to 20, which gives 19 more candidates after the first one.
        while (newFile.exists() && i <= 20) {
            newFileName = mediaItem.getName() + "_clone_" + String.valueOf(i) + "." + extension;
            newFile = new File(oldFile.getAbsolutePath().replace(filename, newFileName));
            i++;
        }

        if (newFile.exists()) throw new Exception(String.format("Error, file %s exists already", newFile.getAbsolutePath()));
        // createFiles is true because the target does not exist yet.
        OutputStream outputStream = openFileOutputStream(context, newFile, true);
        copyFileToStream(oldFile, new BufferedOutputStream(outputStream));
        scanFile(context, newFile.getAbsolutePath(), mediaItem.getMimeType(context));

        return newFile.getAbsolutePath();
    }

    /**
     * Renames the file in place to "<newName>.<ext>", built the same way as in cloneMedia, and
     * throws IOException before changing anything if that path already exists. Afterwards the new
     * path is scanned, the item's name becomes newName without the extension, and the new path is
     * returned.
     */
    public static String renameMedia(final Context context, final MediaItem mediaItem, final String newName) throws Exception {
        File oldFile = FileResolver.resolveFile(context, mediaItem.getUri());
        if (oldFile == null) throw new Exception(String.format("File '%s' not found", mediaItem.getUri()));
        String extension = oldFile.getAbsolutePath().substring(oldFile.getAbsolutePath().lastIndexOf(".") + 1);

        String filename = mediaItem.getName();
        if (!filename.endsWith(extension)) filename = filename + "." + extension;
        String newFileName = newName + "." + extension;
        final File newFile;
        newFile = new File(oldFile.getAbsolutePath().replace(filename, newFileName));
        if (newFile.exists()) throw new IOException(String.format("File '%s' exists already", newFile.getAbsolutePath()));

        // True when the old and new paths differ only in letter case. In that case both names
        // refer to the same entry, so the MediaStore removal and the old-file check below are
        // skipped.
        final boolean moveUsingFiles = oldFile.getPath().equalsIgnoreCase(newFile.getPath());
        if (oldFile.renameTo(newFile)) {
            if (!moveUsingFiles) removeFromMediaStore(context, oldFile, mediaItem.getMediaType().byteValue());
            // If the old file still exists and can't be deleted, the rename is undone and
            // IOException is thrown.
            if (!moveUsingFiles && oldFile.exists() && !oldFile.delete()) {
                newFile.renameTo(oldFile); //Try to rename back
                throw new IOException(String.format("Unable to rename the file '%s' to '%s'", mediaItem.getName(), newName));
            }
        } else {
            // When the plain rename is refused, the SD-card document is renamed.
            // DocumentFile.renameTo takes only the new display name, not a path.
            DocumentFile documentFile = getSdCardDocumentFile(context, oldFile, false);
            if (!documentFile.renameTo(newFileName)) throw new IOException(String.format("Unable to rename the file '%s' to '%s'", mediaItem.getName(), newName));
        }
        scanFile(context, newFile.getAbsolutePath(), mediaItem.getMimeType(context));
        mediaItem.setName(newName);
        return newFile.getAbsolutePath();
    }

    /**
     * Writes the GPS position into EXIF using the same temp-copy, lossless-then-lossy sequence,
     * then into MediaStore and the item. A null position fails with NullPointerException on its
     * first field access, before any file is touched, and surfaces as DoNotReportError.
     */
    public static void changePosition(final Context context, final MediaItem mediaItem, final LatLng position) throws DoNotReportError {
        OutputStream os = null;
        File filetmp = null;
        try {
            final TiffOutputSet outputSet = readExifOf(context, mediaItem);

            // Commons Imaging's setGPSInDegrees takes longitude first and latitude second.
            outputSet.setGPSInDegrees(position.longitude, position.latitude);

            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);
            try {
                os = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, os, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                try { os.close(); } catch (Exception ex) {}
                os = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, os, outputSet);
            }

            fixPositionInProvider(context, mediaItem, position);
            mediaItem.setPosition(position);
        } catch (WriteAccessSDCardAsked asked) {
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the location of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the location of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            if (os != null) try { os.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * Writes DateTimeOriginal into the EXIF sub-directory only, formatted by formatExifDate, then
     * stores the same instant as DATE_TAKEN in MediaStore and on the item. A null calendar fails
     * inside formatExifDate before any write and surfaces as DoNotReportError.
     */
    public static void changeDateTaken(final Context context, final MediaItem mediaItem, final Calendar calendar) throws DoNotReportError {
        BufferedOutputStream bufferedOutputStream = null;
        File filetmp = null;
        try {
            final TiffOutputSet outputSet = readExif(FileResolver.openInputStream(context, mediaItem.getUri()), mediaItem.getName());

            final TiffOutputDirectory exifDir = outputSet.getOrCreateExifDirectory();
            // remove the existing field before adding the new value
            exifDir.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
            exifDir.add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, formatExifDate(calendar));

            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);
            try {
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, bufferedOutputStream, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                try { bufferedOutputStream.close(); } catch (Exception ex) {}
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, bufferedOutputStream, outputSet);
            }

            //update media item information
            fixDateTaken(context, mediaItem, calendar);
            mediaItem.setDateTaken(calendar);

        } catch (WriteAccessSDCardAsked asked) {
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the rating of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the rating of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            if (bufferedOutputStream != null) try { bufferedOutputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    public static TiffOutputSet readExifOf(final Context context, final MediaItem mediaItem) throws IOException, ImageReadException, ImageWriteException {
        // readExif closes the stream opened here.
        return readExif(FileResolver.openInputStream(context, mediaItem.getUri()), mediaItem.getName());
    }

    /**
     * Returns without writing when the item's keywords already equal newKeywords. If the item has
     * none, it always writes. The keywords go into both the EXIF and root directories, then into
     * KeywordsStore keyed by hashCode, then onto the item.
     */
    public static void changeKeywords(final Context context, final MediaItem mediaItem, final String newKeywords) throws DoNotReportError {
        if (mediaItem.getKeywords() != null && mediaItem.getKeywords().equals(newKeywords)) return;
        BufferedOutputStream bufferedOutputStream = null;
        File filetmp = null;
        try {
            final TiffOutputSet outputSet = readExif(FileResolver.openInputStream(context, mediaItem.getUri()), mediaItem.getName());

            final TiffOutputDirectory exifDir = outputSet.getOrCreateExifDirectory();
            // remove the existing field before adding the new value
            exifDir.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
            exifDir.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, newKeywords);

            final TiffOutputDirectory rootDir = outputSet.getOrCreateRootDirectory();
            // remove the existing field before adding the new value
            rootDir.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
            rootDir.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, newKeywords);

            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);
            try {
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossless(filetmp, bufferedOutputStream, outputSet);
            } catch (WriteAccessSDCardAsked asked) {
                throw asked;
            } catch (Exception e) {
                e.printStackTrace();
                try { bufferedOutputStream.close(); } catch (Exception ex) {}
                bufferedOutputStream = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
                new ExifRewriter().updateExifMetadataLossy(filetmp, bufferedOutputStream, outputSet);
            }

            //update media item information
            KeywordsStore.save(MyApplication.getInstance(), mediaItem.hashCode(), newKeywords);
            mediaItem.setKeywords(newKeywords);

        } catch (WriteAccessSDCardAsked asked) {
            throw new WriteAccessSDCardAsked(String.format("Exception while changing the keywords of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(asked)));
        } catch (Exception ex) {
            throw new DoNotReportError(String.format("Exception while changing the keywords of the file '%s'! %s", mediaItem.getName(), MyApplication.getErrorMessage(ex)));
        } finally {
            if (bufferedOutputStream != null) try { bufferedOutputStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * Strips the whole EXIF block from the temp copy into the item's URI, with no lossy fallback.
     * The rating is set to -1 in RatingsStore and on the item, and the MediaStore position is
     * cleared, while DATE_TAKEN is left as it is. Nothing is caught except around the rating
     * store, so WriteAccessSDCardAsked and I/O errors reach the caller unwrapped.
     */
    public static void resetExif(final Context context, final MediaItem mediaItem) throws DoNotReportError, IOException, ImageReadException, ExifRewriter.ExifOverflowException, ImageWriteException {
        BufferedOutputStream os = null;
        File filetmp = null;
        try {
            filetmp = File.createTempFile(mediaItem.getName(), "", context.getCacheDir());
            copyStreamToFile((FileResolver.openInputStream(context, mediaItem.getUri())), filetmp);

            os = new BufferedOutputStream(openOutputStreamForUri(context, mediaItem.getUri()));
            new ExifRewriter().removeExifMetadata(filetmp, os);
            try {
                RatingsStore.save(MyApplication.getInstance(), mediaItem.hashCode(), (short)-1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mediaItem.setRating((short)-1);

            unsetPosition(context, mediaItem);
            mediaItem.setPosition(null);
        } finally {
            if (os != null) try { os.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (filetmp != null && filetmp.exists()) filetmp.delete();
        }
    }

    /**
     * Reads the date from EXIF and pushes it into MediaStore. A missing date makes fixDateTaken
     * throw a plain Exception.
     */
    public static Calendar readDateTaken(final Context context, final MediaItem mediaItem) throws Exception {
        final Calendar dateTaken = ExifReader.readDateTaken(context, mediaItem);
        fixDateTaken(context, mediaItem, dateTaken);
        return dateTaken;
    }

    /**
     * Reads the GPS position from EXIF and pushes it into MediaStore. A missing position makes
     * fixPositionInProvider throw DoNotReportError.
     */
    public static LatLng readPosition(final Context context, final MediaItem mediaItem) throws DoNotReportError, FileNotFoundException {
        final LatLng position = ExifReader.readGeoLocation(context, mediaItem);
        fixPositionInProvider(context, mediaItem, position);
        return position;
    }

    /**
     * Clears LATITUDE and LONGITUDE in the item's MediaStore row and sets the item's position to
     * null.
     */
    public static void unsetPosition(final Context context, final MediaItem mediaItem) {
        Log.d("LEVLOG", String.format("Unset position (content provider) from '%s' (image '%s')", mediaItem.getPosition(), mediaItem.getUri()));

        final ContentValues values = new ContentValues(2);
        // The (Byte) cast picks one overload of ContentValues.put, because a bare null would match
        // several and not compile. Either way the column is stored as null.
        values.put(MediaStore.Images.Media.LONGITUDE, (Byte) null);
        values.put(MediaStore.Images.Media.LATITUDE, (Byte) null);

        context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=?", new String[]{String.valueOf(mediaItem.getKey())});

        mediaItem.setPosition(null);
    }

}
