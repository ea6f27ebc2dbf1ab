/*
 * Keeps a media item list in a single Kryo dump file in the app cache directory and reads it back.
 * save and restore both lock on the application instance, so a write and a read of the file never
 * overlap within the process. clear writes an empty list rather than deleting the file. restore
 * gives an empty list after clear, but null when no file exists or reading fails.
 */
package app.main.media;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaItemListCache {

  public static void clear() {
    MediaItemListCache.save(new CopyOnWriteArrayList<MediaItem>());
  }

  public static void save(CopyOnWriteArrayList<MediaItem> mediaItemArrayList) {
    synchronized(MyApplication.getInstance()) {
      Output output = null;
      try {
        File cacheDir = MyApplication.getInstance().getCacheDir();
        Log.d("MediaItemListCH", "Saving...");
        Kryo kryo = new Kryo();
        // With registration off, Kryo writes class names into the stream, so the list and
        // MediaItem classes need no prior registration.
        kryo.setRegistrationRequired(false);
        output = new Output(new FileOutputStream(new File(cacheDir, getDumpFileName())));
        kryo.writeObject(output, mediaItemArrayList);
        Log.d("MediaItemListCH", "Done");

      } catch (Exception e) {
        // Any failure is only logged, so callers of save and clear never learn whether the write
        // succeeded.
        Log.d("MediaItemListCH", "Error");
        e.printStackTrace();
      }
      finally {
        try {
          if (output!=null) {
            output.close();
          }
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }

  public static String getDumpFileName() {
    return "mediaItemArrayList.kryo.dump";
  }

  public static CopyOnWriteArrayList<MediaItem> restore() {
    synchronized(MyApplication.getInstance()) {
      Input input = null;
      try {
        Log.d("MediaItemListCH", "Restoring...");
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        File cacheDir = MyApplication.getInstance().getCacheDir();
        input = new Input(new FileInputStream(new File(cacheDir, getDumpFileName())));

        // The list is read back as the same CopyOnWriteArrayList type that save writes, so the two
        // methods must keep matching types.
        CopyOnWriteArrayList<MediaItem> list = kryo.readObject(input, CopyOnWriteArrayList.class);

        for (MediaItem item : list) {
          // Each item goes through syncFromSerializable before the list is handed to callers.
          item.syncFromSerializable();
        }

        input.close();
        Log.d("MediaItemListCH", "Done");
        return list;
      } catch (FileNotFoundException e) {
        // No cache exists yet
      } catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        try {
          if (input!=null) {
            input.close();
          }
        } catch (Exception e) {
          // ignore
        }
      }
      // Reached after a missing file or any read error, so null means "no usable cache", unlike
      // the empty list left by clear.
      return null;
    }
  }

}
