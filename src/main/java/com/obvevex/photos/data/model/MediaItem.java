/*
 * Model of one photo or video, used as a map ClusterItem and as a Serializable object. Uri and
 * LatLng fields are transient, so syncToSerializable mirrors them into the underscore-prefixed
 * String and Double fields, and syncFromSerializable rebuilds them after deserialization. Equality
 * and hashing both use a cached hashCode built from mediaType, key and name. setKey and setName
 * recompute that hash, and the main constructor calls setName so the hash exists from
 * construction.
 */
package com.obvevex.photos.data.model;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.squareup.picasso.Picasso;

import app.media.query.image.ImageQuery;
import app.media.query.video.VideoQuery;
import app.util.FileResolver;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.regex.Pattern;

public class MediaItem implements ClusterItem, Serializable {

    public static final long serialVersionUID = 6529685098267757690L;
    /**
     * Needs a full match, so the string must end in jpg or jpeg in any case: "IMG.JPG" matches,
     * but "a.jpg?x" or "clip.mp4" do not.
     */
    public static Pattern jpegPattern = Pattern.compile(".*jpeg|.*jpg", Pattern.CASE_INSENSITIVE);

    public transient Uri uri;
    public transient Uri thumbUri;
    public String key;
    public Byte mediaType;//1 == image || 0 == video
    public String name;
    public String description;
    public Boolean canStoreExif;
    public String folderName;
    public Calendar dateTaken;
    public Long size;
    public transient LatLng position;
    public Boolean geoLocationIsEstimated;
    public Short rating;
    public String countryName;
    public String keywords;
    /**
     * Assigning mediaType directly does not refresh this value; only setKey and setName do.
     */
    public int hashCode;//recomputed by setKey and setName

    /**
     * These mirrors are only as current as the last syncToSerializable call for their field, and
     * they are what survives serialization.
     */
    public Double _geoLocationSerializableLatitude;
    public Double _geoLocationSerializableLongitude;
    public String _uriSerializable;
    public String _thumbUriSerializable;

    /**
     * Leaves every field at its default, including hashCode 0, until setKey or setName is called.
     */
    public MediaItem() {

    }

    /**
     * Leaves description, folder, date and size null; the chained constructor sets rating to -1.
     */
    public MediaItem(String key, String name, Byte mediaType, String uriSerializable) {
        this(key, name, null, mediaType, uriSerializable, null, null, null);
    }

    /**
     * Copies through getters, so a position of exactly (0,0) becomes null and
     * geoLocationIsEstimated resets to false. The transient uri, thumbUri and picasso are not
     * carried over.
     */
    public MediaItem(MediaItem item) {
        this(item.getKey(), item.getName(), item.getDescription(), item.getMediaType(), item.canStoreExif(), item.getFolderName(), item.getDateTaken(), item.getSize(), item.getPosition(), item.getRating(), item.getCountryName(),item.getKeywords());
    }

    public MediaItem(
            String key,
            String name,
            String description,
            Byte mediaType,
            String uriSerializable,
            String folderName,
            Calendar dateTaken,
            Long size
    ) {
        // Defaults rating to -1 and leaves position, country name and keywords null.
        this(key, name, description, mediaType, uriSerializable, folderName, dateTaken, size,null, Short.valueOf((short) -1), null, null);
    }

    public MediaItem(
            String key,
            String name,
            String description,
            Byte mediaType,
            String uriSerializable,
            String folderName,
            Calendar dateTaken,
            Long size,
            LatLng position,
            Short rating,
            String countryName,
            String keywords) {
        // The uriSerializable string is used only to derive canStoreExif. For example, "IMG.JPEG"
        // is lowercased to "img.jpeg", matches, and gives true; a null string gives false.
        this(key, name, description, mediaType, uriSerializable != null && jpegPattern.matcher(uriSerializable.toLowerCase()).matches(), folderName, dateTaken, size, position, rating, countryName, keywords);
    }

