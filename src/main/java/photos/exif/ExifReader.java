package photos.exif;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

import app.util.FileResolver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import l.a.a.a.b.f.b_2;
import l.a.a.a.b.l.a.l_2;
import l.a.a.a.b.l.f_2;
import l.a.a.a.b.l.i_2;
import l.a.a.a.d_2;

public class ExifReader {

    public static Calendar readDateTaken(Context context, MediaItem mediaItem) throws FileNotFoundException {
        // Calculate date taken
        InputStream is = FileResolver.openInputStream(context, mediaItem.getUri());
        String fileName = mediaItem.getName();
        i_2 metadata = loadImageMetadata(is, fileName);
        return extractDateTaken(metadata, fileName);
    }

    public static Calendar extractDateTaken(i_2 metadata, String fileName) {
        try {
            if (metadata != null) {
                f_2 dateField = metadata.a(l.a.a.a.b.l.a.f_2.ea);
                if (dateField != null) {
                    // Parse date taken
                    try {
                        return parseDate(dateField.m());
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

    public static i_2 loadImageMetadata(InputStream is, String fileName) {
        try {
            l.a.a.a.a.g_2 metadata = d_2.a(is, fileName);
            if (metadata == null) {
                Log.d("LEVLOG", String.format("No metadata found for file '%s'!", fileName));
                return null;
            } else {
                b_2 jpegMetadata = (b_2) metadata;
                i_2 tiffMetadata = jpegMetadata.a();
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

    public static i_2 readImageMetadata(Context context, MediaItem mediaItem) throws FileNotFoundException {
        InputStream is = FileResolver.openInputStream(context, mediaItem.getUri());
        String fileName = mediaItem.getName();
        return loadImageMetadata(is, fileName);
    }

    public static Calendar parseDate(String rawInput) {
        String dateStr = rawInput.replace(" ", ":").replace("/", ":");
        String[] split = dateStr.split(":");

        if (split.length < 6) {
            throw new IllegalArgumentException("Could not parse date " + dateStr);
        }

        for (int i = 0; i < 6; i++) {
            split[i] = split[i].replaceAll("[^0-9]", "");
        }

        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]) - 1;
        int day = Integer.parseInt(split[2]);
        int hour = Integer.parseInt(split[3]);
        int minute = Integer.parseInt(split[4]);
        int second = Integer.parseInt(split[5]);

        return new GregorianCalendar(year, month, day, hour, minute, second);
    }

    public static LatLng readGeoLocation(Context context, MediaItem mediaItem) throws FileNotFoundException {
        i_2 metadata = readImageMetadata(context, mediaItem);
        return extractGeoLocation(metadata, mediaItem.getName());
    }

    public static LatLng extractGeoLocation(i_2 metadata, String fileName) {
        try {
            if (metadata != null) {
                i_2.b_2 geoLocation = metadata.c();
                if (geoLocation != null) {
                    LatLng latLng = new LatLng(geoLocation.a(), geoLocation.b());
                    return latLng;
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
        i_2 metadata = readImageMetadata(context, mediaItem);
        return extractKeywords(metadata, mediaItem.getName());
    }

    public static String extractKeywords(i_2 metadata, String fileName) {
        try {
            if (metadata != null) {
                f_2 ratingField = metadata.a(l_2.f);
                if (ratingField != null) {
                    String keywords = ratingField.m();
                    return keywords;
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
        i_2 metadata = readImageMetadata(context, mediaItem);
        return extractRating(metadata, mediaItem.getName());
    }

    public static Short extractRating(i_2 metadata, String fileName) {
        try {
            if (metadata != null) {
                f_2 ratingField = metadata.a(l_2.a);
                if (ratingField != null) {
                    short rating = (short) ratingField.i();
                    return rating;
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
