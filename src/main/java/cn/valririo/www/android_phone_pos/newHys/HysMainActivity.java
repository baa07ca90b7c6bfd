/*
 * Runs the main selling screen: a category list feeds a product grid, or a check list in sale mode
 * 3, and taps, scans and typed barcodes add items to the shared cart in RamState.sessionData.
 * Three mode handlers (sell, exit, check) decide what entering, leaving, adding and confirming do,
 * and most switches ask the old mode's leave before entering the next. Cart changes come back as
 * Otto bus events that rebuild totals, coupons and the order list, while checkout and payment run
 * as a chain of child activities answered in onActivityResult. Idle timers, ad downloads and paged
 * stock pulls run through posted runnables, worker threads and tagged HTTP responses.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CompressConfig;
import app.cart.SettingsStore;
import app.checkout.sale.SellingManager;
import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ViewUtil;
import app.customer.CashierHandover;
import app.customer.CustomerHelper;
import app.customer.StockTakingApi;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.CheckHistoryDao;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductStockDao;
import app.data.dao.PromotionComboDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.net.ThreadPools;
import app.util.DeviceUtil;
import app.util.FileUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.PrefUtils;
import app.util.ProductFactory;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.android_phone_pos.activity.checkout.ExtPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuItemListener;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.ComboGroupAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysCategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysMainOrderListAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysSubCategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductListAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.CouponUseDialog;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HysThemeColorNotifyEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.sync.SyncState;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.wxfacepay.WxApiHelper;

import com.android.volley.toolbox.NetworkImageView;

import hardware.my_printer.PrinterHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * All state lives in fields shared by the UI thread, posted runnables, worker threads and bus
 * subscribers, and most cart data sits in RamState.sessionData rather than in the activity.
 */
public class HysMainActivity extends BaseActivity {
    /**
     * Created only when the category with uid -998 is selected, so it stays null until then and
     * refreshHandler checks it before notifying.
     */
    private ComboGroupAdapter comboAdapter;
    /**
     * Rebuilt on every category or subcategory selection outside sale mode 3; it is null until the
     * first such selection, which is why resetOrder and refreshHandler test it.
     */
    private ProductListAdapter productAdapter;
    /**
     * Used only in sale mode 3 for the check list; CheckModeHandler.leave sets it back to null and
     * onCaculateEvent checks it.
     */
    private CheckProductAdapter checkProductAdapter;
    /**
     * Replaced by refreshCategories and by each check mode enter or leave; refreshCategories can
     * attach one instance to both category lists.
     */
    private HysCategoryAdapter categoryAdapter;
    /**
     * Set by selectCategory; onProductClick compares it by reference with the first category
     * option, and the product listener and removeFromCart read its uid, so a category must be
     * selected before any product tap.
     */
    private SdkCategoryOption selectedCategory;
    /**
     * Built once in initListeners and handed to the product, combo and order list adapters, which
     * report taps, long presses and images back through it.
     */
    private MenuItemListener productListener;
    private HysMainOrderListAdapter orderListAdapter;

    /**
     * Root layout that holds the temporary flying image; its window position is the origin for the
     * fly animation's coordinates.
     */
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    /**
     * 标题栏
     */
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    /**
     * Its text and its role in onClick change with the mode: it confirms the count in check mode
     * and clears the order otherwise.
     */
    @Bind(R.id.right_tv)
    TextView rightTv;

    /**
     * Used also as the Handler target for the idle timeout runnables, so removeCallbacks on it
     * cancels a pending check.
     */
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;

    /**
     * 分类
     */
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    /**
     * Category list used outside check mode; its click listener shows subcategories and loads
     * products.
     */
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    @Bind(R.id.my_order_ll)
    LinearLayout myOrderLl;

    /**
     * 分类
     */
    @Bind(R.id.hys_ctg_ll)
    LinearLayout hysCtgLl;
    /**
     * Category list used in check mode; CheckModeHandler.enter attaches the adapter to it.
     */
    @Bind(R.id.hys_ctg_ls)
    ListView hysCtgLs;


    /**
     * 操作
     */
    @Bind(R.id.hys_opera_ll)
    LinearLayout hysOperaLl;

