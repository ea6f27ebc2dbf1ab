/*
 * Builds one full-screen ViewPager page per MediaItem in items: it inflates a video, subsampling
 * or normal layout, fills title, folder and date, resolves the place name on a background thread,
 * and wires rating and keyword controls that write to the file through ExifEditor. The full image
 * is shown by BigImageView for local items that can store EXIF, otherwise by PhotoView through the
 * item's Picasso or through Glide. infoViews maps each live page position to its info overlay;
 * instantiateItem adds the entry, destroyItem removes it, and a tap posts a ViewSnapshot of the
 * map on the EventBus. setItems must run before the pager asks for getCount, and since
 * getItemPosition returns POSITION_NONE every data change rebuilds all pages.
 */
package app.details;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.decoder.CompatDecoderFactory;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;
import uk.co.senab.photoview.PhotoView;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageViewFactory;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import android.content.Context;
import com.google.android.material.chip.ChipGroup;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import app.ui.ThemedActivity;
import app.prefs.PreferenceUtils;
import app.util.DateFormatter;
import app.util.MediaItemTarget;
import app.model.ViewSnapshot;
import app.exif.ExifEditor;
import app.dialog.input.TextInputDialog;
import app.ui.dialog.rating.RatingDialog;
import photos.geo.GeoDecoder;
import photos.geo.DecodedLocation;
import app.glide.fallback.FallbackErrorListener;
import app.model.event.DataChangedEventFlags;
import com.squareup.picasso.RequestCreator;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class DetailsPagerAdapter extends PagerAdapter {
    /**
     * Holds only pages currently instantiated; the tap handlers re-add their own entry if it is
     * missing, and the whole map is handed to ViewSnapshot.
     */
    public final SparseArray<View> infoViews = new SparseArray<>();
    public Activity activity;
    // list of all media items
    public CopyOnWriteArrayList<MediaItem> items;
    /**
     * Attached only to Glide full-image requests for remote items.
     */
    public FallbackErrorListener errorListener;

    /**
     * Replaces the list reference, not its contents; the notify call then rebuilds every page
     * because of getItemPosition.
     */
    public void setItems(final CopyOnWriteArrayList<MediaItem> mediaItems) {
        this.items = mediaItems;
        this.notifyDataSetChanged();
    }

    /**
     * Read once in the constructor, so a later change to the preference takes effect only with a
     * new adapter.
     */
    public final Boolean highQualityPref;
    /**
     * Shared decoder factories: whole-image and region Skia decoders, each in RGB_565 (2 bytes per
     * pixel) and ARGB_8888 (4 bytes per pixel); a 4000×3000 photo decodes to about 24 MB versus 48
     * MB.
     */
    public static final CompatDecoderFactory skiaRgb565Decoder = new CompatDecoderFactory(SkiaImageDecoder.class, Bitmap.Config.RGB_565);
    public static final CompatDecoderFactory regionRgb565Decoder = new CompatDecoderFactory(SkiaImageRegionDecoder.class, Bitmap.Config.RGB_565);
    public static final CompatDecoderFactory skiaArgb8888Decoder = new CompatDecoderFactory(SkiaImageDecoder.class, Bitmap.Config.ARGB_8888);
    public static final CompatDecoderFactory regionArgb8888Decoder = new CompatDecoderFactory(SkiaImageRegionDecoder.class, Bitmap.Config.ARGB_8888);

    public DetailsPagerAdapter(Activity a) {
        activity = a;
        errorListener = new FallbackErrorListener(activity, true, null);
        highQualityPref = (Boolean) PreferenceUtils.getPreference(activity, "pref_increase_image_quality_color_depth");
    }

    public static CompatDecoderFactory getSkiaArgb8888Decoder() {
        return skiaArgb8888Decoder;
    }

    /**
     * Static accessor for the preference value read at construction; nothing is re-read here.
     */
    public static Boolean isHighQuality(DetailsPagerAdapter parent) {
        return parent.highQualityPref;
    }

    public static CompatDecoderFactory getRegionArgb8888Decoder() {
        return regionArgb8888Decoder;
    }

    public static CompatDecoderFactory getSkiaRgb565Decoder() {
        return skiaRgb565Decoder;
    }

    public static CompatDecoderFactory getRegionRgb565Decoder() {
        return regionRgb565Decoder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * After notifyDataSetChanged the pager therefore destroys and re-instantiates each page
     * instead of keeping its old view.
     */
    @Override
    public int getItemPosition(Object object) {
        // always recreate pages
        return POSITION_NONE;
    }

    /**
     * Subsampling is used only for local items whose file can store EXIF; rating and keyword
     * controls need the same EXIF capability, and location controls need a position. The inflated
     * layout itself is returned as the page key, matching isViewFromObject's identity check.
     */
    @Override
    public Object instantiateItem(final ViewGroup collection, final int position) {
        MediaItem item = items.get(position);

        // settings
        boolean useSubSampling = item.canStoreExif() && MyApplication.isLocalDataProvider;
        boolean showLocationStuff = item.getPosition() != null;
        boolean showRatingStuff = item.canStoreExif();
        boolean showKeywordStuff = item.canStoreExif();

        // read view for current position
        final View layout = LayoutInflater.from(collection.getContext()).inflate(
                (item.getMediaType() == 0) ? R.layout.details_content_video :
                        ((useSubSampling) ? R.layout.details_content_subsampling : R.layout.details_content_normal), null);

        // add views
        collection.addView(layout);

        // find view for info-overlay and add it to the list
        final View infoView = layout.findViewById(R.id.detailsContentInfoLayout);
        // Overwrites any entry left at this position, so the map points at the newest overlay for
        // it.
        infoViews.put(position, infoView);

        // take care of fullscreen - else overlay would not be hidden!
        if (FullscreenToggle.isFullscreen((ThemedActivity) activity)) {
            infoView.setVisibility(View.GONE);
        }

        ((TextView) layout.findViewById(R.id.textViewTitle)).setText(item.getName());
        ((TextView) layout.findViewById(R.id.textViewFolder)).setText(item.getFolderName());
        final TextView dateText = layout.findViewById(R.id.textViewDate);
        dateText.setText(DateFormatter.formatDateTime(activity, item.getDateTaken(), false));

        // location?
        final ImageView imageViewPlace = layout.findViewById(R.id.imageViewPlace);
        // Layouts without imageViewPlace skip all location UI, whatever the item's position.
        if (showLocationStuff && item.getPosition() != null) {
            if (imageViewPlace != null) {
                imageViewPlace.setVisibility(View.VISIBLE);

                // estimated?
                if (item.isGeoLocationEstimated()) {
                    layout.findViewById(R.id.textViewEstimatedLocation).setVisibility(View.VISIBLE);
                }

                // resolve geolocation
                final TextView countryView = layout.findViewById(R.id.textViewResolvedLocation);

                // The stored country name shows at once and is replaced only if decoding later
                // returns a locality or a country.
                countryView.setText(item.getCountryName());

                // Decoding runs off the UI thread and the TextView is touched only inside
                // runOnUiThread. Locality and country together give "locality - country", either
                // alone is shown as is, and if both are null the placeholder stays.
                new Thread(() -> {
                    Thread.currentThread().setName("Get Resolver");
                    try {
                        DecodedLocation location = GeoDecoder.decodeAndLog(item.getPosition());
                        if (location != null) {
                            activity.runOnUiThread(() -> {
                                if (location.locality != null && location.country != null) {
                                    countryView.setText(String.format("%s - %s", location.locality, location.country));
                                } else if (location.locality != null) {
                                    countryView.setText(location.locality);
                                } else if (location.country != null) {
                                    countryView.setText(location.country);
                                }
                            });
                        }
                    } catch (Exception exc) {
                        // A failed lookup leaves the country-name placeholder in place.
                        exc.printStackTrace();
                    }
                }).start();
            }
        } else {
            // hide location completely
            if (imageViewPlace != null) {
                imageViewPlace.setVisibility(View.INVISIBLE);
            }
        }

        final View ratingLayout = layout.findViewById(R.id.rating_view);
        if (showRatingStuff) {
            if (ratingLayout == null) {
                // no rating stuff
            } else {
                final ImageButton ratingIcon = layout.findViewById(R.id.img_rating);
                final TextView ratingText = layout.findViewById(R.id.txt_rating);
                ratingLayout.setVisibility(View.VISIBLE);

                // Theme attributes resolve to the icon_love and icon_love_full drawables; each
                // TypedArray is recycled before the next is obtained, and a missing attribute
                // yields -1.
                TypedArray outValue = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_love});
                int loveOutline = outValue.getResourceId(0, -1);
                outValue.recycle();
                outValue = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_love_full});
                int loveFull = outValue.getResourceId(0, -1);
                outValue.recycle();

                try {
                    // Ratings of 4 and up show the full icon, e.g. 4 or 5 full, 3 or null outline.
                    ratingIcon.setImageResource((item.getRating() != null && item.getRating() >= 4) ? loveFull : loveOutline);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The dialog's callback writes the rating through ExifEditor, then shows the
                // item's rating as read back, refreshes the icon by the same 4-and-up rule and
                // posts DataChangedEventFlags. If the write throws, the text is reset to the
                // item's current rating when it is non-negative and the error goes to
                // handleException.
                ratingIcon.setOnClickListener(v -> {
                    new RatingDialog(activity, rating -> {
                        try {
                            ExifEditor.changeRating(activity, item, rating);
                            ratingText.setText(item.getRating().toString());
                            try {
                                ratingIcon.setImageResource((item.getRating() != null && item.getRating() >= 4) ? loveFull : loveOutline);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            EventBus.getDefault().post(new DataChangedEventFlags(false, false, false, false, true, false));
                        } catch (Exception ex) {
                            if (item.getRating() != null && item.getRating() >= 0) {
                                ratingText.setText(item.getRating().toString());
                            }
                            MyApplication.handleException(ex);
                        }
                    });
                });

                // A null or negative rating is shown as "0".
                ratingText.setText((item.getRating() != null && item.getRating() >= 0) ? item.getRating().toString() : "0");
            }
        } else {
            // hide rating stuff
            if (ratingLayout != null) {
                ratingLayout.setVisibility(View.INVISIBLE);
            }
        }

        Log.d("APPLOG", String.format("Loading full media with uri '%s'", item.getUri()));

        // The factory override sends each still image view through callback.onBeforeSetImage with
        // the file currently loaded, before the view is returned to BigImageView.
        if (useSubSampling) {
            BigImageView mPhotoView = layout.findViewById(R.id.photoView);
            BigImageCallback callback = new BigImageCallback(this, mPhotoView);
            mPhotoView.setImageLoaderCallback(callback);
            // BigImageViewer 1.8.1 has no onBeforeSetImage: set the decoders when the still image view is made
            mPhotoView.setImageViewFactory(new ImageViewFactory() {
                @Override
                protected SubsamplingScaleImageView createStillImageView(Context context) {
                    SubsamplingScaleImageView ssiv = super.createStillImageView(context);
                    callback.onBeforeSetImage(0, mPhotoView.getCurrentImageFile(), ssiv);
                    return ssiv;
                }
            });

            Uri uri = item.getUri();

            try {
                // Load failures are passed to handleException instead of propagating out of
                // instantiateItem.
                mPhotoView.showImage(uri);
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }

            // The entry for this position may have been deleted by destroyItem, so it is restored
            // before the whole map is posted.
            mPhotoView.setOnClickListener(v -> {
                // register the info view again if it was removed
                if (infoViews.get(position) == null) {
                    infoViews.put(position, infoView);
                }

                // propagate event
                EventBus.getDefault().post(new ViewSnapshot(infoViews, true));
            });

        } else {
            // Normal path: PhotoView with twice its default maximum zoom.
            PhotoView mPhotoView = layout.findViewById(R.id.photoView);

            // settings
            mPhotoView.setMaximumScale(mPhotoView.getMaximumScale() * 2);

            Picasso picasso = item.getPicasso();

            if (picasso != null) {
                // The full-image request uses the URI string with "(f)" appended, not the
                // thumbnail URI.
                final RequestCreator requestCreator = picasso.load((item.getUri() + "(f)"));
                if (MyApplication.isLocalDataProvider) {
                    // Local images neither read from nor write to Picasso's memory cache; remote
                    // ones may read from it but are not stored.
                    requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                } else {
                    requestCreator.memoryPolicy(MemoryPolicy.NO_STORE);
                }
                if (!MyApplication.isLocalDataProvider) {
                    // The " (full)" suffix keeps this stable key apart from the title-only key
                    // DetailsAdapter gives the thumbnail.
                    requestCreator.stableKey(item.getTitle() + " (full)");
                }


                requestCreator.into(mPhotoView);
            } else {
                // Glide path: no memory cache; local files skip the disk cache too, while remote
                // ones use the automatic disk strategy and load through a MediaItemTarget keyed by
                // title plus " (full)".
                final RequestBuilder<Drawable> request = Glide.with(activity)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(MyApplication.isLocalDataProvider ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC))
                        .load(!MyApplication.isLocalDataProvider ? (Object) new MediaItemTarget(item, item.getUri(), item.getTitle() + " (full)") : (Object) item.getUri());

                // Local loads show a 20% size preview first; remote loads show the thumbnail
                // through the same MediaItemTarget form DetailsAdapter uses, and only remote loads
                // get errorListener.
                final RequestBuilder withThumbnail = (MyApplication.isLocalDataProvider) ? request.thumbnail(0.2f) : request
                        .thumbnail(Glide.with(activity)
                                .load(new MediaItemTarget(item, item.getThumbUri(), item.getTitle())));
                ((!MyApplication.isLocalDataProvider) ? withThumbnail.listener(errorListener) : withThumbnail)
                        .into(mPhotoView);
            }

            // Same restoration and snapshot as the subsampling page's click handler.
            mPhotoView.setOnViewTapListener((view, v, v1) -> {
                // register the info view again if it was removed
                if (infoViews.get(position) == null) {
                    infoViews.put(position, infoView);
                }

                // propagate event
                EventBus.getDefault().post(new ViewSnapshot(infoViews, true));
            });
        }

        // Keywords?
        ChipGroup keywordChips = layout.findViewById(R.id.chipGroupKeywords);
        // Keywords are one ";"-separated string, e.g. "sea;;sun" splits into "sea", "", "sun";
        // blank parts are dropped, leaving one chip per keyword plus a trailing "+" chip.
        if (showKeywordStuff) {
            if (keywordChips != null) {
                ArrayList<String> keywordList = new ArrayList<>();
                String keywords = item.getKeywords();

                if (keywords != null && !keywords.trim().isEmpty()) {
                    keywordList = new ArrayList<>(Arrays.asList(keywords.split(";")));
                    // Iterating a clone lets blanks be removed from keywordList without a
                    // ConcurrentModificationException.
                    for (String keyword : (ArrayList<String>) keywordList.clone()) {
                        if (keyword.trim().isEmpty()) {
                            keywordList.remove(keyword);
                        }
                    }

                    for (String keyword : keywordList) {
                        if (!keyword.trim().isEmpty()) {
                            keywordChips.addView(createKeywordChip(item, keywordChips, keywordList, keyword));
                        } else {
                            keywordList.remove(keyword);
                        }
                    }
                }

                final Chip addKeywordChip = new Chip(activity);
                addKeywordChip.setText("+");

                // Every chip and the "+" dialog share this one list, so an add or remove is seen
                // by later writes from any of them.
                ArrayList<String> finalKeywordList = keywordList;
                addKeywordChip.setOnClickListener(e -> {
                    showAddKeywordDialog(item, finalKeywordList, keywordChips, addKeywordChip);
                });

                keywordChips.addView(addKeywordChip);
            }
        } else {
            if (keywordChips != null) {
                // disable keywords stuff
                keywordChips.setVisibility(View.INVISIBLE);
            }
        }

        return layout;
    }

    /**
     * Chips are display-only; the close icon is their sole action and removes this keyword.
     */
    public final Chip createKeywordChip(MediaItem item, ChipGroup keywordChips, ArrayList<String> keywordList, String keyword) {
        final Chip chip = new Chip(activity);
        chip.setText(keyword);
        chip.setClickable(false);
        chip.setCheckable(false);
        chip.setFocusable(false);

        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(e -> removeKeyword(item, keywordChips, chip, keywordList, keyword));

        return chip;
    }

    /**
     * The list is changed first and the remaining keywords joined with ";" are written, e.g.
     * removing "sea" from [sea, sun] writes "sun"; the chip is removed only if the write does not
     * throw.
     */
    public final void removeKeyword(MediaItem item, ChipGroup keywordChips, Chip chip, ArrayList<String> keywordList, String keyword) {
        try {
            keywordList.remove(keyword);
            ExifEditor.changeKeywords(activity, item, TextUtils.join(";", keywordList));
            keywordChips.removeView(chip);
        } catch (Exception e) {
            MyApplication.handleException(e);
        }
    }

    public final void showAddKeywordDialog(MediaItem item, ArrayList<String> keywordList, ChipGroup keywordChips, Chip addKeywordChip) {
        new TextInputDialog(activity, text -> {
            try {
                // Exact, case-sensitive duplicates are ignored; otherwise the new keyword is
                // appended and the whole list rewritten, e.g. [sea] plus "sun" writes "sea;sun".
                if (!keywordList.contains(text)) {
                    // add it!
                    keywordList.add(text);
                    ExifEditor.changeKeywords(activity, item, TextUtils.join(";", keywordList));

                    // add to view
                    final Chip newKeywordChip = createKeywordChip(item, keywordChips, keywordList, text);

                    // move the + chip back to the end
                    keywordChips.removeView(addKeywordChip);
                    keywordChips.addView(newKeywordChip);
                    keywordChips.addView(addKeywordChip);
                }
            } catch (Exception ex) {
                MyApplication.handleException(ex);
            }
        }, R.string.add_keyword
        );
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removing the entry keeps ViewSnapshot from carrying overlays of pages no longer attached.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        infoViews.delete(position);
        collection.removeView((View) view);
    }
}
