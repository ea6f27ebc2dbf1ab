/*
 * Watches the camera and screenshot folders on external storage, keeping their FileObserver
 * instances in one list. The screenshot observer calls back through scheduleHandleUri. That call
 * waits, then hands the new file's Uri to NewItemsHelper. stopWatching stops the listed observers
 * and removes them.
 */
package app.newitems.observer;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import com.obvevex.photos.MyApplication;

import app.media.receiver.NewItemsHelper;

import java.io.File;
import java.util.ArrayList;

public class FolderObserverManager {


    public ArrayList<FileObserver> observers = new ArrayList<>();

    public static void scheduleHandleUri(FolderObserverManager manager, final Uri uri, final int delay) {
        manager.handleUriAfterDelay(uri, delay);
    }

    public void startWatching() {
        File sdCard = Environment.getExternalStorageDirectory();

        // Each folder has its own try, so a failure setting up one folder still lets the other be
        // watched.
        try {
            String path = sdCard + "/DCIM/Camera";
            observers.add(new CameraFolderObserver(this, path, path));
            observers.get(observers.size() - 1).startWatching();
        } catch (Exception ex) { ex.printStackTrace(); }

        try {
            String path = sdCard + "/Pictures/Screenshots";
            observers.add(new ScreenshotFolderObserver(this, path, path));
            observers.get(observers.size() - 1).startWatching();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public final void handleUriAfterDelay(final Uri uri, final int delay) {
        try {
            // Blocks the calling thread for delay milliseconds. An interrupt ends the wait early,
            // and the item is still handled.
            Thread.sleep(delay);
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        }
        NewItemsHelper.onNewItem(MyApplication.getInstance(), uri);
    }

    public void stopWatching() {
        // The loop iterates a copy, so removing entries from observers inside it is allowed. An
        // observer whose stop throws stays in the list.
        for (FileObserver observer : (ArrayList<FileObserver>) observers.clone()) {
            try {
                observer.stopWatching();
                observers.remove(observer);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

}