    public MediaItem(
            String key,
            String name,
            String description,
            Byte mediaType,
            Boolean canStoreExif,
            String folderName,
            Calendar dateTaken,
            Long size,
            LatLng position,
            Short rating,
            String countryName,
            String keywords) {
        // key and mediaType must be assigned before setName computes the hash. Both key and name
        // must be non-null, or calculateHashCode throws NullPointerException.
        this.key = key;
        this.mediaType = mediaType;
        this.setName(name);
        this.canStoreExif = canStoreExif;
        this.folderName = folderName;
        this.description = description;
        this.dateTaken = dateTaken;
        this.size = size;
        this.position = position;
        this.geoLocationIsEstimated = false;
        this.rating = rating;
        this.countryName = countryName;
        this.keywords = keywords;
        // A null argument syncs all mirrors. Here uri and thumbUri are still null, so only the
        // position mirrors receive values.
        syncToSerializable(null);
    }

    /**
     * Sums the three hashes with int wraparound, and a null mediaType counts as 0. For example,
     * mediaType 1 adds 1 to key.hashCode() + name.hashCode().
     */
    public static int calculateHashCode(Byte mediaType, String key, String name) {
        return (mediaType == null ? 0 : mediaType.hashCode()) + key.hashCode() + name.hashCode();
    }


    /**
     * Resolves the file and takes the extension after the last dot and the name from the last path
     * segment with ".extension" removed. For "/DCIM/a.b.jpg" this gives extension "jpg" and name
     * "a.b". It builds an image item (type 1) keyed by the URI string; the extension is passed as
     * uriSerializable, so jpg or jpeg files get canStoreExif true.
     */
    public static MediaItem fromUri(Context context, Uri uri) throws Exception {
        File media = FileResolver.resolveFile(context, uri);
        if (media == null) {
            throw new Exception(String.format("File '%s' not found", uri));
        }
        String path = media.getAbsolutePath();
        String extension = path.substring(path.lastIndexOf(".") + 1);
        String name = path.substring(path.lastIndexOf("/") + 1).replace("." + extension, "");
        return new MediaItem(uri.toString(), name, "", (byte) 1, extension, "", null, null);
    }

    /**
     * param selects "geoLocation", "uri" or "thumbUri", or null for all three. The position
     * mirrors are cleared when position is null, but a null uri or thumbUri leaves its old mirror
     * string in place.
     */
    public final void syncToSerializable(String param) {
        if (param == null || param.equals("geoLocation")) {
            _geoLocationSerializableLatitude = position != null ? position.latitude : null;
            _geoLocationSerializableLongitude = position != null ? position.longitude : null;
        }
        if (param == null || param.equals("uri")) {
            if (uri != null) {
                _uriSerializable = uri.toString();
            }
        }
        if (param == null || param.equals("thumbUri")) {
            if (thumbUri != null) {
                _thumbUriSerializable = thumbUri.toString();
            }
        }
    }

    /**
     * Call after deserialization. Each transient field is rebuilt only when its mirror is present;
     * otherwise the field keeps its current value.
     */
    public void syncFromSerializable() {
        if (_geoLocationSerializableLatitude != null && _geoLocationSerializableLongitude != null) {
            position = new LatLng(_geoLocationSerializableLatitude, _geoLocationSerializableLongitude);
        }
        if (_uriSerializable != null) {
            uri = Uri.parse(_uriSerializable);
        }
        if (_thumbUriSerializable != null) {
            thumbUri = Uri.parse(_thumbUriSerializable);
        }
    }


    public Boolean canStoreExif() {
        return canStoreExif;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two MediaItems with the same cached hash code compare equal; other fields are not
        // checked.
        return obj instanceof MediaItem && obj.hashCode() == this.hashCode();
    }

    public String getCountryName() {
        return countryName;
    }

    public Calendar getDateTaken() {
        return dateTaken;
    }

