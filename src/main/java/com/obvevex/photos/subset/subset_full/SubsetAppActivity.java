/*
 * Shows one page of media items from PageRegistry, chosen by the "dataHolderId" intent extra, as a
 * tabbed ViewPager with a collapsing header. The header shows the top-rated item of the page, and
 * the date range and place name are worked out on background threads before results go back to the
 * UI thread. All methods read the same page through dataHolder. EventBus links the activity to
 * other screens: events set refreshNeeded, which onResume consumes, or close the activity, and
 * onDestroy unregisters what onCreate registered.
 */
package com.obvevex.photos.subset.subset_full;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.data.dates.DateRange;
import app.data.dates.DateRangeFinder;
import photos.geo.DecodedLocation;
import photos.geo.GeoDecoder;
import app.data.sort.PageRegistry;
import app.media.rating.RatingPicker;
import app.dialog.sort.SortModeDialog;
import app.model.IntentHolder;
import app.model.ItemList;
import app.model.PageEntry;
import app.model.event.DataChangedEventCopy;
import app.model.event.DataChangedEventFlags;
import app.prefs.PreferenceUtils;
import app.billing.ClickHelper;
import app.billing.InAppPurchaseHelper;
import app.share.ShareIntents;
import app.subset.pager.PageChangeListener;
import app.subset.pager.SinglePageAdapter;
import app.subset.pager.SubsetPagerAdapter;
import app.ui.ThemedActivity;
import app.util.DateFormatter;
import app.util.MediaItemTarget;
import app.media.core.util.transform.GrayscaleTransformation;

