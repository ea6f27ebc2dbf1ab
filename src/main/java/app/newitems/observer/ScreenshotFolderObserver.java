/*
 * Passes each file created in the watched screenshots folder to its manager, which handles the
 * file's Uri after 2000 ms.
 */
package app.newitems.observer;

import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class ScreenshotFolderObserver extends FileObserver {

    public final FolderObserverManager manager;
    public final String path;


    public ScreenshotFolderObserver(FolderObserverManager manager, String path, String dirPath) {
        super(path);
        this.manager = manager;
        this.path = dirPath;
    }

    @Override
    public void onEvent(int event, String file) {
        if (event == FileObserver.CREATE) {
            Log.d("LEVLOG", "onEvent");
            // The event gives only the file name, so it is joined to dirPath to form the full
            // path.
            FolderObserverManager.scheduleHandleUri(this.manager, Uri.fromFile(new File(path+ "/" + file)), 2000);
        }
    }

}
