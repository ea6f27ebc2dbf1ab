/*
 * Loads the user's media from Google Drive. It signs in with Google, builds a read-only Drive
 * client on a background thread, finds the folders to scan and runs a GoogleDriveLoadingTask on
 * the thread pool. Control flows loadMedia → startSignIn → initDriveService → startScan, and
 * onActivityResult resumes the chain after the sign-in screen (code 3) or the Drive authorization
 * screen (code 4). The drive and forceRescan fields carry state between these steps. Results reach
 * the rest of the app as DataChangedEventCopy events posted on the EventBus.
 */
package com.obvevex.photos;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import app.main.MainActivity;
import app.main.media.MediaItemListCache;
import photos.media.drive.load.GoogleDriveLoadingTask;
import app.data.pair.StringPair;
import app.media.tasks.GeoResolverLoadingTask;
import app.media.tasks.GlidePrecacheLoadingTask;
import app.model.event.DataChangedEventCopy;
import app.prefs.PreferenceUtils;
import app.util.MediaPage;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FlavorSpecificMainAppActivity extends MainActivity {

	/**
	 * Null until initDriveService has built the client on its worker thread; toMediaPage and
	 * startScan pass it on as it stands.
	 */
	public Drive drive = null;
	/**
	 * Written by loadMedia before each sign-in and read only when startScan constructs the loading
	 * task.
	 */
	public boolean forceRescan = false;

	/**
	 * A cached account skips the UI and goes straight to initDriveService; otherwise the sign-in
	 * screen is launched, and its result comes back through onActivityResult.
	 */
	public final void startSignIn() {
		GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);

		if (acct != null) {
			initDriveService(null, acct);
		} else {
			GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			signInOptionsBuilder.requestEmail();
			GoogleSignInOptions signInOptions = signInOptionsBuilder.build();

			// request code 3: sign-in
			startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 3);
		}
	}

	@Override
	public MediaPage toMediaPage(MediaItem mediaItem) throws IOException {
		return GoogleDriveLoadingTask.fetchThumbnailPage(mediaItem, drive);
	}

	/**
	 * Converts item by item and keeps positions: an item whose fetch throws IOException yields a
	 * null entry, so the output has the input's size and callers must expect nulls, e.g. three
	 * items with the second failing give [page, null, page].
	 */
	@Override
	public ArrayList<MediaPage> toMediaPages(ArrayList<MediaItem> mediaItems) {
		ArrayList<MediaPage> pages = new ArrayList<>();
		for (MediaItem mediaItem : mediaItems) {
			try {
				pages.add(toMediaPage(mediaItem));
			} catch (IOException e) {
				pages.add(null);
			}
		}
		return pages;
	}

	/**
	 * Starts the refresh indicator, then runs the task with a completion callback and a progress
	 * callback; loadTask is cleared on completion.
	 */
	public final void startScan(final Drive drive, final List<StringPair> searchResultFiles, boolean triggerReimport) {
		startRefreshing();

		this.loadTask = new GoogleDriveLoadingTask(result -> {
			loadTask = null;
			// On success, refreshing is not stopped here; the geo-resolve and precache tasks start
			// if idle and a data-changed event is posted. On failure, both branches below stop
			// refreshing, but the extra event is posted only while the geo resolver has not
			// finished.
			if (result) {
				GeoResolverLoadingTask.startIfNotRunning();
				GlidePrecacheLoadingTask.startIfNotRunning();

				EventBus.getDefault().post(new DataChangedEventCopy(true, true, false, false, false, false));
			} else {
				if (GeoResolverLoadingTask.getInstance().getStatus() != AsyncTask.Status.FINISHED) {
					EventBus.getDefault().post(new DataChangedEventCopy(false, false, false, false, false, true));
					stopRefreshing();
				}

				if (GeoResolverLoadingTask.getInstance().getStatus() == AsyncTask.Status.FINISHED) {
					stopRefreshing();
				}
			}
		}, (refreshFlag, filesForUi, filesWithGeodataForUi, filesWithUnresolvedGeodataForUi) -> {
			// Progress reports post the same event as success and ignore the file lists they
			// receive.
			EventBus.getDefault().post(new DataChangedEventCopy(true, true, false, false, false, false));
		}, drive, searchResultFiles, triggerReimport, forceRescan);

		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Uses the passed account when it is non-null, otherwise unwraps the sign-in task, which
	 * throws ApiException on failure; the outer catch then reports it and stops refreshing. The
	 * credential and Drive calls run on a new thread because they do network I/O.
	 */
	public final void initDriveService(Task<GoogleSignInAccount> task, GoogleSignInAccount sucessfullyAuthenticatedAccount) {
		try {
			final GoogleSignInAccount acct = (sucessfullyAuthenticatedAccount == null) ?
					task.getResult(ApiException.class) :
					sucessfullyAuthenticatedAccount;

			new Thread(() -> {
				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
						FlavorSpecificMainAppActivity.this, Collections.singleton(com.google.api.services.drive.DriveScopes.DRIVE_READONLY));
				credential.setSelectedAccount(acct.getAccount());
				// The root URL comes from the drive_root_url preference, falling back to the
				// string resource of the same name.
				drive = new Drive.Builder(
						AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
						.setRootUrl(PreferenceManager.getDefaultSharedPreferences(FlavorSpecificMainAppActivity.this).getString("drive_root_url", getString(R.string.drive_root_url)))
						.setApplicationName(getString(R.string.my_app_name))
						.build();

				try {
					final List<StringPair> rootFiles = GoogleDriveLoadingTask.foldersToScan(FlavorSpecificMainAppActivity.this, drive);
					// A non-empty folder list starts a normal scan; a null or empty list is
					// reported as the configured pref_folder_to_scan folder not being found.
					if (rootFiles != null && rootFiles.size() > 0) {
						runOnUiThread(() -> startScan(drive, rootFiles, false));
					} else {
						runOnUiThread(() -> {
							stopRefreshing();
							String folderName = (String) PreferenceUtils.getPreference(FlavorSpecificMainAppActivity.this, "pref_folder_to_scan");
							MyApplication.handleException(new Exception(String.format("Folder %s not found in your Google Drive", folderName)));
						});
					}
				} catch (final UserRecoverableAuthIOException userRecoverableException) {
					// Drive access needs user consent; the consent screen returns through
					// onActivityResult with code 4, which calls initDriveService again.
					stopRefreshing();

					// request code 4: interactive Drive authorization
					startActivityForResult(userRecoverableException.getIntent(), 4);
				} catch (GoogleAuthIOException authEx) {
					// Auth and other failures are reported, then a scan is still started with no
					// folder list and triggerReimport set.
					MyApplication.handleException((Exception) authEx.getCause());

					runOnUiThread(() -> startScan(drive, null, true));
				} catch (Exception ex) {
					MyApplication.handleException(ex);

					runOnUiThread(() -> startScan(drive, null, true));
				}
			}).start();
		} catch (Exception e) {
			MyApplication.handleException(e);
			stopRefreshing();
		}
	}

	@Override
	public void loadMedia(boolean forceRescan) {
		// Stored for startScan, which runs only after sign-in completes.
		this.forceRescan = forceRescan;
		startSignIn();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			// sign-in
			case 3:
				initDriveService(GoogleSignIn.getSignedInAccountFromIntent(data), null);
				break;
			// interactive Drive authorization
			case 4: {
				// Runs after the Drive consent screen: a cached account plus RESULT_OK retries
				// with that account; otherwise it tries to read an account from the returned
				// intent.
				final GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);

				if (acct != null && resultCode == RESULT_OK) {
					initDriveService(null, acct);
				} else {
					initDriveService(GoogleSignIn.getSignedInAccountFromIntent(data), null);
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void logout() {
		try {
			// After the base logout, the Google client is signed out with the same options
			// startSignIn uses, the cached media list is cleared and content refreshed; any
			// failure becomes a toast instead of propagating.
			super.logout();

			GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			signInOptionsBuilder.requestEmail();
			GoogleSignInOptions signInOptions = signInOptionsBuilder.build();
			GoogleSignIn.getClient(this, signInOptions).signOut();

			MediaItemListCache.clear();
			refreshContent(true);
		} catch (final Exception ex) {
			MyApplication.handleException(ex);
		}
	}
}
