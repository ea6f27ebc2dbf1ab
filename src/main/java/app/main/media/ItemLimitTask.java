/*
 * Base for background media-loading tasks that take MediaItem inputs and must stop once a loaded
 * item count reaches a limit; both limits are read from integer resources when an instance is
 * created.
 */
package app.main.media;

import android.os.AsyncTask;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.billing.InAppPurchaseHelper;

public abstract class ItemLimitTask extends AsyncTask<MediaItem, Integer, Boolean> {
  public int cloudLoadItemsLimit = MyApplication.getInstance().getResources().getInteger(R.integer.cloud_load_items_limit_number);
  public int trialLoadItemsLimit = MyApplication.getInstance().getResources().getInteger(R.integer.trial_version_cloud_load_items_limit_number);

  /**
   * Returns true when loading should stop. The general limit is checked first, applies whether or
   * not isTask is set, and is not lifted by InAppPurchaseHelper.purchased. The trial limit applies
   * only when isTask is true and purchased is false. Each stop also shows a message.
   */
  public boolean checkItemLimit(int itemsNumber, boolean isTask) {
    if (itemsNumber >= cloudLoadItemsLimit) {
      String message = "Max items reached. Please use a date restriction";
      MyApplication.showMessage(message, "warning");
      return true;
    }
    else if (isTask && itemsNumber>=trialLoadItemsLimit) {
      if (InAppPurchaseHelper.purchased) {
        return false;
      }
      String message = String.format(MyApplication.getInstance().getString(R.string.trial_version_item_limit_s), trialLoadItemsLimit);
      MyApplication.showMessage(message, "info");
      return true;
    }
    return false;
  }
}