    /**
     * 产品
     */
    @Bind(R.id.product_gv)
    GridView productGv;
    /**
     * Check mode product list; row taps reach onProductClick with no images, so no fly animation
     * plays.
     */
    @Bind(R.id.hys_product_ls)
    ListView hysProductLs;
    /**
     * Shows the "parent > child" path after a subcategory is chosen and is hidden again when a
     * category without subcategories is clicked.
     */
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.hys_product_ls_header_tv)
    TextView hysProductLsHeaderTv;


    /**
     * 结账区域
     */
    @Bind(R.id.my_orderitem_ll)
    LinearLayout myOrderItemLl;
    /**
     * Shows the cart total; refreshHandler sets it from totalDiscount and resetOrder sets it to
     * zero.
     */
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.ll_original_price)
    LinearLayout llOriginalPrice;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.ll_discount)
    LinearLayout llDiscount;
    @Bind(R.id.ll_discount_btn)
    LinearLayout llDiscountBtn;
    /**
     * 客户信息
     */
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @Bind(R.id.customer_login_tv)
    TextView customerLoginTv;
    @Bind(R.id.customer_avatar)
    NetworkImageView customerAvatar;
    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.customer_balance_tv)
    TextView customerBalanceTv;

    /**
     * 搜索
     */
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    /**
     * Target of the fly animation; its window position gives the curve's end point.
     */
    @Bind(R.id.car_iv)
    ImageView carIv;
    /**
     * Two-column order list; resetOrder detaches its adapter and refreshHandler attaches a new
     * one.
     */
    @Bind(R.id.order_list_rv)
    RecyclerView orderListRv;

    private ExitModeHandler exitMode;
    private SellModeHandler sellMode;
    private CheckModeHandler checkMode;
    private HysCartHelper cartHelper;
    /**
     * Holds the latest subcategory popup so its row clicks and refreshCategories can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Taps that come within 30 ms of the last accepted tap are dropped by onProductClick.
     */
    private long lastClickTime = 0;  // 记录上次点击的时间，防止过快点击
    /**
     * Points to one of the three handlers; every add, confirm and mode switch goes through it.
     */
    private MainMode currentMode;

    /**
     * Two-column vertical grid for the order list; refreshHandler reads its first visible position
     * and scrolls it to the last group.
     */
    GridLayoutManager layoutManager;
    /**
     * Parsed scale barcode kept, with its open cursor, while the product chooser is open; the
     * request 8 result uses it and then closes the cursor and clears it.
     */
    private ScaleBarcodeParser.ParsedBarcode scanResult;

    /**
     * Copy of RamState.products for the selected category; adapter positions index into this list,
     * so it must be rebuilt together with the adapter.
     */
    public ArrayList<Product> products;

    /**
     * Top pixel offset of the first visible order card, taken just before the order adapter is
     * replaced.
     */
    private int listTopOffset;

    ProductDao productDb = ProductDao.getInstance();
    /**
     * Path of the most recent fly animation; the update listener reads this field on every frame.
     */
    private PathMeasure pathMeasure;
    /**
     * Reused buffer for the x and y position filled by getPosTan on each frame.
     */
    private float[] flyPosition = new float[2];

    /**
     * 无操作超时时长（毫秒），0 表示不超时
     */
    private int exitTimeout = 0;

    /**
     * Time of the last user touch or key; the idle timeout and the delayed category refresh both
     * measure from it.
     */
    private long lastActivityTime;

    //包含待下载的文件列表
    List<BaseDownloadTask> adTasks = new ArrayList<>();

    /**
     * Animates a copy of the end image from near the start image to the cart icon along a
     * quadratic curve, shrinking it to nothing over 600 ms, then removes the copy. It returns
     * without animating when either view or the end view's drawable is null, which is always the
     * case for list taps that pass null images.
     */
    private void flyToCart(final ImageView rightAddStartIv, final ImageView rightAddEndIv) {
        if (rightAddStartIv == null || rightAddEndIv == null) {
            return;
        }
        Drawable drawable = rightAddEndIv.getDrawable();
        if (drawable == null) {
            return;
        }

        //第一步，复制一张和商品图片同样的图片。

        final ImageView flyingIv = new ImageView(this);
        // newDrawable plus mutate gives the copy its own drawable, so scaling and moving it leaves
        // the product image untouched.
        Drawable.ConstantState constantState = drawable.getConstantState();

        flyingIv.setImageDrawable(constantState.newDrawable().mutate());

        //设置大小
        int width = rightAddEndIv.getWidth();
        int height = rightAddEndIv.getHeight();

        //添加图片到布局中
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, height);
        // The copy is added at the layout's origin with the end view's size; its translation alone
        // places it along the curve.
        rlMain.addView(flyingIv, lp);

        //第二步，计算商品、购物车的位置坐标。
        //获取起始元素位置（商品图片）
        //起始点、结束点的坐标

        int[] rlMainLoc = new int[2];
        // Both end points are converted to coordinates relative to rlMain by subtracting rlMain's
        // window position, since the translations are measured from rlMain's origin.
        rlMain.getLocationInWindow(rlMainLoc);

        int[] startLoc = new int[2];
        rightAddStartIv.getLocationInWindow(startLoc);
        // The start is shifted up and left by one start-view size; for example a start view of 40
        // by 40 at window (500, 300) with rlMain at (0, 100) gives startX 460 and startY 160.
        final float startX = startLoc[0] - rlMainLoc[0] - rightAddStartIv.getWidth();
        final float startY = startLoc[1] - rlMainLoc[1] - rightAddStartIv.getHeight();

        int[] endLoc = new int[2];
        carIv.getLocationInWindow(endLoc);

        // The end sits half an image width left and a third of its height above the cart; a 60 by
        // 90 image, cart at (900, 1000) and rlMain at (0, 100) give toX 870 and toY 870.
        final float toX = endLoc[0] - rlMainLoc[0] - rightAddEndIv.getWidth() / 2;
        final float toY = endLoc[1] - rlMainLoc[1] - rightAddEndIv.getHeight() / 3;

        //使用贝塞尔曲线快速生成商品动画

        //1）创建贝济埃路径
        Path path = new Path();

        path.moveTo(startX, startY);
        // The control point lies halfway across at the start height, so the image leaves sideways
        // and then bends toward the cart.
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        pathMeasure = new PathMeasure(path, false);

        //第四步，为商品图片添加动画效果，移动，然后隐藏商品图片，完成动画效果。
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(flyingIv, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(flyingIv, "scaleY", 1f, 0f);
        // Values run from 0 to the curve length, and each one is a distance along the path turned
        // into a position in the update listener.
        final ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());

        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // Scale and movement share the set's 600 ms duration and accelerating interpolator, so the
        // image reaches size zero as it arrives.
        animatorSet.play(scaleX).with(scaleY).with(pathAnimator);
        animatorSet.start();

        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, flyPosition, null);
                flyingIv.setTranslationX(flyPosition[0]);
                flyingIv.setTranslationY(flyPosition[1]);
            }
        });
        pathAnimator.start();
        pathAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the copy at the end keeps repeated taps from piling views up in rlMain.
                rlMain.removeView(flyingIv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Called after the cart confirm and pay success screens: it redeems only the first attached
     * coupon, clears the coupon list and customer, then resets the order; the redeem response
     * arrives later in onHttpRespond.
     */
    private void consumeCoupon() {
        //有优惠券时核销第一张，并清除优惠券和客户
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.promotionCoupons)) {
            CustomerPromotionCoupon coupon = RamState.sessionData.saleData.promotionCoupons.get(0);
            useCoupon(coupon);
            // Both are cleared right after the request is sent, so the next order starts without a
            // customer or coupons whether or not redemption succeeds.
            RamState.sessionData.saleData.promotionCoupons = null;
            RamState.sessionData.saleData.customer = null;
        }
        // Runs whether or not a coupon was attached.
        resetOrder();
    }

    /**
     * Polls idle time on the UI thread through operaLl; delayMs is the delay in ms. When idle
     * time exceeds exitTimeout minus 500 ms the screen saver opens. Otherwise it re-arms for the
     * time still left, e.g. exitTimeout 30000 and 12000 ms idle rechecks in 18000 ms. The loop
     * stops while the activity is not resumed; onResume starts it again.
     */
    private void scheduleTimeoutExit(int delayMs) {
        // Cancelling the earlier runnable first keeps a single timeout loop, even when onResume
        // calls this again.
        operaLl.removeCallbacks(timeoutExitTask);
        timeoutExitTask = new Runnable() {
            @Override
            public void run() {
                // Once the activity is not resumed the runnable ends without re-posting, so the
                // loop stops until onResume restarts it.
                if (resumed) {
                    long now = System.currentTimeMillis();
                    if (now - lastActivityTime > exitTimeout - 500) {
                        // With exitTimeout 0 the idle test above is always true, so this check
                        // both skips the screen saver and ends the loop.
                        if (exitTimeout != 0) {
                            HysPayNavigator.openScreenSaver(HysMainActivity.this);
                        }
                    } else {
                        int remaining = (int) (exitTimeout - (now - lastActivityTime));
                        scheduleTimeoutExit(remaining);
                    }
                }
            }
        };
        operaLl.postDelayed(timeoutExitTask, delayMs);
    }

    /**
     * The current timeout runnable, kept so the next schedule can remove it from operaLl.
     */
    private Runnable timeoutExitTask;

    /**
     * Delays a category refresh until 20 seconds pass without interaction, rechecking for the time
     * left; for example 8000 ms idle posts a recheck after 12000 ms. Each call posts a new
     * runnable, and it ends without refreshing when the activity is not resumed.
     */
    private void scheduleIdleRefresh(int delayMs) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    long now = System.currentTimeMillis();
                    // The 19500 ms threshold leaves 500 ms slack against the 20000 ms target, so a
                    // check posted for the exact remainder still fires the refresh.
                    if (now - lastActivityTime > 19500) {
                        refreshCategories();
                    } else {
                        int remaining = (int) (20000 - (now - lastActivityTime));
                        scheduleIdleRefresh(remaining);
                    }
                }
            }
        }, delayMs);
    }

    /**
     * Clicks the first usable row of the check mode category list; when the first option has uid
     * -998 it clicks row 1 instead, because that list's listener refuses row 0 in sale mode 3.
     * With only that one option nothing is clicked.
     */
    private void selectFirstCategory() {
        if (RamState.categoryOptions.size() > 0) {
            // -998 为套餐分类，跳过它选中下一个分类
            if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                if (categoryAdapter.getCount() > 1) {
                    hysCtgLs.performItemClick(null, 1, 0);
                }
            } else {
                hysCtgLs.performItemClick(null, 0, 0);
            }
        }
    }

    /**
     * On the first window focus it clicks the first category or, with an empty category adapter,
     * shows a single-button warning; it then hides the order panel and starts the ad download on
     * the CPU pool because that does file and network work.
     */
    @Override
    protected boolean onFirstFocus() {
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            final WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.product_empty_hint);
            warningDialog.setSingleButtonMode(true);
            warningDialog.show(this);
        }

        setOrderVisible(false);
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                downloadAds();
            }
        });
        return super.onFirstFocus();
    }

    /**
     * GONE rather than INVISIBLE, so the order panel takes no space while the cart is empty.
     */
    private void setOrderVisible(boolean visible) {
        myOrderLl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 二级列表点击处理
     */
    private void selectSubCategory(SdkCategoryOption subCategory) {

        if (subCategory.getCategoryUid() == 0) {
            SdkCategoryOption sdkCategoryOption = RamState.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
        } else {
            RamState.sessionData.loadCategoryProducts(subCategory, RamState.sessionData.saleMode);
            // A fresh list is taken so later loads into RamState.products do not shift the
            // positions the new adapter reports.
            products = new ArrayList<Product>(RamState.products);
            if (RamState.sessionData.saleMode != 3) {
                productAdapter = new ProductListAdapter(HysMainActivity.this, products, productListener);
                productGv.setAdapter(productAdapter);
            } else {
                checkProductAdapter = new CheckProductAdapter(HysMainActivity.this, products);
                hysProductLs.setAdapter(checkProductAdapter);
            }
        }
    }

    private ProductStockDao stockDb = ProductStockDao.getInstance();

    /**
     * 错误确认框
     */
    private void handleApiError(ApiRespondData respondData) {
        if (respondData.getVolleyError() == null) {
            showToastText(respondData.getAllErrorMessage());
        } else {
            if (resumed) {
                NetworkErrorHandler.newInstance().show(HysMainActivity.this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        }
    }

    //套餐分类下显示的套餐组
    private List<SdkPromotionComboGroup> comboGroups = new ArrayList<>();

    /**
     * Shows a subcategory list beside the tapped category row, at most four rows tall, centred on
     * the row but pushed below the status bar or above the navigation bar, with the arrow moved so
     * it still points at the row. Choosing a row closes the popup, sets the header to "parent >
     * child" and loads that child's products.
     */
    private void showSubCategoryPopup(View rootView, final int categoryIndex, final List<SdkCategoryOption> subcategories) {

        Logger.printChunked("showSubcategoryPop rootView = " + rootView);
        // Programmatic clicks pass a null view through performItemClick, so they never open the
        // popup.
        if (rootView == null) {
            return;
        }

        /**
         * 获取根布局的位置
         */
        int[] rootViewXY = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        Logger.printChunked("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.hys_pop_subcategory, null, false);

        // Measuring with unspecified specs gives the arrow a measured height before the popup is
        // laid out, which the offsets below need.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ImageView arrowIv = contentView.findViewById(R.id.arrow_iv);

        ListView subcategoryLv = contentView.findViewById(R.id.subcategory_lv);
        subcategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                // Both names fall back from the display name to the category's own name when the
                // display name is empty.
                SdkCategoryOption parentCategory = RamState.categoryOptions.get(categoryIndex);
                String first = parentCategory.geteShopDisplayName();
                if (StringUtil.isEmpty(first)) {
                    first = parentCategory.getSdkCategory().getName();
                }

                final SdkCategoryOption subCategory = subcategories.get(position);
                String second = subCategory.geteShopDisplayName();
                if (StringUtil.isEmpty(second)) {
                    second = subCategory.getSdkCategory().getName();
                }


                // Sale mode 3 writes the header above the check list; other modes write it above
                // the product grid.
                if (RamState.sessionData.saleMode == 3) {
                    hysProductLsHeaderTv.setText(first + " > " + second);
                    hysProductLsHeaderTv.setVisibility(View.VISIBLE);
                } else {
                    productLsHeaderTv.setText(first + " > " + second);
                    productLsHeaderTv.setVisibility(View.VISIBLE);
                }

                // The listener already runs on the UI thread, so runOnUiThread runs this at once
                // and products load before the click handler returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectSubCategory(subCategory);
                    }
                });

            }
        });

        HysSubCategoryAdapter subcategoryAdapter = new HysSubCategoryAdapter(this, subcategories);
        subcategoryLv.setAdapter(subcategoryAdapter);


        // Height is rows times the row height plus one pixel, capped at four rows; with a 60 px
        // row and six subcategories it is 61 × 4 = 244, and the 1.5 added before truncation makes
        // the window 245 px.
        double popHeight = 0;
        if (subcategories.size() > 4) {
            popHeight = (ViewUtil.getDimenPixelSize(R.dimen.main_ctg_mini_height) + 1) * 4;
        } else {
            popHeight = (ViewUtil.getDimenPixelSize(R.dimen.main_ctg_mini_height) + 1) * subcategories.size();
        }

        int popupWindowHeight = (int) (popHeight + 1.5);


        Logger.printChunked("popupWindowHeight = " + popupWindowHeight);

        // showAsDropDown places the popup below the row, so moving it up by half the row height
        // and half its own height centres it on the row; a 80 px row and 245 px popup give -40 -
        // 122 = -162.
        int popupWindowYOffset = -rootView.getHeight() / 2 - popupWindowHeight / 2;

        // rowCenterY is the row's vertical centre on screen. popupTopY is where the popup's top
        // would land.
        int rowCenterY = rootViewXY[1] + rootView.getHeight() / 2;
        int statusHeight = DeviceUtil.getStatusBarHeight(this);
        int popupTopY = rowCenterY - popupWindowHeight / 2;


        //防止弹出的窗口挤在状态栏
        if (popupTopY < statusHeight) {
            // Moves the popup down until its top meets the status bar: with rowCenterY 100, height
            // 245 and a 50 px status bar, popupTopY is -22 and the offset grows by 122 - 100 + 50
            // = 72, putting the top at 50.
            popupWindowYOffset += popupWindowHeight / 2 - rowCenterY + statusHeight;
        }

        int bottomHeight = DeviceUtil.getNavigationBarHeight(HysMainActivity.this);
        int screenHeight = DeviceUtil.getScreenSize(this).y;

        //小箭头位置
        int arrowTopMargin = popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;

        //箭头偏移
        if (popupTopY < statusHeight) {
            // The arrow moves up by the same amount the popup moved down, 72 px in the example
            // above, so it stays level with the row.
            arrowTopMargin -= statusHeight - popupTopY;
        }
        //包含状态栏不包含底栏
        if (rowCenterY + popupWindowHeight / 2 > screenHeight - bottomHeight) {
            // Moves the popup up by the overflow past the navigation bar: with screen 1920, bar
            // 100, rowCenterY 1800 and height 245, the bottom would be 1922, so it rises by 102.
            popupWindowYOffset -= rowCenterY + popupWindowHeight / 2 - (screenHeight - bottomHeight);

            if (rowCenterY + arrowIv.getMeasuredHeight() / 2 > screenHeight - bottomHeight) {
                // When even the arrow's centre would sit past the bar the arrow goes to the
                // popup's bottom, at height minus arrow height.
                arrowTopMargin += popupWindowHeight / 2 - arrowIv.getMeasuredHeight() / 2;
            } else {
                // Otherwise the arrow moves down by the popup's shift; with a 20 px arrow the
                // margin becomes 112 + 102 = 214, and the popup top at 1576 puts the arrow's
                // centre at 1800, the row centre.
                arrowTopMargin += popupWindowHeight / 2 - (screenHeight - bottomHeight - rowCenterY);
            }

            Logger.printChunked("arrowTopMargin = " + arrowTopMargin);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        lp.topMargin = arrowTopMargin;
        arrowIv.setLayoutParams(lp);

        popupWindow = new PopupWindow(contentView,
                RadioGroup.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtil.getColor(R.color.transparent)));
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // A non-focusable popup leaves key focus with the window behind it, so the barcode field's
        // key listener still receives scanner input while it is open.
        popupWindow.setFocusable(false);
        popupWindow.showAsDropDown(rootView, ViewUtil.getDimenPixelSize(R.dimen.hys_pop_margin_left), popupWindowYOffset);
    }

    /**
     * Runs on the CPU pool and brings local ad files in line with RamState.secondScreenAds:
     * enabled ads with rangeType 1 that are missing locally are queued, files of other ads are
     * deleted, and when anything is queued, local images no matching cloud ad names are deleted
     * too. The queue then downloads in parallel with one automatic retry, posting RefreshEvent
     * type 29 when it starts and after each finished file.
     */
    private void downloadAds() {
        if (adTasks != null) {
            adTasks.clear();
        }
        for (SyncSecondScreenAD ad : RamState.secondScreenAds) {
            String imagePath;
            final String filePath = ad.getFileUrl();
            // adType 0 files go to the image folder and every other type goes to the video folder.
            if (ad.getAdType() == 0) {
                imagePath = CompressConfig.adImageDir + StringUtil.getLocalFileName(filePath);
            } else {
                imagePath = CompressConfig.adVideoDir + StringUtil.getLocalFileName(filePath);
            }

            String downloadUrl = ApiUrls.getStoreImageUrl() + filePath;
            Logger.printChunked("startADDownload...url = " + downloadUrl);
            Logger.printChunked("startADDownload...path = " + imagePath);

            File imageFile = new File(imagePath);
            if (ad.getEnabled() == 1 && ad.getRangeType() == 1) {
                // A directory at the target path counts as missing, so the download is queued.
                if (!imageFile.exists() || imageFile.isDirectory()) {
                    BaseDownloadTask adTask = FileDownloader.getImpl().create(downloadUrl);
                    adTask.setPath(imagePath);
                    adTask.setTag(ad.getUid());
                    adTasks.add(adTask);
                }
            } else {
                //删除失效的广告文件
                if (imageFile.exists() && imageFile.isFile()) {
                    // Only paths containing adPathMark are deleted, so files outside the ad
                    // folders are left alone.
                    if (imageFile.getPath() != null && imageFile.getPath().contains(StringUtil.adPathMark)) {
                        imageFile.delete();
                    }
                }
            }
        }

        // The pruning pass and the download only run when at least one file was queued.
        if (ListUtils.isNotEmpty(adTasks)) {
            FileDownloadListener downloadListener = new FileDownloadListener() {
                @Override
                protected void blockComplete(BaseDownloadTask task) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    Logger.printChunked("queueTarget completed = " + task);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(29);
                    BusProvider.getInstance().post(refreshEvent);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    Logger.printChunked("queueTarget error = " + e);

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Logger.printChunked("queueTarget paused = " + task);

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Logger.printChunked("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);

                }

                @Override
                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                    Logger.printChunked("queueTarget retry = " + retryingTimes);
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    Logger.printChunked("queueTarget warn = " + task);

                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean fromBreakpoint,
                                         int soFarBytes, int totalBytes) {
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

            };

            //批量下载
            FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);

            File imageFolder = new File(CompressConfig.adImageDir);
            if (imageFolder.exists() && imageFolder.isDirectory()) {
                for (File imageFile : imageFolder.listFiles()) {
                    if (imageFile.isFile()) {
                        if (FileUtil.isImage(imageFile)) {
                            String imagePath = imageFile.getAbsolutePath();
                            Logger.printChunked("startADDownload...本地存在的图片=" + imagePath);
                            boolean listedInCloud = false;
                            for (SyncSecondScreenAD ad : RamState.secondScreenAds) {
                                String urlPath = StringUtil.getFileNameFromUrl(ad.getFileUrl());
                                if (ad.getAdType() == 0 && ad.getRangeType() == 1) {
                                    //本地的是否在云端中存在
                                    Logger.printChunked("startADDownload...云端存在的图片路径=" + urlPath);
                                    // A local image is kept when its path contains the file name
                                    // of any cloud ad of type 0 with rangeType 1.
                                    if (imagePath.contains(urlPath)) {
                                        listedInCloud = true;
                                        break;
                                    }
                                }
                            }
                            //删除失效的广告文件
                            if (!listedInCloud) {
                                if (imageFile.getPath() != null && imageFile.getPath().contains(StringUtil.adPathMark)) {
                                    Logger.printChunked("startADDownload...云端不存在的图片路径=" + imagePath);
                                    imageFile.delete();
                                }
                            }
                        }
                    }
                }
            }

            // With progress callbacks turned off, the progress logger below is not invoked.
            queueSet.disableCallbackProgressTimes();
            queueSet.setAutoRetryTimes(1);
            Logger.printChunked("start download ads");
            // FileDownloader is set up with this context right before the queue is started.
            FileDownloader.setup(this);
            queueSet.downloadTogether(adTasks);
            queueSet.start();
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(29);
            // Posted right after the queue starts, so the ad screen reloads the files already on
            // disk without waiting for downloads.
            BusProvider.getInstance().post(refreshEvent);
        }
    }

    /**
     * Only uid -999 does anything: it drops the product_check and checkHistory tables and clears
     * the in-memory counter and history, and any other uid leaves local data alone.
     */
    private void clearLocalData(long categoryUid) {
        CategoryCheckCounter categoryCheckCounter = CategoryCheckCounter.getInstance();

        if (categoryUid == -999L) {
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product_check");
            //清空历史记录
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            categoryCheckCounter.clear();
            CheckHistoryDao.getInstance().clear();
        }
    }

    /**
     * Empties the cart and resets the checkout area: the cancel button is hidden, the total shows
     * zero, the order panel is hidden, badges are redrawn, the order list loses its adapter and
     * the customer area shows the login prompt again.
     */
    private void resetOrder() {
        rightTv.setVisibility(View.INVISIBLE);
        RamState.sessionData.clearSelling(true);
        qtyAmountTv.setText(AppConstants.currencySymbol + "0.00");
        setOrderVisible(false);
        categoryAdapter.notifyDataSetChanged();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        orderListRv.setAdapter(null);
        refreshCustomerInfo();
    }

    /**
     * Handles a product tap from the grid, with images, or from the check list, without them. In
     * the combo category it opens the combo flow; in sale mode 3 it opens the count dialog;
     * otherwise it searches the barcode, opening a chooser for several matches, adding one item
     * for exactly one and doing nothing for none.
     */
    private void onProductClick(final int position, ImageView rightAddStartIv, ImageView rightAddEndIv) {
        final long clickTime = System.currentTimeMillis();
        final long intervalTime = clickTime - lastClickTime;
        if (intervalTime < 30) {
            return;
        }
        lastClickTime = clickTime;
        // The combo category is the first option when present, so the selected option is compared
        // by reference with it.
        if (selectedCategory == RamState.categoryOptions.get(0) && ListUtils.isNotEmpty(comboGroups)) {
            onComboItemClick(position);
        } else {
            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();


            if (RamState.sessionData.saleMode == 3) {
                Intent intent = new Intent(HysMainActivity.this, PopProductCheckActivity.class);
                Product checkProduct = new Product(sdkProduct, null);
                // A product already counted is reused, so the count dialog starts from its
                // existing quantity; otherwise a product with a null quantity is sent.
                for (Product counted : RamState.sessionData.funProducts) {
                    if (counted.getSdkProduct().equals(sdkProduct)) {
                        checkProduct = counted;
                        break;
                    }
                }
                intent.putExtra("product", checkProduct);
                ActivityNavigator.startIntentRequest22(HysMainActivity.this, intent);
            } else {
                final String preBarcode = sdkProduct.getFirstPartBarcode();
                Product cartProduct = new Product(sdkProduct, BigDecimal.ONE);
                cartProduct.setShowBarcode(preBarcode);

                int searchType;
                Cursor cursor;


                // Search type 5 uses attribute5 when it is set, type 4 a barcode prefix without a
                // hyphen, and type 1 a prefix with one; the chosen type is also passed to the
                // chooser.
                if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                    searchType = 5;
                    cursor = productDb.searchByBarcode(sdkProduct.getAttribute5(), 5, RamState.sessionData.saleMode);
                } else if (!preBarcode.contains("-")) {
                    searchType = 4;
                    cursor = productDb.searchByBarcode(preBarcode, searchType, RamState.sessionData.saleMode);
                } else {
                    searchType = 1;
                    cursor = productDb.searchByBarcode(preBarcode, searchType, RamState.sessionData.saleMode);
                }

                if (cursor != null) {
                    if (cursor.getCount() > 1) {
                        Intent intent = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                        intent.putExtra("preBarcode", preBarcode);
                        intent.putExtra("attribute5", sdkProduct.getAttribute5());
                        intent.putExtra("searchType", searchType);
                        ActivityNavigator.launchProductSelectIfAllowed(HysMainActivity.this, intent);
                    } else if (cursor.getCount() == 1) {
                        currentMode.addProduct(cartProduct);
                        // Items that need an extra selection do not fly now; their images are
                        // stored instead and the request 2006 result flies them once a choice
                        // comes back.
                        if (!product.tagHas2Select()) {
                            if (RamState.sessionData.canSell(cartProduct)) {
                                flyToCart(rightAddStartIv, rightAddEndIv);
                            }
                        }

                        if (product.tagHas2Select()) {
                            this.pendingSourceImage = rightAddStartIv;
                            this.pendingFlyImage = rightAddEndIv;
                        }
                    }
                    // The cursor is closed after every count, including zero, when no item is
                    // added.
                    cursor.close();
                }
            }
        }

    }

    /**
     * Removes one unit for a long press. In the combo category it deletes the first cart group
     * with no main product whose groupUid equals the group's rule uid; otherwise it lowers the
     * quantity of one matching cart line, removing the line when its quantity is one or less, and
     * recalculates discounts.
     */
    private void removeFromCart(int position) {
        long categoryUid = selectedCategory.getSdkCategory().getUid();
        if (categoryUid == -998L) {
            if (ListUtils.isNotEmpty(comboGroups)) {
                final SdkPromotionComboGroup group = comboGroups.get(position);

                int size = RamState.sessionData.groupProducts.size();
                for (int i = 0; i < size; i++) {
                    GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);
                    if (groupProduct.getMainProduct() == null) {
                        Long groupUid = groupProduct.getGroupUid();
                        // The null check must come first because the Long is unboxed for the
                        // comparison.
                        if (groupUid != null && groupUid == group.getSdkPromotionRule().getUid()) {
                            RamState.sessionData.deleteGroup(i, true);
                            break;
                        }
                    }
                }
            }
        } else {
            Product product = products.get(position);
            List<Product> list = RamState.sessionData.saleData.products;
            int delPosition = -1;
            int firstPosition = -1;
            for (int i = 0; i < list.size(); i++) {
                Product line = list.get(i);

                // A product with more variants matches any line whose barcode contains its shown
                // barcode; others match through isSameProduct.
                if ((product.isHasMore() && line.getSdkProduct().getBarcode().contains(product.getShowBarcode())) || line.isSameProduct(product)) {
                    if (StringUtil.isEmpty(line.getRemarks())
                            && (line.getTags() == null || line.getTags().size() == 0)) {
                        // A plain line without remarks or tags wins at once; for lines [A with a
                        // remark, qty 2] and [A plain, qty 3] the plain line drops to 2.
                        delPosition = i;
                        Logger.printChunked("GGGGG delPosition = " + delPosition);
                        break;
                    } else if (firstPosition == -1) {
                        firstPosition = i;
                        Logger.printChunked("GGGGG firstPosition = " + firstPosition);
                    }
                }
            }

            if (delPosition == -1) {
                if (firstPosition != -1) {
                    // With no plain line the first matching line is used, so [A with a remark, qty
                    // 1] alone is removed entirely.
                    delPosition = firstPosition;
                }
            }

            Logger.printChunked("GGGGGG delPosition = " + delPosition);

            if (delPosition != -1) {
                Product delProduct = list.get(delPosition);
                Logger.printChunked("GGGGGG delProduct = " + delProduct.getQty());

                if (delProduct.getQty().compareTo(BigDecimal.ONE) <= 0) {
                    list.remove(delPosition);
                } else {
                    delProduct.setQty(delProduct.getQty().subtract(BigDecimal.ONE));
                    list.set(delPosition, delProduct);
                }
            }
            RamState.sessionData.recalculateDiscount();
        }
    }

    /**
     * Runs when the qtyRefreshWhat message arrives after a calculation: it sets the total, pulses
     * it from 1.3 times size back to normal, posts RefreshEvent type 19, redraws the adapters and
     * rebuilds the order list scrolled to its last group.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == qtyRefreshWhat) {
                qtyAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));

                ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setRepeatMode(ScaleAnimation.RESTART);
                animation.setFillAfter(false);

                qtyAmountTv.startAnimation(animation);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);

                categoryAdapter.notifyDataSetChanged();

                if (comboAdapter != null) {
                    comboAdapter.notifyDataSetChanged();
                }

                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                if (orderListAdapter != null) {
                    //滚动条恢复
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    View firstVisibleChildView = layoutManager.findViewByPosition(firstVisiblePosition);
                    if (firstVisibleChildView != null) {
                        listTopOffset = firstVisibleChildView.getTop();
                    }
                    // A new order adapter is created only when one already exists, which onCreate
                    // ensures from the start.
                    orderListAdapter = new HysMainOrderListAdapter(HysMainActivity.this, productListener);
                    orderListRv.setAdapter(orderListAdapter);

                    layoutManager.scrollToPosition(RamState.sessionData.groupProducts.size() - 1);
                }
            }
        }
    };

    public ImageView pendingSourceImage;
    public ImageView pendingFlyImage;
    /**
     * Message code shared with onCaculateEvent's sendEmptyMessageDelayed; both must use this
     * value.
     */
    protected int qtyRefreshWhat = 4396;

    /**
     * Disables the checkout button at half opacity, builds the recommended products on a worker
     * thread, then sends message 911 so checkoutHandler re-enables the button and opens the next
     * screen on the UI thread.
     */
    private void checkout() {
        llCheckoutBtn.setAlpha(0.5f);
        llCheckoutBtn.setEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SellingManager.recommendProducts.clear();
                // The shared list is replaced, not filled, so it holds only this order's
                // recommendations.
                SellingManager.recommendProducts = RamState.sessionData.buildRecommendProducts();


                if (checkoutHandler != null) {
                    checkoutHandler.sendEmptyMessage(911);
                }
            }
        }).start();
    }

    /**
     * Routes checkout in priority order: cart confirm when it is enabled or recommendations exist,
     * then the external payment branch with the first customer pay method and a new order number,
     * then the nets chooser, then the pay type chooser when enabled and more than one pay name
     * exists, and otherwise the pay screen.
     */
    @SuppressLint("HandlerLeak")
    Handler checkoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 911) {
                llCheckoutBtn.setAlpha(1.0f);
                llCheckoutBtn.setEnabled(true);

                if (SettingsStore.isCartConfirmEnabled() || SellingManager.recommendProducts != null && SellingManager.recommendProducts.size() > 0) {
                    HysPayNavigator.openCartConfirm(HysMainActivity.this);
                } else if (Defaults.ALIAS_FALSE_FLAG) {
                    SdkCustomerPayMethod payMethod = (SdkCustomerPayMethod) ManagerApp.initHelper.getCustomerPayMethods().get(0);
                    // Each external attempt gets a new order number, stored in the session so
                    // later steps use the same one.
                    RamState.sessionData.externalOrderId = NumberUtils.generateOrderNo();
                    ExtPayLauncher.startPayment(HysMainActivity.this, RamState.sessionData.externalOrderId,
                            RamState.sessionData.saleData.totalDiscount, payMethod, null, null, 16842);
                } else if (SettingsStore.isNetsPayEnabled()) {
                    HysPayNavigator.openPayTypeChooser(HysMainActivity.this, 2008, "nets");
                } else if (SettingsStore.isPayTypeChooseEnabled() && hasMultiplePayNames()) {
                    HysPayNavigator.openPayTypeChooser(HysMainActivity.this, 2008, "normal");
                } else {
                    HysPayNavigator.openPay(HysMainActivity.this, null, null);
                }
            }
        }
    };

    /**
     * Asks for confirmation, then leaves the current mode and enters exit mode; leaving check mode
     * clears its counted items and local check tables.
     */
    private void confirmExit() {
        final BaseDialogFragment dialogFragment = ConfirmDialog.newInstance(R.string.check_zero_exit);
        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent intent) {
                currentMode.leave();
                currentMode = exitMode;
                currentMode.enter();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onOpened() {
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Maps the screen-off setting index to milliseconds: 0 gives 30000, 2 gives 180000, 5 gives 0,
     * which turns the timeout off, and any unknown index gives 60000.
     */
    private void loadTimeoutSetting() {
        int timeoutSetting = SettingsStore.getScreenOffTimeout();
        switch (timeoutSetting) {
            case 0:
                exitTimeout = 30 * 1000;
                break;
            case 1:
                exitTimeout = 60 * 1000;
                break;
            case 2:
                exitTimeout = 3 * 60 * 1000;
                break;
            case 3:
                exitTimeout = 5 * 60 * 1000;
                break;
            case 4:
                exitTimeout = 10 * 60 * 1000;
                break;
            case 5:
                exitTimeout = 0;
                break;
            default:
                exitTimeout = 1 * 60 * 1000;
        }
    }

    /**
     * For uid -998 it fills comboGroups with the session's combo groups minus the uids listed in
     * preferences and shows them in the grid; for any other category it loads its products and
     * builds the grid or check list adapter for the current mode.
     */
    private void selectCategory(int position) {
        selectedCategory = RamState.categoryOptions.get(position);
        if (selectedCategory.getSdkCategory().getUid() == -998L) {
            comboGroups = new ArrayList<>(RamState.sessionData.comboGroups.size());
            String hiddenCombGroups = PrefUtils.getString(HysMainActivity.this, PrefUtils.KEY_HIDDEN_COMBO_GROUPS);
            if (!StringUtil.isEmpty(hiddenCombGroups)) {
                String[] uids = hiddenCombGroups.split(",");
                for (SdkPromotionComboGroup comboGroup : RamState.sessionData.comboGroups) {
                    boolean hidden = false;
                    for (int k = 0; k < uids.length; k++) {
                        // The preference holds a comma-separated list compared as strings with
                        // each group's rule uid; "12,40" hides the groups whose rule uid is 12 or
                        // 40.
                        if (uids[k].equals("" + comboGroup.getSdkPromotionRule().getUid())) {
                            hidden = true;
                            break;
                        }
                    }

                    if (!hidden) {
                        this.comboGroups.add(comboGroup);
                    }
                }
            } else {
                // With no hidden list the session's own list is used, not a copy.
                comboGroups = RamState.sessionData.comboGroups;
            }

            comboAdapter = new ComboGroupAdapter(HysMainActivity.this, comboGroups, productListener);
            productGv.setAdapter(comboAdapter);
        } else {
            RamState.sessionData.loadCategoryProducts(selectedCategory, RamState.sessionData.saleMode);
            products = new ArrayList<Product>(RamState.products);

            Logger.printChunked("result.size = " + products.size());
            Logger.printChunked("TTTTTTT currentMode = " + RamState.sessionData.saleMode);
            if (RamState.sessionData.saleMode == 3) {
                checkProductAdapter = new CheckProductAdapter(HysMainActivity.this, products);
                hysProductLs.setAdapter(checkProductAdapter);
            } else {
                productAdapter = new ProductListAdapter(HysMainActivity.this, products, productListener);
                productGv.setAdapter(productAdapter);
            }
        }
    }

    /**
     * Sale modes 3, 4, 5, 7 and 9 refuse combos with a toast. Other modes stop when
     * checkManagerCannotSell is true, then query the combos of the tapped group by group uid,
     * toasting when there are none and otherwise opening the combo selection.
     */
    public void onComboItemClick(int position) {
        Logger.printChunked("comboItemClickListener position = " + position);

        int saleMode = RamState.sessionData.saleMode;

        Logger.printChunked("comboGroups = " + comboGroups);
        if (comboGroups.size() > 0) {
            if (saleMode == 3) {
                if (RamState.sessionData.stockCheckEnabled) {
                    showToastRes(R.string.combo_can_not_check_zero);
                } else {
                    showToastRes(R.string.combo_can_not_check);
                }
            } else if (saleMode == 5) {
                showToastRes(R.string.combo_can_not_flow_in);
            } else if (saleMode == 4) {
                showToastRes(R.string.combo_can_not_flow_out);
            } else if (saleMode == 9) {
                showToastRes(R.string.combo_can_not_flow_in);
            } else if (saleMode == 7) {
                showToastRes(R.string.combo_can_not_discard);
            } else {
                if (RamState.sessionData.checkManagerCannotSell()) {
                    return;
                }
                SdkPromotionComboGroup group = comboGroups.get(position);
                List combos = PromotionComboDao.getInstance().query("promotionComboGroupUid=?", new String[]{"" + group.getUid()});

                Logger.printChunked("combos.size = " + combos.size());

                if (combos.size() == 0) {
                    showToastRes(R.string.combo_product_not_exist);
                } else {
                    HysPayNavigator.openComboSelect(this, group.getDefaultImagePath(), group.getComboName(), combos, group.getComboPrice(), group.getComboPriceMax(), -1);
                }
            }
        }
    }

    /**
     * Debounced by DeviceUtil.isFastClick. An exact barcode match adds one unit; otherwise the
     * code is tried as a scale barcode, with a toast when neither matches. The field is cleared
     * and focused again in every case except the debounced one.
     */
    public void searchKeyword(final String barcode) {
        if (DeviceUtil.isFastClick()) {
            return;
        }

        Logger.printChunked("searchKeywords keyword = " + barcode);

        SdkProduct sdkProduct = ProductDao.getInstance().queryProduct("barcode=?", new String[]{barcode});
        if (sdkProduct != null) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            RamState.sessionData.addProduct(product);
        } else {
            if (!searchScanResult(barcode)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastText("搜索不到该条码商品：" + barcode);
                    }
                });
            }
        }

        focusKeyword();
    }

    /**
     * Returns false when the code does not parse or its product cannot be built, and true
     * otherwise. One matching row adds the product with the parsed weight and quantity and closes
     * the cursor; several rows open the chooser and keep scanResult with its open cursor for the
     * request 8 result.
     */
    public boolean searchScanResult(String keyword) {
        scanResult = ScaleBarcodeParser.parseBarcode(keyword, activeInstance);
        if (scanResult != null) {
            // 判断是否只有一条记录
            Cursor cursor = scanResult.cursor;
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                SdkProduct sdkProduct = ProductDao.getInstance().readSdkProduct(cursor);
                Product product = ProductFactory.createProduct(sdkProduct, scanResult.weight, scanResult.quantity);
                scanResult.cursor.close();
                scanResult = null;
                if (product == null) {
                    return false;
                }

                RamState.sessionData.addProduct(product);
            } else {
                Intent intent = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", scanResult.realBarcode);
                intent.putExtra("searchType", 1);
                ActivityNavigator.launchProductSelectIfAllowed(HysMainActivity.this, intent);
            }

            return true;
        }

        return false;
    }


    /**
     * Every touch is reported to the tracker before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tracker.touch.TouchTracker.getInstance().track(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Setup order matters: views are bound, the bus is registered, theme applied, a new
     * SellingManager replaces any earlier cart, modes are built and one is entered, then
     * listeners, category data, adapters and the order list are set up. A restored instance
     * returns right after super.onCreate without any of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.activity_hys_main);
        AppSettings.isHysMain = true;
        ButterKnife.bind(this);

        registerBus();

        HysViewHelper.initTheme(this);
        HysViewHelper.applyTheme(this, titleBar, llCheckoutBtn, myOrderItemLl);

        // A fresh session replaces any cart held in RamState from an earlier screen.
        RamState.sessionData = new SellingManager();
        RamState.sessionData.externalOrderId = NumberUtils.generateOrderNo();
        cartHelper = HysCartHelper.create(HysMainActivity.this);

        setOrderVisible(true);
        initModes();

        // 运行模式 4 为自助收银
        if (AppSettings.appMode == 4) {
            currentMode = exitMode;
            currentMode.enter();
        } else {
            currentMode = sellMode;
            currentMode.enter();
        }

        // The grid uses two or three columns from settings; a RefreshEvent of type 24 applies it
        // again.
        productGv.setNumColumns(SettingsStore.isTwoColumnProduct() ? 2 : 3);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View rootView, int position, long id) {
                Logger.printChunked("ctgLs position = " + position);
                // In sale mode 3 the combo row refuses a count, with a toast that depends on
                // stockCheckEnabled.
                if (RamState.sessionData.saleMode == 3 && position == 0 && RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (RamState.sessionData.stockCheckEnabled) {
                        showToastRes(R.string.combo_can_not_check_zero);
                    } else {
                        showToastRes(R.string.combo_can_not_check);
                    }
                    return;
                }
                long categoryUid = RamState.categoryOptions.get(position).getSdkCategory().getUid();
                // Subcategories are looked up by the category uid; with none, the header is
                // hidden, and with some, the popup opens for real taps only.
                final List<SdkCategoryOption> subcategories = RamState.categoryOptionMap.get(categoryUid);
                if (ListUtils.isNotEmpty(subcategories)) {
                    Logger.printChunked("showSubcategoryPop");
                    showSubCategoryPopup(rootView, position, subcategories);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                // The parent category is selected and its products loaded even while the popup is
                // open, so the grid shows the parent until a child is chosen.
                categoryAdapter.setSelectedPosition(position);
                selectCategory(position);
            }
        });

        // Same flow as the category list above but for the check mode list and its header, always
        // with the check-zero toast.
        hysCtgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View rootView, int position, long id) {
                Logger.printChunked("ctgLs position = " + position);
                if (RamState.sessionData.saleMode == 3 && position == 0 && RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    showToastRes(R.string.combo_can_not_check_zero);
                    return;
                }
                long categoryUid = RamState.categoryOptions.get(position).getSdkCategory().getUid();
                final List<SdkCategoryOption> subcategories = RamState.categoryOptionMap.get(categoryUid);
                if (ListUtils.isNotEmpty(subcategories)) {
                    Logger.printChunked("showSubcategoryPop");
                    showSubCategoryPopup(rootView, position, subcategories);
                } else {
                    hysProductLsHeaderTv.setVisibility(View.GONE);
                }

                categoryAdapter.setSelectedPosition(position);
                selectCategory(position);
            }
        });

        hysProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.printChunked("productLs onItemClick = " + position);

                onProductClick(position, null, null);
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, while key events such as those from a
        // hardware scanner still reach the listener.
        keywordEt.setInputType(InputType.TYPE_NULL);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.printChunked("setOnKeyListener....keyCode=" + keyCode + "......action=" + event.getAction());
                // Only centre and enter keys trigger a search; returning false lets every other
                // key type into the field.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    return false;
                }
                // The search runs on key down only, and the key up is still consumed, so one enter
                // press gives one search.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (RamState.sessionData.checkManagerCannotSell()) {
                        showToastRes(R.string.manager_account_can_not_sale);
                        return true;
                    }

                    // Quotes, line breaks and spaces are stripped before filtering; " 69 01'2\r\n"
                    // becomes "69012".
                    String barcode = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "").trim().replace(" ", "");
                    barcode = StringUtil.filterKeyword(barcode);

                    if (StringUtil.isNotEmpty(barcode)) {
                        searchKeyword(barcode);
                    }
                }

                return true;
            }
        });
        focusKeyword();

        initListeners();
        // Category data is loaded before the category adapter is created and attached.
        RamState.sessionData.loadCategory();

        categoryAdapter = new HysCategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);

        setSystemUiListener();
        RamState.mainActivityAlive = true;

        // A long press on the title bar tries to switch to exit mode, or opens the menu when
        // already there; returning false leaves the event unconsumed.
        titleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                enterExitMode();
                return false;
            }
        });
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        orderListRv.setLayoutManager(layoutManager);
        orderListRv.setHasFixedSize(true);
        int space = ViewUtil.getDimenPixelSize(R.dimen.hys_order_rv_space);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(space, 0, 0, ViewUtil.getDimenPixelSize(R.dimen.hys_order_rv_bottom_space));
        orderListRv.addItemDecoration(spaceItemDecoration);
        orderListAdapter = new HysMainOrderListAdapter(this, productListener);
        orderListRv.setAdapter(orderListAdapter);


        //初始化微信SDK
        WxApiHelper.initWxpayface(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when the current mode's leave refuses; exit mode under appMode 4 always refuses
     * and opens the menu itself after cashier authorisation.
     */
    private void enterExitMode() {
        if (currentMode.leave()) {
            if (currentMode == exitMode) {
                ActivityNavigator.openMenu(HysMainActivity.this);
            } else {
                currentMode = exitMode;
                currentMode.enter();
            }
        }
    }

    /**
     * The listener shared by the adapters: a tap opens product detail or a chooser in sale modes
     * 1, 2 and 6 and is ignored in the combo category, a long press removes one unit, and
     * bindImages sends grid taps with their images to onProductClick.
     */
    private void initListeners() {
        productListener = new MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                long categoryUid = selectedCategory.getSdkCategory().getUid();
                if (categoryUid == -998L) {
                    return;
                }

                Product product = products.get(position);
                String preBarcode = product.getShowBarcode();
                ProductDao.getInstance();
                Cursor cursor;
                int searchType;
                // Same hyphen rule as onProductClick, without the attribute5 case; the chooser
                // gets target 1 so its result opens product detail.
                if (!preBarcode.contains("-")) {
                    searchType = 4;
                    cursor = productDb.searchByBarcode(preBarcode, searchType, RamState.sessionData.saleMode);
                } else {
                    searchType = 1;
                    cursor = productDb.searchByBarcode(preBarcode, searchType, RamState.sessionData.saleMode);
                }

                if (cursor != null) {
                    int mode = RamState.sessionData.saleMode;
                    if (mode == 1 || mode == 2 || mode == 6) {
                        //产品管理
                        if (cursor.getCount() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(HysMainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityNavigator.startIntentRequest9(HysMainActivity.this, intent);
                        } else if (cursor.getCount() > 1) {
                            Intent intent = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", preBarcode);
                            intent.putExtra("searchType", searchType);
                            intent.putExtra("target", 1);
                            ActivityNavigator.launchProductSelectIfAllowed(HysMainActivity.this, intent);
                        } else {
                            showToastRes(R.string.product_not_found);
                        }
                    }
                    cursor.close();
                }
            }

            @Override
            public void onItemLongClick(int position) {
                //商品减一    购物车
                removeFromCart(position);
            }

            @Override
            public void bindImages(int position, ImageView rightAddStartIv, ImageView rightAddEndIv) {
                onProductClick(position, rightAddStartIv, rightAddEndIv);
            }
        };
    }

    /**
     * A cashier with the handover detail permission goes to the handover screen; anyone else gets
     * a warning, and confirming runs the handover with a loading dialog. onLoadingEvent then logs
     * out when the handover reports code 1 or 4.
     */
    public void goToHandover(SdkCashier cashier) {
        Logger.printChunked("go2Handover");
        if (cashier.hasAuth(SdkCashierAuth.AUTHID_HANDOVER_DEATIL)) {
            ActivityNavigator.openHandover(this);
        } else {
            BaseDialogFragment warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.handover_warning);
            warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {

                }

                @Override
                public void onResult(Intent data) {
                    // The tag is registered so onHttpRespond and onLoadingEvent accept events for
                    // this handover.
                    String tag = logTag + "handover";
                    addRequestTag(tag);
                    handoverProgressDialog = LoadingDialog.newInstance(tag, ViewUtil.getString(R.string.handover_ing));
                    handoverProgressDialog.show(HysMainActivity.this);
                    CashierHandover.handover(HysMainActivity.this, null, tag);
                }

                @Override
                public void onCancelled() {

                }
            });
            warningDialog.show(HysMainActivity.this);
        }
    }

    private LoadingDialog handoverProgressDialog;

    /**
     * Posted so it runs after the current event finishes: it clears the field so the next scan
     * starts empty and puts focus back on it.
     */
    private void focusKeyword() {
        ctgLl.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);

                keywordEt.requestFocus();
            }
        });

        Logger.printChunked("keywordEtRequestFocus");
    }

    /**
     * 初始化模式
     */
    private void initModes() {
        sellMode = new SellModeHandler();
        exitMode = new ExitModeHandler();
        checkMode = new CheckModeHandler();
    }

    /**
     * 销售模式
     */
    class SellModeHandler implements MainMode {
        @Override
        public boolean leave() {
            // 购物车中有商品 不能切换
            if (RamState.sessionData.saleData.productList.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            }
            return true;
        }

        @Override
        public void enter() {
            RamState.sessionData.saleMode = 1;
            showCategories();
        }

        @Override
        public void addProduct(Product product) {
            if (RamState.sessionData.canSell(product)) {
                cartHelper.add(product);

                // The add time lets confirm ignore a checkout press that comes within a second of
                // an add.
                lastAddTime = System.currentTimeMillis();
                Logger.printChunked("HysMainActivity......" + lastAddTime);
            } else {
                DeviceUtil.playWarningTone();
                showToastRes(R.string.sell_out);
            }
        }

        @Override
        public void confirm() {
            if (isRecentlyAdded()) return;
            //确认并结账
            if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                // Checkout is refused when no payment channel of any kind is available, unless the
                // external payment flag is set or the account contains the digit string shown.
                if (!Defaults.ALIAS_FALSE_FLAG && RamState.normalPayMethods.size() == 0 && !AppSettings.customPayEnabled && RamState.payMethods.size() == 0
                        && !SettingsStore.isNetsPayEnabled() && !SettingsStore.isOtherPayEnabled() && !SettingsStore.isExtraPayEnabled()
                        && !RamState.account.getAccount().contains("10000000000")) {
                    showToastRes(R.string.hys_no_payments);
                    return;
                }

                // With mark numbers enabled the mark number screen comes first, and its
                // REQUEST_MARK_NO result calls checkout.
                if (AppSettings.markNoEnabled) {
                    HysPayNavigator.openMarkNoInput(HysMainActivity.this);
                } else {
                    checkout();
                }
            } else {
                showToastRes(R.string.car_empty);
            }
        }

        /**
         * Shows the category panel if hidden and clicks the first row, which loads its products.
         */
        protected void showCategories() {
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }

            if (RamState.categoryOptions.size() > 0) {
                ctgLs.performItemClick(null, 0, 0);
            }
        }
    }

    /**
     * Refills payNames from the normal pay methods and reports whether there are more than one;
     * the pay name lookups after request 2008 depend on this refill.
     */
    private boolean hasMultiplePayNames() {
        payNames.clear();
        for (int i = 0; i < RamState.normalPayMethods.size(); i++) {
            String payName = RamState.normalPayMethods.get(i).getName();
            Logger.printChunked("payName....." + payName);
            payNames.add(payName);
        }
        return payNames.size() > 1;
    }

    private String selectedPayChannel = null;
    private List<String> payNames = new ArrayList<>(RamState.normalPayMethods.size());
    private long lastAddTime = 0;

    /**
     * True when the last add was 1 to 999 ms ago; an add 400 ms before the press returns true and
     * the confirm is ignored, while lastAddTime 0 gives a huge gap and false.
     */
    private boolean isRecentlyAdded() {
        long sinceLastAdd = System.currentTimeMillis() - lastAddTime;
        Logger.printChunked("HysMainActivity......timeD=" + sinceLastAdd);
        return 0 < sinceLastAdd && sinceLastAdd < 1000;
    }

    /**
     * 退出模式
     */
    class ExitModeHandler extends SellModeHandler {
        @Override
        public boolean leave() {
            // 购物车中有商品 不能切换
            if (RamState.sessionData.saleData.productList.size() > 0) {
                showToastRes(R.string.hys_tv_selling_warning);
                return false;
            }

            if (AppSettings.appMode == 4) {
                final CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                dialog.setCallback(new CashierAuthDialog.AuthCallback() {
                    @Override
                    public void onAuthSuccess(SdkCashier cashier) {
                        ActivityNavigator.openMenu(HysMainActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

                dialog.show(HysMainActivity.this);
                return false;
            }

            return true;
        }

        /**
         * Entering also zeroes the shown total on top of the sell mode setup.
         */
        @Override
        public void enter() {
            super.enter();
            RamState.sessionData.saleMode = 1;
            qtyAmountTv.setText(AppConstants.currencySymbol + "0.00");
        }
    }

    /**
     * 盘点模式
     */
    class CheckModeHandler implements MainMode {
        @Override
        public boolean leave() {
            if (RamState.user != null && RamState.user.getCompany() != null) {
                titleTv.setText(RamState.user.getCompany());
            }

            RamState.sessionData.saleMode = 1;
            RamState.sessionData.loadCategory();
            leftIv.setVisibility(View.GONE);
            customerLl.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.INVISIBLE);
            rightTv.setText(getString(R.string.hys_cancel_order));
            hysOperaLl.setVisibility(View.GONE);

            categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            checkProductAdapter = null;
            hysProductLs.setAdapter(null);
            RamState.sessionData.stockCheckEnabled = false;
            RamState.sessionData.funProducts.clear();

            clearLocalData(-999);
            return true;
        }

        @Override
        public void enter() {
            RamState.sessionData.stockCheckEnabled = true;
            RamState.sessionData.saleMode = 3;
            leftIv.setVisibility(View.VISIBLE);
            customerLl.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(getString(R.string.commit));
            hysOperaLl.setVisibility(View.VISIBLE);
            categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
            hysCtgLs.setAdapter(categoryAdapter);
            titleTv.setText(R.string.menu_product_check_zero);

            // 距上次拉取库存超过 5 分钟则重新拉取
            if (System.currentTimeMillis() - StockTakingApi.lastId > 300 * 1000) {
                showLoading();
                StockTakingApi.clearCursor();
                // Paging restarts from id 0 and the stock store is emptied, so the pages fill an
                // empty table.
                lastStockId = 0;

                stockDb.clear();
                requestStockUpdate();
            }
            RamState.sessionData.loadCategory();
            selectFirstCategory();
        }

        @Override
        public void addProduct(final Product product) {
            RamState.sessionData.addFunProduct(product);
            RamState.sessionData.saveFunProduct(product);
            // In sale mode 3 onCaculateEvent never reads its event, so passing null only refreshes
            // the check list and categories.
            onCaculateEvent(null);
        }

        @Override
        public void confirm() {
            if (ListUtils.isNotEmpty(RamState.sessionData.funProducts)) {
                ActivityNavigator.openCheckZeroProductList(HysMainActivity.this);
            } else {
                showToastRes(R.string.check_zero_car_empty);
            }
        }
    }

    /**
     * Returns the first pay name containing either of the two labels checked, or null, which the
     * request 2008 result turns into a settings error toast; it searches payNames as last filled
     * by hasMultiplePayNames.
     */
    private String findAliPayName() {
        String aliPayName = null;
        for (int i = 0; i < payNames.size(); i++) {
            String payName = payNames.get(i);
            if (payName.contains("支付宝") || payName.contains("AliPay")) {
                aliPayName = payName;
                break;
            }
        }
        return aliPayName;
    }

    private String findWxPayName() {
        String wxPayName = null;
        for (int i = 0; i < payNames.size(); i++) {
            String payName = payNames.get(i);
            if (payName.contains("微信") || payName.contains("WxPay")) {
                wxPayName = payName;
                break;
            }
        }
        return wxPayName;
    }

    /**
     * Under appMode 4 it hides the system bars, reloads the timeout, resets the idle clock and
     * restarts the timeout loop with the full timeout, and sets the title for the mode. A pending
     * sync is cleared when SyncState reports 1 and otherwise shows the network dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.appMode == 4) {
            Intent intent = new Intent();
            intent.setAction("com.outform.hidebar");
            sendBroadcast(intent);
            applyImmersiveMode();
            loadTimeoutSetting();
            if (exitTimeout > 0) {
                // Resetting the clock here makes returning from another screen count as fresh
                // activity.
                lastActivityTime = System.currentTimeMillis();
                scheduleTimeoutExit(exitTimeout);
            }

            if (RamState.sessionData.stockCheckEnabled) {
                titleTv.setText(R.string.menu_product_check_zero);
            } else {
                if (RamState.user != null && RamState.user.getCompany() != null) {
                    titleTv.setText(RamState.user.getCompany());
                }
            }
        }

        if (syncPending) {
            if (SyncState.getStatus() == 1) {
                syncPending = false;
            } else {
                NetworkErrorHandler.newInstance().show(HysMainActivity.this);
            }
        }

        ManagerApp.initHelper.onResume(this);
    }

    /**
     * Type 0 starts printer setup; type 1 only reads the event's status.
     */
    @Subscribe
    public void onSericeInitedOK(final InitEvent initEvent) {

        Logger.printChunked("DDDDDDDDD onSericeInitedOK");
        int type = initEvent.getType();
        if (type == 0) {
            PrinterHelper.init();
        }

        if (type == 1) {
            initEvent.getStatus();
        }
    }

    /**
     * Every touch or key refreshes the idle clock used by the timeout and the delayed category
     * refresh.
     */
    @Override
    public void onUserInteraction() {
        Logger.printChunked("ActivityMain onUserInteraction");
        lastActivityTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    /**
     * The tag is registered so the response passes onHttpRespond's filter; the loading dialog
     * stays up until a response with a registered tag arrives.
     */
    private void useCoupon(CustomerPromotionCoupon coupon) {
        // 使用优惠劵
        String tag = logTag + "use-coupon";

        CustomerHelper.useCoupon(coupon, tag);
        addRequestTag(tag);
        showLoading();
    }

    /**
     * Accepts only responses whose tag this screen registered and closes the loading dialog. It
     * then handles coupon redemption, the paged stock download, and the product download that
     * follows it.
     */
    @Subscribe
    public void onHttpRespond(final ApiRespondData respondData) {
        final String respondTag = respondData.getTag();
        Logger.printChunked("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());

        if (!requestTags.contains(respondTag)) {
            return;
        }

        dismissLoading();
        // A successful redeem or a business failure of this screen's coupon returns here, the
        // failure also dropping the attached coupons; a network failure shows an error and falls
        // through to the checks below.
        if (respondTag.contains("use-coupon")) {
            if (respondData.isSuccess()) {
                if (respondTag.equals(logTag + "use-coupon")) {
                    Logger.printChunked("cpn------>优惠券使用成功");
                    return;
                }
            } else {
                Logger.printChunked("cpn-------->" + respondData.getAllErrorMessage());
                if (respondData.getVolleyError() == null) {
                    if (respondTag.equals(logTag + "use-coupon")) {
                        //如果使用优惠券失败需要把优惠券清除掉
                        RamState.sessionData.saleData.promotionCoupons = null;
                        return;
                    }
                } else {
                    if (resumed) {
                        NetworkErrorHandler.newInstance().show(HysMainActivity.this);
                    } else {
                        showToastRes(R.string.net_error_warning);
                    }
                }
            }
        }

        syncPending = false;
        if (respondTag.contains("update-stock")) {
            if (respondData.isSuccess()) {
                // Pages are saved on a worker thread. A full page of 1000 asks for the next page
                // after the last id, so 2500 rows arrive as 1000, 1000 and 500, and only the short
                // page applies the stock and moves on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                        Logger.printChunked("productStocks.size = " + productStocks.length);

                        stockDb.saveStocks(productStocks);

                        // 一页 1000 条，满页则继续拉取下一页
                        if (productStocks.length == 1000) {
                            lastStockId = productStocks[productStocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            stockDb.applyStocks();
                            // continue update products
                            if (StockTakingApi.syncProductStocks(logTag)) {
                                addRequestTag(logTag + "queryProductsByUids");
                            } else {
                                DatabaseHelper.notifyTableChanged("productStocks");
                                onStockUpdated();
                            }
                        }
                    }
                }).start();
            } else {
                handleApiError(respondData);
            }
        } else {
            if (respondData.isSuccess()) {
                // Each product page is saved and syncProductStocks is asked again; when it returns
                // false the stock cache is cleared and loading finishes.
                if (respondTag.endsWith("queryProductsByUids")) {
                    SdkProduct[] sdkProducts = (SdkProduct[]) (respondData.getResult());
                    ProductDao.getInstance().saveProducts(sdkProducts, 0, false);

                    if (!StockTakingApi.syncProductStocks(logTag)) {
                        StockTakingApi.clearStockCache();
                        onStockUpdated();
                    }
                }
            } else {
                dismissLoading();
                if (respondTag.endsWith("queryProductsByUids")) {
                    StockTakingApi.clearStockCache();
                    handleApiError(respondData);
                }
            }
        }
    }


    /**
     * After the base handling the welcome screen is opened directly.
     */
    @Override
    protected void redirectToWelcome() {
        super.redirectToWelcome();
        ActivityNavigator.startIntentDirect(this, new Intent(this, WelcomeActivity.class));
    }


    /**
     * Back always ends here: in sell mode a permitted leave starts the handover, in check mode it
     * asks before exiting, and in exit mode a permitted leave re-enters exit mode. Under appMode 4
     * exit mode's leave shows the authorisation dialog and returns false, so nothing else happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMode == sellMode) {
                if (currentMode.leave()) {
                    goToHandover(RamState.cashierData.getLoginCashier());
                }
            } else if (currentMode == checkMode) {
                confirmExit();
            } else {
                if (currentMode.leave()) {
                    currentMode = exitMode;
                    currentMode.enter();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Logs the cashier out, opens login with from set to 1, finishes this screen and marks the
     * main screen as not alive.
     */
    private void logoutToLogin() {
        CashierHandover.logoutCashier(true);
        Intent intent = new Intent(HysMainActivity.this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamState.mainActivityAlive = false;
    }

    /**
     * Checked on resume to show a network error; any accepted HTTP response clears it.
     */
    private boolean syncPending = false;

    //分页查询库存时上一页最后一条的 id
    private int lastStockId = 0;

    /**
     * Asks for the stock page after lastStockId and registers the tag so the response passes
     * onHttpRespond's filter.
     */
    private void requestStockUpdate() {
        StockTakingApi.queryProductStock(logTag, lastStockId);
        String tag = logTag + "update-stock";
        addRequestTag(tag);
        Logger.printChunked("onHttpRespond 00 data = " + tag);
    }

    /**
     * Called from the worker thread or the response handler, so the work is moved to the UI
     * thread: the first category is clicked again to show new stock, loading is closed while
     * resumed, and the time is stamped for the five-minute rule in check mode.
     */
    private void onStockUpdated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectFirstCategory();

                if (resumed) {
                    dismissLoading();
                }

                showToastRes(R.string.get_stock_ok);

                StockTakingApi.lastId = System.currentTimeMillis();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ManagerApp.initHelper.onPause();
    }

    /**
     * Only tags this screen registered count; a handover event with code 1 or 4 logs the cashier
     * out.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        Logger.printChunked(event);
        String respondTag = event.getTag();
        if (requestTags.contains(respondTag)) {
            int code = event.getCallBackCode();
            if (respondTag.contains("handover")) {
                if (code == 1 || code == 4) {
                    logoutToLogin();
                }
            }
        }
    }

    /**
     * Only the "ThemeColorNotify" type reloads the theme and applies it again to the title bar,
     * checkout button and order panel.
     */
    @Subscribe
    public void onHysThemeColorNotifyEvent(HysThemeColorNotifyEvent event) {
        if (event.getType().equals("ThemeColorNotify")) {
            HysViewHelper.initTheme(this);
            HysViewHelper.applyTheme(this, titleBar, llCheckoutBtn, myOrderItemLl);
        }


    }

    /**
     * Offers pass products only while resumed and while passMode is 0. Every dialog callback sets
     * passMode to 1 or -1 and recalculates, so the dialog appears once per order until passMode is
     * set back to 0.
     */
    public void showPassProductDialog() {
        Logger.error("dbg", "========showPassProductUseDialog==========");
        if (resumed && RamState.sessionData.saleData.passMode == 0) {
            boolean hasPassProduct = false;
            for (Product product : RamState.sessionData.saleData.productList) {
                if (product.getSdkCustomerPassProductCost() != null) {
                    hasPassProduct = true;
                    break;
                }
            }

            if (hasPassProduct) {
                BaseDialogFragment passProductDialog = WarningDialog2.newInstanceByMsgRes(R.string.confirm_use_pass_product);
                passProductDialog.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onOpened() {
                        // Setting -1 as soon as the dialog opens stops recalculations from
                        // offering it again; only confirming sets 1.
                        RamState.sessionData.saleData.passMode = -1;
                        RamState.sessionData.recalculateDiscount();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamState.sessionData.saleData.passMode = 1;
                        RamState.sessionData.recalculateDiscount();
                    }

                    @Override
                    public void onCancelled() {
                        RamState.sessionData.saleData.passMode = -1;
                        RamState.sessionData.recalculateDiscount();
                    }
                });
                passProductDialog.show(activeInstance);
            }
        }
    }


    public void setSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    /**
     * Dispatches on request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.printChunked("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // Request 8 returns a product picked from the chooser.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                // In sale mode 3 the pick goes to the count dialog instead of the cart.
                if (RamState.sessionData.saleMode == 3) {
                    Intent intent = new Intent(HysMainActivity.this, PopProductCheckActivity.class);
                    intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
                    ActivityNavigator.startIntentRequest22(HysMainActivity.this, intent);
                } else {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    // A pending scale result applies its weight and quantity to the picked
                    // product, and its cursor is closed and cleared; a product that cannot be
                    // built adds nothing.
                    if (scanResult != null) {
                        Product scaledProduct = ProductFactory.createProduct(product.getSdkProduct(), scanResult.weight, scanResult.quantity);
                        scanResult.cursor.close();
                        scanResult = null;
                        if (scaledProduct == null) {
                            return;
                        }

                        RamState.sessionData.addProduct(scaledProduct);
                    } else {
                        // Target 0 adds through the current mode; any other target, such as the 1
                        // sent by the product listener, opens product detail.
                        int target = data.getIntExtra("target", 0);
                        if (target == 0) {
                            currentMode.addProduct(product);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityNavigator.startIntentRequest9(this, intent);
                        }
                    }
                }
            } else {
                // A cancelled chooser still closes and drops any pending scale result.
                if (scanResult != null) {
                    scanResult.cursor.close();
                    scanResult = null;
                }
            }
        } else if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                int menu = data.getIntExtra("menu", -1);
                if (menu > -1) {
                    switch (menu) {
                        case 0:
                            final SdkCashier cashier = RamState.cashierData.getLoginCashier();
                            goToHandover(cashier);
                            break;
                        case 3:
                            ActivityNavigator.openCustomerAdd(this);
                            break;
                        case 4:
                            ActivityNavigator.openHistoryOrderList(this);
                            break;
                        case 5:
                            ActivityNavigator.openProductAdd(HysMainActivity.this, null);
                            break;
                        case 6:
                            ActivityNavigator.openChooseCategory(HysMainActivity.this, new Intent(HysMainActivity.this, ChooseProductCategoryActivity.class));
                            break;
                        case 12:
                            // A cashier with authBackend 1 opens settings directly; others must
                            // pass the authorisation dialog first.
                            if (RamState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityNavigator.openSettings(HysMainActivity.this);
                            } else {
                                final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(222220L);
                                authDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        ActivityNavigator.openSettings(HysMainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                authDialog.show(HysMainActivity.this);
                            }
                            break;
                        case 7:
                            // Menu 7 switches straight to check mode.
                            currentMode = checkMode;
                            currentMode.enter();
                            break;
                        case 16:
                            ActivityNavigator.openHangTable(HysMainActivity.this, new Intent(HysMainActivity.this, HangTableActivity.class));
                            break;
                        case 17:
                            ActivityNavigator.openServing(HysMainActivity.this);
                            break;
                    }
                }
            }
        } else if (requestCode == 59) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppSettings.appMode == 4) {
                    if (currentMode != exitMode){
                        currentMode.leave();
                    }
                    currentMode = exitMode;
                    currentMode.enter();
                } else {
                    if (currentMode != sellMode){
                        currentMode.leave();
                    }
                    currentMode = sellMode;
                    currentMode.enter();
                }
                refreshCategories();
            } else if (resultCode == 1) {

                ManagerApp.initHelper.release();
                finish();
                Intent welcomeIntent = new Intent(HysMainActivity.this, WelcomeActivity.class);
                welcomeIntent.putExtra("relogin", true);
                ActivityNavigator.startIntentDirect(this, welcomeIntent);
            }
        } else if (requestCode == 15) {
            // Request 15 resets the order for result 1 as well as success.
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                resetOrder();
            }
        } else if (requestCode == HysPayNavigator.REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                HysPayNavigator.openPaySuccess(HysMainActivity.this);
            }
        } else if (requestCode == HysPayNavigator.REQUEST_NETS_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                HysPayNavigator.openPaySuccess(HysMainActivity.this);
            }
        } else if (requestCode == HysPayNavigator.REQUEST_CART_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                // A confirmed cart redeems the first coupon and resets the order, as pay success
                // does for any result below.
                consumeCoupon();
            }
        } else if (requestCode == HysPayNavigator.REQUEST_PAY_SUCCESS) {
            consumeCoupon();
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.printChunked("XXXXXXXX currentPrice = " + currentPrice);

                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);
                ProductDao.getInstance().saveProduct(sdkProduct, 0);

                SdkCurrentPrice currentPriceRecord = new SdkCurrentPrice();
                currentPriceRecord.setProductUid(sdkProduct.getUid());
                currentPriceRecord.setProductBarcode(sdkProduct.getBarcode());
                currentPriceRecord.setOldPrice(oldPrice);
                currentPriceRecord.setCurrentPrice(currentPrice);
                RamState.sessionData.currentPrices.add(currentPriceRecord);

                updatePriceInList(currentPriceRecord);
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartHelper.add(product);
            }
        } else if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                Intent loginIntent = new Intent(HysMainActivity.this, CashierLoginActivity.class);
                loginIntent.putExtra("from", 1);
                startActivity(loginIntent);

                finish();
                RamState.mainActivityAlive = false;
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position == -1) {
                    RamState.sessionData.addProduct(product);
                } else {
                    RamState.sessionData.setProductAt(product, position);
                }
            }
        }else if (requestCode == HysPayNavigator.REQUEST_MARK_NO) {
            if (resultCode == Activity.RESULT_OK) {
                RamState.sessionData.saleData.salesMode = data.getStringExtra("markNo");
                checkout();
            }
        }else if (requestCode == 2008) {
            if (resultCode == -31) { //支付宝直付通
                // The channel is looked up in payNames, so hasMultiplePayNames must have run in
                // checkoutHandler before the chooser opened.
                selectedPayChannel = findAliPayName();
                if (selectedPayChannel != null) {
                    HysPayNavigator.openPay(HysMainActivity.this, null, selectedPayChannel);
                } else {
                    showToastText(getString(R.string.hys_tv_pay_setting_error));
                }

            } else if (resultCode == -21) { //微信直付通

                selectedPayChannel = findWxPayName();
                if (selectedPayChannel != null) {
                    HysPayNavigator.openPay(HysMainActivity.this, null, selectedPayChannel);
                } else {
                    showToastText(getString(R.string.hys_tv_pay_setting_error));
                }
            } else if (resultCode == -41) {  //nets支付方式
                HysPayNavigator.openNetsPay(HysMainActivity.this, null, "nets");
            } else if (resultCode == -51) {  //flashpay支付方式
                HysPayNavigator.openNetsPay(HysMainActivity.this, null, "nets_flash");

            } else if (resultCode == -61) {  //qrcode二维码支付方式
                HysPayNavigator.openNetsPay(HysMainActivity.this, null, "nets_qr");

            } else if (resultCode == -81) {  //cardit支付方式
                HysPayNavigator.openNetsPay(HysMainActivity.this, null, "cardit_card");

            } else if (resultCode ==  -71) {
                // This choice opens the other payment screen with request 2009, whose success
                // opens pay success.
                HysPayNavigator.openOtherPay(HysMainActivity.this, null, 2009);
            }
        }
        else if (requestCode == 2009) {
            if (resultCode == Activity.RESULT_OK) {
                HysPayNavigator.openPaySuccess(HysMainActivity.this);
            }
        }else if (requestCode == 2006) {
            // Request 2006 completes the deferred fly animation stored by onProductClick and adds
            // the product chosen in that screen.
            if (resultCode == Activity.RESULT_OK) {
                flyToCart(pendingSourceImage,pendingFlyImage);
                Product product = (Product) data.getSerializableExtra("product");
                cartHelper.add(product);
            }
        }else if (requestCode == 2007) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int position=data.getIntExtra("position",-1);
                if(position>-1){
                    RamState.sessionData.setProductAt(product,position);
                }
            }
        }else if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                currentMode.addProduct(product);
            }
        }else if (requestCode == 18) {
            if (resultCode == 1) {
                currentMode.confirm();
            }

        }else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamState.sessionData.addProduct(product);
            }
        } else if (requestCode == 92) {
            if (resultCode == Activity.RESULT_OK) {
                currentMode.leave();
                currentMode = exitMode;
                currentMode.enter();
            } else if (resultCode == 1) {
                RamState.sessionData.funProducts.clear();
                currentMode.enter();
                selectFirstCategory();
            }
        } else if (requestCode == 16841) {
            PayResultData resultData;
            Logger.printChunked("resultCode = " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                HysPayNavigator.openPaySuccess(HysMainActivity.this);
            } else {
                resultData = (PayResultData) data.getSerializableExtra("payResultData");
                showToastText(resultData.getErrorMessage());
            }
        }else if (requestCode == HysPayNavigator.REQUEST_COUPON_CHOOSE) {
           if (resultCode == Activity.RESULT_OK){
               Logger.printChunked("msg---->couponChooseOk");
               CouponUseDialog.newInstance(true).show(HysMainActivity.this);
           }
        }
    }

    /**
     * Sets the new price on the first product in RamState.products with the same uid and notifies
     * the grid only when one matched; products holds the same Product objects, so the grid shows
     * the change.
     */
    public void updatePriceInList(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;
        for (int i = 0; i < RamState.products.size(); i++) {
            Product product = RamState.products.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getUid() == sdkCurrentPrice.getProductUid()) {
                updatePosition = i;

                BigDecimal currentPrice = sdkCurrentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(currentPrice);
                product.setShowMinPrice(currentPrice);
                product.setShowMaxPrice(currentPrice);
                break;
            }
        }

        Logger.printChunked("setCurrentPriceProduct updatePosition = " + updatePosition);

        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread so bus and timer callers can use it: it closes the popup and reloads
     * categories into a new adapter. In sale mode 3 it acts only while resumed, reselecting when
     * stock check is on and calling onTitleLeftClick otherwise; in other modes it attaches the
     * adapter and clicks the first row.
     */
    public void refreshCategories() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                RamState.sessionData.loadCategory();
                categoryAdapter = new HysCategoryAdapter(HysMainActivity.this);
                if (RamState.sessionData.saleMode == 3) {
                    if (resumed) {
                        if (RamState.sessionData.stockCheckEnabled) {
                            showToastRes(R.string.check_zero_ctg_or_product_is_updated);
                            hysCtgLs.setAdapter(categoryAdapter);
                            ctgLs.setAdapter(categoryAdapter);
                            selectFirstCategory();
                        } else {
                            showToastRes(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * First visible order card position, taken before the order adapter is rebuilt.
     */
    int firstVisiblePosition = 0;

    /**
     * Types 10, 11, 12, 16, 17 and 22 refresh categories now when the user has been idle 19.5
     * seconds or longer and otherwise wait for the remainder of 20 seconds, so a touch 5000 ms ago
     * waits 15000 ms. Type 24 re-applies the column count and refreshes, and type 28 downloads ads
     * again.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        Logger.printChunked("onRefreshEvent type = " + type);

        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.printChunked("onRefreshEvent currentFragment = " + currentFragment);
            long time = System.currentTimeMillis();
            if (time - lastActivityTime > 19500) {
                refreshCategories();
            } else {
                int remaining = (int) (20000 - (time - lastActivityTime));
                scheduleIdleRefresh(remaining);
            }
        }else if (type == 24) {
            productGv.setNumColumns(SettingsStore.isTwoColumnProduct() ? 2 : 3);
            refreshCategories();
        } else if (type == 28) {
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    downloadAds();
                }
            });
        }
    }

    /**
     * In sale mode 3 only the check list and categories are redrawn. Otherwise a non-null result
     * list becomes the cart's lines, the panel, original price and coupons are updated, the total
     * follows 550 ms later through refreshHandler, and pass products may be offered.
     */
    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.printChunked("MainActivity onCaculateEvent");
        if (RamState.sessionData.saleMode == 3) {
            if (checkProductAdapter != null) {
                checkProductAdapter.notifyDataSetChanged();
            }
            categoryAdapter.notifyDataSetChanged();
        } else {
            List result = event.getResultPlus();
            Logger.printChunked("resultPlus = " + result);

            refreshCustomerInfo();

            if (result != null) {
                //进行选择按钮的显示隐藏
                int visible = ListUtils.isNotEmpty(result) ? View.VISIBLE : View.INVISIBLE;
                rightTv.setVisibility(visible);


                // Both lists are changed in place, so any code holding these list objects sees the
                // new lines.
                RamState.sessionData.saleData.products.clear();
                RamState.sessionData.saleData.products.addAll(result);
                RamState.sessionData.saleData.productList.clear();
                RamState.sessionData.saleData.productList.addAll(result);

                // The order panel is shown only while at least one cart group exists.
                if (RamState.sessionData.groupProducts.size() > 0) {
                    setOrderVisible(true);
                } else {
                    setOrderVisible(false);
                }
                refreshHandler.sendEmptyMessageDelayed(qtyRefreshWhat, 550);

                // Lines with original amounts 10.00 and 5.00 give 15.00; with a total of 12.00 the
                // 15.00 is shown struck through.
                BigDecimal originalPriceTotal = BigDecimal.ZERO;
                for (int i = 0; i < result.size(); i++) {
                    Product product = (Product) result.get(i);
                    originalPriceTotal = originalPriceTotal.add(product.getOriginalAmount());
                }

                // compareTo ignores scale, so 15.0 and 15.00 count as equal and the original price
                // is hidden.
                if (originalPriceTotal.compareTo(RamState.sessionData.saleData.totalDiscount) != 0) {
                    originalPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(originalPriceTotal));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    llOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    originalPriceTv.setText("");
                    llOriginalPrice.setVisibility(View.INVISIBLE);
                }

                // 使用优惠、劵满钱才能使用
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.promotionCoupons)) {
                    // A coupon on an empty cart (total quantity 0, which the cart keeps in
                    // dueAmount) is dropped and the method returns early, so
                    // showPassProductDialog is skipped for this calculation.
                    if (RamState.sessionData.saleData.dueAmount.compareTo(BigDecimal.ZERO) == 0) {
                        RamState.sessionData.saleData.promotionCoupons = null;
                        return;
                    }
                    // The first attached coupon is kept only if its code is among the applied
                    // coupon codes; otherwise a toast names it and all coupons are dropped.
                    List<String> usedCouponCodes = RamState.sessionData.saleData.discountResult.getUsedCouponCodes();
                    if (ListUtils.isNotEmpty(usedCouponCodes)) {
                        if (!usedCouponCodes.contains(RamState.sessionData.saleData.promotionCoupons.get(0).getCode())) {
                            showToastText(getString(R.string.coupon_can_not_use, RamState.sessionData.saleData.promotionCoupons.get(0).getCode()));
                            RamState.sessionData.saleData.promotionCoupons = null;
                        }
                    } else {
                        showToastText(getString(R.string.coupon_can_not_use, RamState.sessionData.saleData.promotionCoupons.get(0).getCode()));
                        RamState.sessionData.saleData.promotionCoupons = null;
                    }
                }

                showPassProductDialog();
            }
        }
    }

    /**
     * With a customer it shows name, or phone when the name is empty, balance and avatar, loading
     * the photo from the store image URL when one exists; without one it shows the login prompt
     * and the default avatar.
     */
    private void refreshCustomerInfo() {
        final SdkCustomer customer = RamState.sessionData.saleData.customer;
        //客户登录信息处理
        if (customer != null) {
            customerLl.setVisibility(View.VISIBLE);
            customerDetailLl.setVisibility(View.VISIBLE);
            customerLoginTv.setVisibility(View.GONE);
            customerNameTv.setText(TextUtils.isEmpty(customer.getName()) ? customer.getTel() : customer.getName());
            customerBalanceTv.setText(getString(R.string.hys_balance_amount, AppConstants.currencySymbol + NumberUtils.formatDefault(customer.getMoney())));
            customerAvatar.setDefaultImageResId(R.drawable.hys_avatar);
            customerAvatar.setErrorImageResId(R.drawable.hys_avatar);

            String photo = RamState.sessionData.saleData.customer.getPhotoPath();
            if (StringUtil.isNotEmpty(photo)) {
                customerAvatar.setImageUrl(ApiUrls.StoreImageUrl + photo, ManagerApp.getImageLoader());
            } else {
                customerAvatar.setImageResource(R.drawable.hys_avatar);
            }
        } else {
            customerLoginTv.setVisibility(View.VISIBLE);
            customerDetailLl.setVisibility(View.GONE);
            customerAvatar.setImageResource(R.drawable.hys_avatar);
        }
    }


    /**
     * Handles the customer area (logout confirmation or login), the back icon (exit confirmation),
     * the right button (commit the count in check mode, cancel the order otherwise), checkout, and
     * the discount button.
     */
    @OnClick({R.id.customer_ll, R.id.left_iv, R.id.right_tv, R.id.ll_checkout_btn, R.id.ll_discount_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_ll:
                if (RamState.sessionData.saleData.customer != null) {
                    BaseDialogFragment dialogFragment = ConfirmDialog.newInstance(R.string.hys_customer_logout);
                    dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {

                        }

                        @Override
                        public void onResult(Intent data) {
                            RamState.sessionData.saleData.customer = null;
                            RamState.sessionData.clearCustomerState();
                            RamState.sessionData.recalculateDiscount();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    dialogFragment.show(this);
                } else {
                    HysPayNavigator.openCustomerLogin(this, "login");
                }
                break;
            case R.id.left_iv:
                confirmExit();
                break;
            case R.id.right_tv:
                if (currentMode == checkMode) {
                    // 提交盘点
                    currentMode.confirm();
                } else {
                    resetOrder();
                }
                break;
            case R.id.ll_checkout_btn:
                // Checkout presses are ignored while a payment is already under way.
                if (SellingManager.isPaying) {
                    return;
                }
                currentMode.confirm();

                break;
            case R.id.ll_discount_btn:
                // Coupons can be chosen only with items in the cart; attached coupons are dropped
                // and discounts recalculated before the coupon screen opens.
                if (ListUtils.isEmpty(RamState.sessionData.saleData.productList)) {
                    showToastRes(R.string.hys_choose_coupon_after_add_product);
                } else {
                    RamState.sessionData.saleData.promotionCoupons = null;
                    RamState.sessionData.recalculateDiscount();
                    HysPayNavigator.openCouponChoose(HysMainActivity.this);
                }
                break;
        }
    }

}