    public String getDescription() {
        return description;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public String getKey() {
        return key;
    }

    public String getKeywords() {
        return keywords;
    }

    public Byte getMediaType() {
        return mediaType;
    }

    /**
     * For the local provider the ContentResolver reports the real type of getUri(). Otherwise a
     * wildcard type is picked from mediaType, which must be non-null because it is unboxed.
     */
    public String getMimeType(Context context) {
        if (com.obvevex.photos.MyApplication.isLocalDataProvider) {
            return context.getContentResolver().getType(getUri());
        }
        return mediaType == 1 ? "image/*" : "video/*";
    }

    public String getName() {
        return name;
    }

    /**
     * Not serialized; it holds only what setPicasso was last given.
     */
    public transient Picasso picasso;

    public Picasso getPicasso() {
        return picasso;
    }

    @Override
    public LatLng getPosition() {
        // Coordinates of exactly (0,0) are treated as no location, so the cluster code gets null
        // for them.
        if (this.position != null && (this.position.longitude != 0 || this.position.latitude != 0)) {
            return position;
        } else {
            return null;
        }
    }

    public Short getRating() {
        return rating;
    }

    public Long getSize() {
        return size;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public Uri getThumbUri() {
        // Falls back to the full media URI when no separate thumbnail is set.
        return this.thumbUri != null ? this.thumbUri : this.getUri();
    }

    @Override
    public String getTitle() {
        return this.getName();
    }

    /**
     * Without an explicit uri, a URI is built from the key for images (1) or videos (0) on every
     * call, and null is returned for other types. A null mediaType throws NullPointerException on
     * unboxing.
     */
    public Uri getUri() {
        if (uri != null) {
            return uri;
        }
        if (this.mediaType == 1) {
            return new ImageQuery(null).toUri(this.getKey());
        }
        if (this.mediaType == 0) {
            return new VideoQuery(null).toUri(this.getKey());
        }
        return null;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    public Boolean isGeoLocationEstimated() {
        return this.geoLocationIsEstimated;
    }

    public void setCountryName(String country) {
        this.countryName = country;
    }

    /**
     * Compares references, so a different Calendar holding the same instant still counts as a
     * change and returns true. A null argument is ignored and returns false.
     */
    public Boolean setDateTaken(Calendar calendar) {
        if (calendar == null) {
            return false;
        }
        if (this.dateTaken != calendar) {
            this.dateTaken = calendar;
            return true;
        }
        return false;
    }

    /**
     * The estimated flag is set even when setPosition finds no change and returns false.
     */
    public Boolean setEstimatedPosition(LatLng position) {
        this.geoLocationIsEstimated = true;
        return setPosition(position);
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Changing the key changes hashCode and equals. Remove the item from hash-based collections
     * before calling this and add it back afterwards.
     */
    public void setKey(String key) {
        this.key = key;
        this.hashCode = calculateHashCode(this.mediaType, key, this.name);
    }

    /**
     * Returns false only when the current non-null keywords equal the new value. With current
     * keywords null, even null to null reports true.
     */
    public Boolean setKeywords(String keywords) {
        if (this.keywords != null && this.keywords.equals(keywords)) {
            return false;
        }
        this.keywords = keywords;
        return true;
    }

    /**
     * Same rule as setKey: the name takes part in hashCode and equals.
     */
    public void setName(String name) {
        this.name = name;
        this.hashCode = calculateHashCode(this.mediaType, this.key, name);
    }

    public void setPicasso(Picasso picasso) {
        this.picasso = picasso;
    }

    /**
     * Compares references. A change resyncs only the position mirrors, and a null position clears
     * them.
     */
    public Boolean setPosition(LatLng position) {
        if (this.position != position) {
            this.position = position;
            syncToSerializable("geoLocation");
            return true;
        }
        return false;
    }

    /**
     * Same change rule as setKeywords: null to null reports true.
     */
    public Boolean setRating(Short rating) {
        if (this.rating != null && this.rating.equals(rating)) {
            return false;
        }
        this.rating = rating;
        return true;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * A null uri leaves the previous thumbnail mirror string in place, because syncToSerializable
     * skips null.
     */
    public void setThumbUri(Uri uri) {
        this.thumbUri = uri;
        syncToSerializable("thumbUri");
    }

    /**
     * Like setThumbUri: a null uri keeps the old _uriSerializable value.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        syncToSerializable("uri");
    }

    @Override
    public String toString() {
        return this.name;
    }
}
