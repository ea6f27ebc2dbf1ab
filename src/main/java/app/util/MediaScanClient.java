/*
 * Asks the platform media scanner to index one file. The constructor creates a connection on the
 * application context, scan() connects, the connected callback requests the scan, and the
 * completion callback disconnects and unbinds.
 */
package app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.obvevex.photos.MyApplication;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

  
  public MediaScannerConnection connection;
  public String path;
  public String mimeType;

  
  public MediaScanClient(String filepath, String mimeType) {
    this.path = filepath;
    this.mimeType = mimeType;
    connection = new MediaScannerConnection(MyApplication.getInstance(), this);
  }
  
  
  public void scan() {
    connection.connect();
  }


  @Override
  public void onMediaScannerConnected() {
    connection.scanFile(path, mimeType);
    Log.d("LEVLOG", "media file scanned: " + path);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    connection.disconnect();
    try {
      // An IllegalArgumentException from unbinding is printed and ignored, so the callback still
      // returns normally.
      MyApplication.getInstance().unbindService(connection);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
}
