/*
 * Tracks whether the app's paid product is owned, using an anjlab BillingProcessor and reporting
 * through a PurchaseCallback. checkPurchases creates the processor with this object as handler.
 * The library then calls onBillingInitialized, which sets the ready flag and loads owned
 * purchases, and only after that can purchase launch a buy. Either of two resource product ids
 * sets the shared static purchased flag. The host must forward activity results through
 * onActivityResult.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;

import java.util.List;

import app.prefs.PreferenceUtils;
import app.util.CalendarUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InAppPurchaseHelper implements BillingProcessor.IBillingHandler {

    /**
     * Static, so every instance shares it; once true, purchase and checkPurchases answer from it
     * without asking billing.
     */
    public static Boolean purchased = false;
    public static Boolean billingReady = false;

    /**
     * Created only in checkPurchases, so it stays null until that runs.
     */
    public BillingProcessor billing;
    public PurchaseCallback callback;

    public InAppPurchaseHelper(PurchaseCallback callback) {

      this.callback = callback;

      // Store the first run date once
      if ((long)PreferenceUtils.getPreference(MyApplication.getInstance(), "pref_first_run_date") <= 0) {
        // Reached when the stored value is zero or negative; writing the current time in
        // milliseconds sends later runs to the else branch.
        Log.d("LEVLOG", "InAppPurchaseHelper: Check first run date: CRE: Writing now into first run date...");
        PreferenceUtils.setPreference(MyApplication.getInstance(), "pref_first_run_date", CalendarUtils.now().getTimeInMillis());
      }
      else {
        Log.d("LEVLOG", "InAppPurchaseHelper: Check first run date: CRE: First run date already set");
      }
    }

    public Boolean purchase(Activity activity) {

      String productId = activity.getString(R.string.inAppPurchaseProId);
      Log.d("LEVLOG", "InAppPurchaseHelper: purchase: " + productId);

      // An owner gets the callback with false and a true return, so the return value alone does
      // not tell this apart from a launched purchase.
      if (purchased) {
        Log.d("LEVLOG", "InAppPurchaseHelper: --> already purchased");
        if (callback != null) {
          callback.onResult(false);
        }
        return true;
      }

      // Returns false without launching anything until onBillingInitialized has set the shared
      // ready flag.
      if (!isBillingReady()) {
        MyApplication.showMessage("InAppPurchaseHelper: Billing not initialized", "error");
        return false;
      }
      billing.purchase(activity, productId);
      return true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
      try {
        List<String> orders = billing.listOwnedProducts();

        // Each matching id fires the callback, so owning both ids calls it twice.
        for (String sku: orders) {
          Log.d("LEVLOG", "InAppPurchaseHelper: onPurchaseHistoryRestored: " + sku);

          if (sku.equals(MyApplication.getInstance().getString(R.string.inAppPurchaseProId))
              || sku.equals(MyApplication.getInstance().getString(R.string.inAppPurchaseRemoveAdBannerId))
          ) {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> purchaseCallback: " +sku);
            purchased = true;
            if (callback != null) {
              callback.onResult(false);
            }
          } else {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> Unknown product id: " +sku);
          }
        }
      } catch (Exception e) {
        // Failures while reading owned products are only printed; purchased keeps its previous
        // value.
        e.printStackTrace();
      }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent){
      // Results that arrive before checkPurchases has created billing are dropped.
      if (billing != null) {
          billing.handleActivityResult(requestCode, resultCode, intent);
      }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

      try {
        // Only errors with a throwable reach the application handler; a bare error code is only
        // logged.
        if (throwable != null) {
          Log.d("LEVLOG", "InAppPurchaseHelper: onBillingError: " + throwable.getLocalizedMessage());
          MyApplication.handleException(new Exception(throwable));
        }
        else {
          Log.d("LEVLOG", "InAppPurchaseHelper: onBillingError: " + i);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails details) {

        try {
          Log.d("LEVLOG", "InAppPurchaseHelper: onProductPurchased: " + s);

          if (s.equals(MyApplication.getInstance().getString(R.string.inAppPurchaseProId))
              || s.equals(MyApplication.getInstance().getString(R.string.inAppPurchaseRemoveAdBannerId))
          ) {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> purchaseCallback");
            purchased = true;
            if (callback != null) {
              // The callback gets true only here, for a purchase just completed; cache, history
              // and load paths pass false.
              callback.onResult(true);
            }
          } else {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> Unknown product id");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    public void onBillingInitialized() {
      try {
        Log.d("LEVLOG", "InAppPurchaseHelper: onBillingInitialized");

        // Set before loading owned purchases, so purchase works even if the load below returns
        // false or throws.
        billingReady = true;

        if (billing != null && billing.loadOwnedPurchasesFromGoogle()) {
          Log.d("LEVLOG", "InAppPurchaseHelper: loadOwnedPurchasesFromGoogle");

          if (billing.isPurchased(MyApplication.getInstance().getString(R.string.inAppPurchaseProId))
              || billing.isPurchased(MyApplication.getInstance().getString(R.string.inAppPurchaseRemoveAdBannerId))
          ) {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> purchaseCallback");
            purchased = true;
            if (callback != null) {
              callback.onResult(false);
            }
          } else {
            Log.d("LEVLOG", "InAppPurchaseHelper: --> Product id not purchased");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void checkPurchases() {
      Log.d("LEVLOG", "InAppPurchaseHelper: getInAppPurchases");

      // Skips creating a BillingProcessor when an earlier check already found the product.
      if (purchased) {
        Log.d("LEVLOG", "InAppPurchaseHelper: --> already purchased");

        if (callback != null) {
          callback.onResult(false);
        }
      }
      else {
        Log.d("LEVLOG", "InAppPurchaseHelper: Check first run date: CHECK: First run date is NOT today --> Real check if purchased");

        billing = new BillingProcessor(
              MyApplication.getInstance(),
              MyApplication.getInstance().getString(R.string.inAppPurchaseBase64PublicRSAKey),
              this
        );

        // Runs right after construction, so a miss here can still be settled later by
        // onBillingInitialized.
        if (
            billing.isPurchased(MyApplication.getInstance().getString(R.string.inAppPurchaseProId))
            || billing.isPurchased(MyApplication.getInstance().getString(R.string.inAppPurchaseRemoveAdBannerId))
        ) {
          Log.d("LEVLOG", "InAppPurchaseHelper: --> already purchased (directly loaded from cache)");
          purchased = true;
          if (callback != null) {
            callback.onResult(false);
          }
        }
      }
    }

    public final Boolean isBillingReady(){
      return billingReady;
    }
}
