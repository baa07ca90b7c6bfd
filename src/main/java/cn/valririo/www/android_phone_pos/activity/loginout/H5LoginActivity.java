/*
 * Runs the startup sequence behind the login screen once its window first gains focus. It restarts
 * services if needed and uploads logs, then either syncs the pending registered entities or goes
 * straight to the cashier check. The sync runs on a background thread and reports back through
 * ProgressEvent on the bus; at 100 the screen reloads in-memory data for each synced entity type,
 * clears the pending list and continues with the cashier check. That check needs an enabled
 * cashier, then requests user info, whose response arrives in onHttpRespond and leads to the entry
 * activity.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.cart.NetworkUtil;
import app.cart.SettingsStore;
import app.common.util.AppShutdown;
import app.common.util.ViewUtil;
import app.data.dao.CashierDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.HangDataStore;
import app.data.dao.PassProductDao;
import app.data.dao.PointExchangeAmountTable;
import app.data.dao.PromotionCouponDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import app.data.dao.RestaurantAreaDao;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FirstApiSync;
import app.upload.LogUploader;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncCustomPayMethod;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncLabelPrintingTemplate;
import cn.garravan.valririo.sync.entity.SyncPassProduct;
import cn.garravan.valririo.sync.entity.SyncPayMethodSwitch;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionCoupon;
import cn.garravan.valririo.sync.entity.SyncRestaurantArea;
import cn.garravan.valririo.sync.entity.SyncUserFixedPayMethod;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.vo.SdkUser;

import hardware.my_printer.PrinterHelper;

import java.util.HashMap;

public class H5LoginActivity extends BaseActivity {


  //是否是第一次启动
  private boolean firstLaunch;

  /**
   * Read at construction time so that enterMainApp knows whether it must clear the first-launch
   * flag.
   */
  public H5LoginActivity() {
    this.firstLaunch = SettingsStore.isFirstLaunch();
  }

  private void checkCashierAccount() {
    // Only cashiers with enable=1 count. If there are none, login stops with a toast and the
    // screen closes instead of requesting user info.
    if (ListUtils.isNotEmpty(CashierDao.getInstance().query(
        "enable=?",new String[]{"1"}))) {
      fetchUserInfo();
    } else {
      showToastText("该账号没有可用的收银员，请先到云端后台设置");
      finish();
    }
  }


  private void fetchUserInfo() {
    String url = ApiUrls.buildApiUrl("auth/user/get/info/");

    // 创建请求参数，并添加默认参数...
    HashMap paramsMap = new HashMap<>(ApiUrls.CachedValues);

    // The tag must be registered with addRequestTag, or onHttpRespond drops the response at its
    // requestTags filter; that handler rebuilds the same logTag + "getUser" string to recognise
    // it.
    String requestTag = logTag + "getUser";
    ApiRequest request = new ApiRequest<>(url, paramsMap, null, requestTag);
    ManagerApp.getRequestQueue().add(request);
    addRequestTag(requestTag);
  }

  /**
   * Reached only once RamState.user is set, from the fetch or from the saved copy. The screen then
   * starts whichever activity handles "<package>.entry", clearing the activities above it. If no
   * activity answers that action, the screen stays open with a toast.
   */
  private void enterMainApp() {
    dismissLoading();
    AppSettings.printerType = 1;
    AppSettings.priceDecimalPlaces = 3;
    if (firstLaunch) {
      SettingsStore.setFirstLaunch(false);
    }

    String action = DeviceUtil.getPackageName() + ".entry";
    if (DeviceUtil.isActivityAvailable(action)) {
      Intent intent = new Intent(action);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      showToastText("找不到activity");
    }
  }

  private void checkDataUpdate() {
    // A sync cannot run without an up-to-date network. A resumed screen shows the blocking dialog;
    // otherwise the app shows a toast and exits at once.
    if (!NetworkUtil.isUpToDate()) {
      if (isResumed()) {
        showNeedNetDialog();
      } else {
        showToastRes(R.string.net_error_warning);
        ManagerApp.exitApp();
      }
    } else {
      showLoadingRes(R.string.database_update);
      // The sync runs off the UI thread, and its outcome comes back only as ProgressEvent posts.
      new Thread(new Runnable() {
        @Override
        public void run() {
          FirstApiSync.startSync(RamState.account, DatabaseHelper.registeredEntities, true, null);
        }
      }).start();
    }
  }

  public WarningDialog2 showNeedNetDialog() {
    WarningDialog2 warningDialog = WarningDialog2.newInstanceByTitleMsgRes(
        R.string.warning, R.string.update_need_net);
    // Each of the three callbacks exits the app. Because the dialog is also non-cancelable with a
    // single button, it offers no path back into login.
    warningDialog.setListener(new BaseDialogFragment.DialogListener() {
      @Override
      public void onOpened() {
        ManagerApp.exitApp();
      }

      @Override
      public void onResult(Intent data) {
        ManagerApp.exitApp();
      }

      @Override
      public void onCancelled() {
        ManagerApp.exitApp();
      }
    });
    warningDialog.setCancelable(false);
    warningDialog.setSingleButtonMode(true);
    warningDialog.show(this);
    return warningDialog;
  }

  @Override
  protected boolean onFirstFocus() {
    if (SystemService.getInstance() == null) {
      ManagerApp.getInstance().resumeServices();
    }
    LogUploader.uploadLogs();
    // A non-empty registered entity list means a sync is pending. In that case the cashier check
    // is deferred until onProgress reports 100.
    if (ListUtils.isNotEmpty(DatabaseHelper.registeredEntities) ) {
      checkDataUpdate();
    } else {
      checkCashierAccount();
    }
    return super.onFirstFocus();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      ViewUtil.setFullScreen(this);
    } else {
      ViewUtil.setStatusBarColor(this, ViewUtil.getColor2(R.color.white));
    }
    setContentView(R.layout.activity_h5_login);
    ButterKnife.bind(this);
    registerBus();
    ManagerApp.initHelper.init();
  }

  @Subscribe
  public void onHttpRespond(ApiRespondData resp) {
    String tag = resp.getTag();
    // Responses carrying tags this screen never registered belong to other requests and are
    // ignored.
    if (!requestTags.contains(tag)) {
      return;
    } else if (tag.equals(logTag + "getUser")) {
      if (resp.isSuccess()) {
        RamState.user = JsonHelper.getGson().fromJson(resp.getRaw(), SdkUser.class);
        SettingsStore.saveUser(RamState.user);
        enterMainApp();
      } else {
        // On failure the code falls back to the user saved by an earlier successful fetch. If
        // there is none, the screen closes showing the server's error messages.
        RamState.user = SettingsStore.loadUser();
        if (RamState.user == null) {
          dismissLoading();
          showToastText(resp.getAllErrorMessage());
          finish();
        } else {
          enterMainApp();
        }
      }
      // Runs after both branches, even when the screen is already finishing.
      RamState.updateMacauFlag();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back shuts the app down and finishes with RESULT_CANCELED, yet the key event is still passed
    // on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AppShutdown.shutdown();
      setResult(RESULT_CANCELED);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Subscribe
  public void onProgress(final ProgressEvent event) {
    Logger.printChunked("XXXXXX progress = " + event.getProgress());
    // Handling is moved to the UI thread because it dismisses the loading view and shows toasts.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only 100 (done) and -1 (failed) are acted on; any other progress value is just logged.
        if (event.getProgress() == 100) {
          dismissLoading();
          showToastRes(R.string.database_update_success);
          // After a successful sync, the database version is recorded as 58, the last sync time is
          // reset to 0 and the sync date is set to today.
          DatabaseHelper.setDatabaseVersion(58);
          SettingsStore.setLastSyncTime(0L);
          SettingsStore.setSyncDate(DeviceUtil.getCurrentDate());
          // Each in-memory cache is reloaded only when its entity type was part of this sync;
          // caches for other types keep their current contents.
          if (DatabaseHelper.registeredEntities.contains(SyncProductAttributePackage.class)) {
            RamState.productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
          }
          if (DatabaseHelper.registeredEntities.contains(SyncUserFixedPayMethod.class)
              || DatabaseHelper.registeredEntities.contains(SyncCustomPayMethod.class)
              || DatabaseHelper.registeredEntities.contains(SyncPayMethodSwitch.class)) {
            RamState.reloadPayMethods();
          }
          if (DatabaseHelper.registeredEntities.contains(SyncUserOption.class)) {
            AppSettings.loadPrinterTemplates();
            RamState.applyRoundingOption(RamState.userOption);
          }
          if (DatabaseHelper.registeredEntities.contains(SyncLabelPrintingTemplate.class)) { // 标签打印
            AppSettings.loadLabelTemplates();
          }

          if (DatabaseHelper.registeredEntities.contains(SyncPromotionCoupon.class)) { // 抵用券
            RamState.promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
          }

          if (DatabaseHelper.registeredEntities.contains(SyncPassProduct.class)) {
            RamState.productSets = PassProductDao.getInstance().queryAll();
          }

          if (DatabaseHelper.registeredEntities.contains(SyncCustomerPointExchangeAmount.class)) { // 积分兑换
            RamState.pointExchangeAmounts = PointExchangeAmountTable.getInstance().queryAmounts(null, null);
          }

          if (DatabaseHelper.registeredEntities.contains(SyncRestaurantArea.class)) { // 区域台位
            // Loads areas whose type is null or 0. If any exist, the stored hang data is cleared.
            RamState.restaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
            if (RamState.restaurantAreas.size() > 0) {
              HangDataStore.getInstance().clear();
            }
          }

          // Emptying the list marks the sync as done before control moves to the cashier check.
          DatabaseHelper.registeredEntities.clear();
          checkCashierAccount();
        } else if (event.getProgress() == -1) {
          showToastRes(R.string.database_update_fail);
          ManagerApp.exitApp();
        }
      }
    });
  }

  @Subscribe
  public void onServiceInitedOK(InitEvent event) {
    Logger.printChunked("onServiceInitedOK");
    // Type 0 connects the printer and type 3 with status 0 resumes services. Type 1 reads the
    // status without acting on it, and other types are ignored.
    int type = event.getType();
    if (type == 0) {
      PrinterHelper.connect();
    } else if (type == 1) {
      event.getStatus();
    } else if (type == 3 && event.getStatus() == 0) {
      ManagerApp.getInstance().resumeServices();
    }

  }

}
