/*
 * Reads the capture date, GPS position, keywords and rating from a media item's EXIF block using
 * Apache Commons Imaging. Each read method opens the item's stream through FileResolver, parses
 * and closes it in readImageMetadata, and hands the parsed TiffImageMetadata to the matching
 * extract method. Since every read call reopens and reparses the file, a caller needing several
 * fields can call readImageMetadata once and pass its result to the extract methods. The extract
 * methods throw no exceptions: a missing block, a missing field or a parse failure is logged and
 * returns null.
 */
package photos.exif;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

import app.util.FileResolver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.Imaging;

public class ExifReader {

    /**
     * FileNotFoundException can only come from opening the stream; every later failure becomes
     * null.
     */
    public static Calendar readDateTaken(Context context, MediaItem mediaItem) throws FileNotFoundException {
        // Calculate date taken
        String fileName = mediaItem.getName();
        TiffImageMetadata metadata = readImageMetadata(context, mediaItem);
        return extractDateTaken(metadata, fileName);
    }

    /**
     * Uses the DateTimeOriginal tag only; the file name serves only the log messages. The inner
     * catch reports a malformed value apart from lookup failures, which the outer catch takes.
     */
    public static Calendar extractDateTaken(TiffImageMetadata metadata, String fileName) {
        try {
            if (metadata != null) {
                TiffField dateField = metadata.findField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
                if (dateField != null) {
                    // Parse date taken
                    try {
                        return parseDate(dateField.getStringValue());
                    } catch (Exception e) {
                        // could not parse date taken field
                        Log.d("LEVLOG", String.format("Exception while parsing the date taken of the file '%s'!", fileName));
                        e.printStackTrace();
                    }
                } else {
                    Log.d("LEVLOG", String.format("Field date taken not found in file '%s'!", fileName));
                }
            } else {
                Log.d("LEVLOG", String.format("No tiff metadata found for file '%s'!", fileName));
            }

        } catch (Exception e) {
            Log.d("LEVLOG", String.format("Exception while loading the date taken exif of the file '%s'!", fileName));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only JPEG metadata is accepted: any other metadata type fails the cast, is caught with every
     * other exception and returns null, as does a JPEG with no EXIF block. The stream is not
     * closed here; the caller owns it.
     */
    public static TiffImageMetadata loadImageMetadata(InputStream is, String fileName) {
        try {
            ImageMetadata metadata = Imaging.getMetadata(is, fileName);
            if (metadata == null) {
                Log.d("LEVLOG", String.format("No metadata found for file '%s'!", fileName));
                return null;
            } else {
                JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
                TiffImageMetadata tiffMetadata = jpegMetadata.getExif();
                if (tiffMetadata == null) {
                    Log.d("LEVLOG", String.format("No tiff metadata found for file '%s'!", fileName));
                    return null;
                }
                return tiffMetadata;
            }
        } catch (Exception e) {
            Log.d("LEVLOG", String.format("Exception while loading the image metadata of the file '%s'!", fileName));
            return null;
        }
    }

    public static TiffImageMetadata readImageMetadata(Context context, MediaItem mediaItem) throws FileNotFoundException {
        // The stream is closed in the finally block whatever loadImageMetadata returns; a failure
        // to close is only printed.
        InputStream is = FileResolver.openInputStream(context, mediaItem.getUri());
        String fileName = mediaItem.getName();
        try {
            return loadImageMetadata(is, fileName);
        } finally {
            if (is != null) try { is.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        }
    }

    public static Calendar parseDate(String rawInput) {
        // EXIF writes the date with colons and separates the time by a space; turning spaces and
        // slashes into colons also accepts slash-separated dates and yields one list of fields. A
        // doubled space leaves an empty field, which parseInt later rejects.
        String dateStr = rawInput.replace(" ", ":").replace("/", ":");
        String[] split = dateStr.split(":");

        if (split.length < 6) {
            throw new IllegalArgumentException("Could not parse date " + dateStr);
        }

        // Strips stray non-digit characters, such as padding, from each of the first six fields;
        // any fields after the sixth are ignored. A field left empty makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < 6; i++) {
            split[i] = split[i].replaceAll("[^0-9]", "");
        }

        int year = Integer.parseInt(split[0]);
        // Calendar months are zero-based, so a month field of 07 becomes 6.
        int month = Integer.parseInt(split[1]) - 1;
        int day = Integer.parseInt(split[2]);
        int hour = Integer.parseInt(split[3]);
        int minute = Integer.parseInt(split[4]);
        int second = Integer.parseInt(split[5]);

        // GregorianCalendar is lenient by default and rolls out-of-range values over instead of
        // failing, so a day of 0 becomes the last day of the previous month. The default time zone
        // is used.
        return new GregorianCalendar(year, month, day, hour, minute, second);
    }

    public static LatLng readGeoLocation(Context context, MediaItem mediaItem) throws FileNotFoundException {
        TiffImageMetadata metadata = readImageMetadata(context, mediaItem);
        return extractGeoLocation(metadata, mediaItem.getName());
    }

    public static LatLng extractGeoLocation(TiffImageMetadata metadata, String fileName) {
        try {
            if (metadata != null) {
                TiffImageMetadata.GPSInfo geoLocation = metadata.getGPS();
                if (geoLocation != null) {
                    // Commons Imaging signs the values from the GPS reference tags, so southern
                    // latitudes and western longitudes come back negative.
                    return new LatLng(geoLocation.getLatitudeAsDegreesNorth(), geoLocation.getLongitudeAsDegreesEast());
                } else {
                    Log.d("LEVLOG", String.format("Field geo location not found in file '%s'!", fileName));
                }
            } else {
                Log.d("LEVLOG", String.format("No tiff metadata found for file '%s'!", fileName));
            }

        } catch (Exception e) {
            Log.d("LEVLOG", String.format("Exception while loading the geo location of the file '%s'!", fileName));
            e.printStackTrace();
        }
        return null;
    }

    public static String readKeywords(Context context, MediaItem mediaItem) throws FileNotFoundException {
        TiffImageMetadata metadata = readImageMetadata(context, mediaItem);
        return extractKeywords(metadata, mediaItem.getName());
    }

    public static String extractKeywords(TiffImageMetadata metadata, String fileName) {
        try {
            if (metadata != null) {
                // Reads the Windows XPKeywords tag and returns its string form unchanged, without
                // splitting it into separate keywords.
                TiffField keywordsField = metadata.findField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
                if (keywordsField != null) {
                    return keywordsField.getStringValue();
                } else {
                    Log.d("LEVLOG", String.format("Field keywords not found in file '%s'!", fileName));
                }
            } else {
                Log.d("LEVLOG", String.format("No tiff metadata found for file '%s'!", fileName));
            }

        } catch (Exception e) {
            Log.d("LEVLOG", String.format("Exception while loading the rating of the file '%s'!", fileName));
            e.printStackTrace();
        }
        return null;
    }

    public static Short readRating(Context context, MediaItem mediaItem) throws FileNotFoundException {
        TiffImageMetadata metadata = readImageMetadata(context, mediaItem);
        return extractRating(metadata, mediaItem.getName());
    }

    public static Short extractRating(TiffImageMetadata metadata, String fileName) {
        try {
            if (metadata != null) {
                TiffField ratingField = metadata.findField(MicrosoftTagConstants.EXIF_TAG_RATING);
                if (ratingField != null) {
                    // The int is narrowed to short, keeping only its low 16 bits.
                    return (short) ratingField.getIntValue();
                } else {
                    Log.d("LEVLOG", String.format("Field rating not found in file '%s'!", fileName));
                }
            } else {
                Log.d("LEVLOG", String.format("No tiff metadata found for file '%s'!", fileName));
            }

        } catch (Exception e) {
            Log.d("LEVLOG", String.format("Exception while loading the rating of the file '%s'!", fileName));
            e.printStackTrace();
        }
        return null;
    }

}
