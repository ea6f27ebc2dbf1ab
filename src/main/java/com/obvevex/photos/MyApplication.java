/*
 * Application class that holds app-wide static state and helpers: a memory bitmap cache, the
 * singleton instance, mode flags, and toast and error-reporting methods used from elsewhere.
 * onCreate sets the instance first, builds the cache, runs slower setup on a background thread,
 * registers a media-store content job and, for the google_photos provider, a periodic
 * location-tracking worker. handleException is the shared error path: it prints the stack trace,
 * logs, and shows the message as a long error toast on the main thread. onTerminate stops the
 * folder observer that the background setup started.
 */
package com.obvevex.photos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.multidex.MultiDexApplication;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.background_jobs.location_tracking.LocationTrackingWorker;
import com.obvevex.photos.background_jobs.new_photos_trigger.receiver.MediaContentJob;
import uk.co.senab.bitmapcache.BitmapLruCache;

import app.newitems.observer.FolderObserverManager;
import app.billing.InAppPurchaseHelper;
import app.gallery.core.util.startup.BigImageGlideLoader;

import com.jakewharton.threetenabp.AndroidThreeTen;

import com.github.piasy.biv.BigImageViewer;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.TimeUnit;

public class MyApplication extends MultiDexApplication {
	public static BitmapLruCache bitmapCache;
	/**
	 * Set first in onCreate; getInstance and every toast helper dereference it, so they must not
	 * be called before onCreate runs.
	 */
	public static MyApplication instance;
	/**
	 * True only when the data_provider string resource is exactly "local".
	 */
	public static boolean isLocalDataProvider;

	public static boolean isDebugBuild;
	public static boolean showProgress;
	public static boolean inForeground;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Prefers the localized message and falls back to toString when it is null, so the result is
	 * never null; e.g. new IOException() with no message yields "java.io.IOException". The catch
	 * covers a getLocalizedMessage override that throws.
	 */
	public static String getErrorMessage(Exception ex) {
		String errorMessage = ex.getMessage();
		try {
			errorMessage = ex.getLocalizedMessage();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		if (errorMessage == null) {
			errorMessage = ex.toString();
		}

		return errorMessage;
	}

	public static void showMessage(int messageResourceId, String type) {
		showMessage(getInstance().getString(messageResourceId), type);
	}

	/**
	 * Schedules job id 0 to run MediaContentJob when anything under the external images URI,
	 * descendants included, changes; scheduling the same id again replaces the earlier job. A null
	 * scheduler skips silently, and exceptions go to handleException.
	 */
	public static void scheduleMediaJob(Context context) {
		try {
			JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(context, MediaContentJob.class));
			builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
			if (js != null) {
				js.schedule(builder.build());
			}
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	public static void showMessage(String message, String type) {
		showToastWithLength(message, type, Toast.LENGTH_LONG);
	}

	/**
	 * Logging happens on the calling thread, even for types that show no toast; the toast itself
	 * is posted to the main looper, so this may be called from any thread.
	 */
	public static void showToastWithLength(String message, String type, int length) {
		Log.d("LEVLOG", "MyApplication: Toasting " + type + ": " + message);

		final Context ctx = getInstance();

		new Handler(getInstance().getMainLooper()).post(() -> {
			Toast toast;

			switch (type) {
				case "info":
					toast = Toasty.info(ctx, message, length, true);
					break;
				case "success":
					toast = Toasty.success(ctx, message, length, true);
					break;
				case "error":
					toast = Toasty.error(ctx, message, length, true);
					break;
				case "warning":
					toast = Toasty.warning(ctx, message, length, true);
					break;
				default:
					// unknown types show nothing
					return;
			}

			toast.show();
		});
	}

	public static void showShortResourceToast(int messageResourceId, String type) {
		showToastWithLength(getInstance().getString(messageResourceId), type, Toast.LENGTH_SHORT);
	}

	/**
	 * Logs an exception to logcat.
	 */
	public static void logException(Exception ex) {
		Log.d("LEVLOG", ex.toString());
	}

	public static void showShortToast(String message, String type) {
		showToastWithLength(message, type, Toast.LENGTH_SHORT);
	}

	/**
	 * Prints, logs, then shows a long error toast built from getErrorMessage, so callers on
	 * background threads can use it directly.
	 */
	public static void handleException(Exception ex) {
		ex.printStackTrace();
		logException(ex);
		showToastWithLength(getErrorMessage(ex), "error", Toast.LENGTH_LONG);
	}

	public FolderObserverManager folderObserverManager;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and all other setup, because the cache builder below
		// reads it through getInstance.
		instance = this;
		super.onCreate();

		isLocalDataProvider = getString(R.string.data_provider).equals("local");

		BitmapLruCache.Builder bitmapLruCacheBuilder = new BitmapLruCache.Builder(MyApplication.getInstance());
		bitmapLruCacheBuilder.setMemoryCacheEnabled(true);
		bitmapLruCacheBuilder.setDiskCacheLocation(this.getCacheDir());
		// A disk location is given but disk caching is off, so only the memory cache is active.
		bitmapLruCacheBuilder.setDiskCacheEnabled(false);
		bitmapLruCacheBuilder.setRecyclePolicy(BitmapLruCache.RecyclePolicy.ALWAYS);

		bitmapCache = bitmapLruCacheBuilder.build();

		// Each setup step has its own try/catch so one failure, such as the purchase check, does
		// not skip the later steps; errors are only printed. folderObserverManager is assigned on
		// this thread, so it can still be null later.
		new Thread(() -> {
			Thread.currentThread().setName("MyApplication");

			try {
				InAppPurchaseHelper bH = new InAppPurchaseHelper(null);
				bH.checkPurchases();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				AndroidThreeTen.init(MyApplication.this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				BigImageViewer.initialize(new BigImageGlideLoader());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Notification Channel
			try {
				// Notification channels exist only from API 26, so older devices skip this block.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					CharSequence name = getString(R.string.notification_channel_missing_location_name);
					String description = getString(R.string.notification_channel_missing_location_description);
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_missing_location_id), name, importance);
					channel.setDescription(description);

					// Register the channel with the system
					NotificationManager notificationManager = getSystemService(NotificationManager.class);
					if (notificationManager != null) {
						notificationManager.createNotificationChannel(channel);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				folderObserverManager = new FolderObserverManager();
				folderObserverManager.startWatching();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}).start();

		// Content-URI job triggers need API 24, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			scheduleMediaJob(this);
		}

		if (getString(R.string.data_provider).equals("google_photos")) {
			// Fifteen minutes is the shortest period WorkManager accepts; the unique name with
			// REPLACE means each app start swaps the existing schedule for a new one instead of
			// adding a second.
			PeriodicWorkRequest.Builder locationTracking = new PeriodicWorkRequest.Builder(LocationTrackingWorker.class, 15, TimeUnit.MINUTES);
			locationTracking.addTag("LocationTracking");
			PeriodicWorkRequest locationTrackingWork = locationTracking.build();
			WorkManager.getInstance().enqueueUniquePeriodicWork("LocationTracking", ExistingPeriodicWorkPolicy.REPLACE, locationTrackingWork);
		}
	}

	@Override
	public void onTerminate() {
		// Null when the background setup has not reached the observer or failed before assigning
		// it.
		if (folderObserverManager != null) {
			try {
				this.folderObserverManager.stopWatching();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		super.onTerminate();
	}
}