import com.squareup.picasso.RequestCreator;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubsetAppActivity extends ThemedActivity {

	public AppBarLayout appBarLayout;
	public CollapsingToolbarLayout collapsingToolbar;
	public Toolbar toolbar;
	public ImageView subsetImageView;
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public View adView;
	public SubsetPagerAdapter pagerAdapter;

	/**
	 * Set by DataChangedEventFlags and cleared in onResume, so a refresh that arrives while the
	 * screen is in the background runs once on return.
	 */
	public Boolean refreshNeeded = false;

	/**
	 * Looked up from the intent id in onCreate; the sort, share, details and map actions all use
	 * this page's item list.
	 */
	public PageRegistry.PageDefinition dataHolder;

	public static AppBarLayout getAppBarLayout(SubsetAppActivity activity) {
		return activity.appBarLayout;
	}
	
	public final void refreshViews() {
		Log.d("LEVLOG", "refreshViews");
		// The refresh is only broadcast; subscribers of DataChangedEventCopy do the actual redraw.
		EventBus.getDefault().post(new DataChangedEventCopy(false, false, true, true,true, true));
	}

	/**
	 * Must run after setupWithViewPager so the tabs exist; each adapter icon id is resolved as a
	 * theme attribute, so the drawable follows the current theme.
	 */
	public final void setTabIcons() {
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		int count = tabLayout.getTabCount();

		for (int i = 0; i < count; i++) {
			int iconRes = pagerAdapter.getIconRes(i);

			int[] dAttrs = {iconRes};
			TypedArray ta = obtainStyledAttributes(dAttrs);
			Drawable d = ta.getDrawable(0);
			// A tab whose attribute resolves to no drawable keeps no icon; the TypedArray is
			// recycled each pass either way.
			if (d != null) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if (tab != null) {
					tab.setIcon(d);
				}
			}
			ta.recycle();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 1 are forwarded on EventBus as IntentHolder for subscribers to
		// handle; other codes go to the superclass.
		if (requestCode == 1) {
			EventBus.getDefault().post(new IntentHolder(data));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setRotationMode("main");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subset);

		Intent intent = getIntent();
		// A missing extra falls back to id 0.
		int dataHolderId = intent.getIntExtra("dataHolderId", 0);
		boolean switchToMap = getIntent().getBooleanExtra("switchToMap", false);
		
		dataHolder = PageRegistry.getPage(dataHolderId);

		final String fixedTitle = getIntent().getStringExtra("fixedTitle");
		boolean hideMap = getIntent().getBooleanExtra("hideMap", false);

		
		appBarLayout = findViewById(R.id.appBarLayout);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		toolbar = findViewById(R.id.toolbar);
		subsetImageView = findViewById(R.id.main_subset_image_view);

		viewPager = findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.tabs);

		adView = findViewById(R.id.adView);

		final FloatingActionButton shareFab = findViewById(R.id.subset_fab);
		final TextView dateTextView = findViewById(R.id.date_text_view);

		setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After a purchase the ad view is hidden; otherwise a visible ad view gets the help click,
		// and any failure there is only logged so setup continues.
		if (InAppPurchaseHelper.purchased) {
			if (adView != null && adView.getVisibility() != View.GONE) {
				adView.setVisibility(View.GONE);
			}
		} else {
			try {
				if (adView != null && adView.getVisibility() != View.GONE) {
					ClickHelper.bindHelpClick(this,adView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registered before the early finish below; finishing from onCreate still reaches
		// onDestroy, which unregisters.
		EventBus.getDefault().register(this);

		if (!PageRegistry.initialized) {
			finish();
			return;
		}

		String storedSortMode = (String) PreferenceUtils.getPreference(this, "pref_key_last_subset_sort_mode");
		if (storedSortMode != null) {
			// valueOf needs the stored text to match an enum constant name exactly, or it throws
			// IllegalArgumentException.
			MediaItemSorter.SortMode sortMode = MediaItemSorter.SortMode.valueOf(storedSortMode);
			dataHolder.setSortMode(sortMode);
		}

		// Without the map only a single page is shown.
		if (!hideMap) {
			pagerAdapter = new SubsetPagerAdapter(getSupportFragmentManager());
		} else {
			pagerAdapter = new SinglePageAdapter(getSupportFragmentManager());
		}
		// Set up the ViewPager with the sections adapter.
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new PageChangeListener(this));

		int viewPagerPosition = 0;
		// With switchToMap the pager opens on the adapter's last page instead of the first.
		if (switchToMap) {
			viewPagerPosition = pagerAdapter.getLastPosition();
		}
		viewPager.setCurrentItem(viewPagerPosition);

		setTabIcons();
		
		new Thread(() -> {
			Thread.currentThread().setName("Calculate DateHelper Span Thread");
			try {
				DateRange dateRange = DateRangeFinder.computeRange(dataHolder.getItems());

				String dateRangeString;
				// One day shows a single date; more days give "start to end (N days)", so 3 days
				// gives "start to end (3 days)"; zero or fewer days returns and leaves the text as
				// it was.
				if (dateRange.days == 1L) {
					// this is single day date range
					dateRangeString = DateFormatter.formatMediumDate(this, dateRange.earliest);
				} else {
					if (dateRange.days <= 1L) {
						return;
					}
					// this is many days date range
					dateRangeString = String.format("%s %s %s (%s %s)", DateFormatter.formatMediumDate(this, dateRange.earliest), getString(R.string.to), DateFormatter.formatMediumDate(this, dateRange.latest), String.valueOf(dateRange.days), getString(R.string.days));
				}

				final String rangeText = dateRangeString;
				// The view is only touched on the UI thread.
				runOnUiThread(() -> dateTextView.setText(rangeText));

			} catch (Exception e) {
                MyApplication.handleException(e);
			}

		}).start();

		new Thread(() -> {
			Thread.currentThread().setName("Get Best Rated Thread");
			// Picking the top item runs off the UI thread; a null result leaves the header empty
			// and untitled.
			final MediaItem topItem = RatingPicker.pickTopRated(this.dataHolder.getItems());

			runOnUiThread(() -> {
				if (topItem != null) {
					try {
						Picasso picasso = topItem.getPicasso();

						if (picasso != null) {

							RequestCreator creator = picasso.load(topItem.getUri());
							// NO_STORE keeps the large header bitmap out of the memory cache; fit
							// and centerCrop scale it to the view.
							creator.memoryPolicy(MemoryPolicy.NO_STORE);
							creator.fit();
							creator.centerCrop();
							if (!MyApplication.isLocalDataProvider) {
								// Remote items are cached under the title plus " (full)" rather
								// than under their URI.
								creator.stableKey(topItem.getTitle() + " (full)");
							}
							creator.into(subsetImageView);

						} else {
							// Glide path: skip the memory cache and apply center crop then
							// grayscale; local items load the URI with a 20% thumbnail first,
							// remote ones go through MediaItemTarget.
							RequestManager glideManager = Glide.with(this).applyDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).transform(new Transformation[]{new CenterCrop(),new GrayscaleTransformation()}));

							Uri itemUri = topItem.getUri();

							RequestBuilder<Drawable> builder = glideManager.load(MyApplication.isLocalDataProvider ? (Object) itemUri : (Object) new MediaItemTarget(topItem, itemUri, topItem.getTitle() + " (full)"));

							if (MyApplication.isLocalDataProvider) {
								builder = builder.thumbnail(0.2f);
							}

							builder.into(subsetImageView);
						}

						subsetImageView.setOnClickListener(v -> {
							Intent detailsIntent = new Intent(this, DetailsAppActivity.class);
							detailsIntent.putExtra("dataHolderId", dataHolder.getId());
							// Opens details at the top item's index in the page; indexOf gives -1
							// if the item is no longer in the list.
							detailsIntent.putExtra("initPosition", dataHolder.getItems().indexOf(topItem));
							startActivity(detailsIntent);
						});

						// Without a fixed title the folder name is shown first and may then be
						// replaced by the geocoded place.
						if (fixedTitle == null || fixedTitle.length() <= 0) {
							collapsingToolbar.setTitle(topItem.getFolderName());

							if (topItem.getPosition() != null) {

								new Thread(()

								-> {

									Thread.currentThread().setName("Get Resolver");

									try {

										// Geocoding runs on its own thread; a null result keeps
										// the folder name.
										DecodedLocation res = GeoDecoder.decodeAndLog(topItem.getPosition());

										if (res != null) {

											runOnUiThread(()
											-> {
												String title;
												// Both parts give "locality - country"; only one
												// gives that part alone; neither leaves the title
												// unchanged.
												if (res.locality == null || res.country == null) {
													if (res.locality != null) {
														title = res.locality;
														collapsingToolbar.setTitle(title);

													} else if (res.country != null) {

														collapsingToolbar.setTitle(res.country);
													}

												} else {
													title = String.format("%s - %s", res.locality, res.country);
													collapsingToolbar.setTitle(title);
												}
											});
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}).start();
							}

						} else {
							try {
								collapsingToolbar.setTitle(fixedTitle);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}).start();

		// The hide-fabs preference decides whether the share button is shown; sharing sends every
		// item of the page.
		boolean hideFabs = (Boolean) PreferenceUtils.getPreference(this, "pref_hide_fabs2");

		if (!hideFabs) {

			shareFab.show();
			shareFab.setOnClickListener(v -> {

				try {
					ShareIntents.shareItems(this, dataHolder.getItems());
				} catch (Exception e) {
                    MyApplication.handleException(e);
				}

			});
		} else {
			shareFab.hide();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_subset, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	/**
	 * Only flags the refresh; the work is deferred to onResume.
	 */
	@Subscribe(priority = 2)
	public void onEvent(DataChangedEventFlags event) {
		refreshNeeded = true;
	}

	@Subscribe(priority = 2)
	public void onEvent(ItemList event) {
		// An item list whose first item has no position is ignored; otherwise the activity closes,
		// as it does after posting its own list for the map.
		if (event.items.get(0).getPosition() == null)
		return;
		finish();
	}
	
	@Subscribe(priority = 2)
	public void onEvent(PageEntry event) {
		// Any PageEntry event closes this screen.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_show_on_map:
				// The map is left to whichever subscriber handles ItemList; this screen closes.
				EventBus.getDefault().post(new ItemList(dataHolder.getItems()));
				finish();
				break;
			case R.id.action_sort_mode:

				new SortModeDialog(this, sortMode -> {
					// Saved under the same key onCreate reads, so the next subset screen opens
					// with this sort mode.
					PreferenceUtils.setPreference(SubsetAppActivity.this, "pref_key_last_subset_sort_mode", sortMode);
					pagerAdapter.setSortMode(sortMode);

				});
				break;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Boolean hideMap = false;

		try {
			hideMap = getIntent().getBooleanExtra("hideMap", false);
			// With hideMap the show-on-map action is hidden; otherwise the menu is left as
			// inflated.
			if (hideMap) {
				MenuItem switchToMapMenuItem = menu.findItem(R.id.action_show_on_map);
				switchToMapMenuItem.setVisible(hideMap == false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void onResume() {

		super.onResume();

		// An empty page closes the screen; otherwise a pending refresh is posted once and the flag
		// cleared.
		if (dataHolder.getItems().size() == 0) {
			finish();
		} else {
			if (refreshNeeded) {
				refreshViews();
			}

			refreshNeeded = false;

		}
	}
}
