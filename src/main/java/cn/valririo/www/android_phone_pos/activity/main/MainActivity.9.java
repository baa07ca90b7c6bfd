package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.log.Logger;
import pos.common.core.table.DataTable;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.takeout.verify.WebOrderExecutor;
import app.customer.WebOrderHelper;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutPriceHelper;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.GeneralSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SingleItemSelectBean;

import com.squareup.otto.Subscribe;

import hardware.my_printer.PrinterHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends ShoppingCarFunActivity {

    private int currentIndex = 0;

    private boolean hasLoaded = false;

    private int bindStep;

    private int stateIndex;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    /**
     * 标题栏左按钮
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    /**
     * 标题栏右按钮
     */
    @Bind(R.id.right_iv)
    ImageView rightIv;
    /**
     * 标题栏左侧分割竖线
     */
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;

    /**
     * 商品列表
     */
    @Bind(R.id.product_ls)
    ListView productLs;
    /**
     * 分类列表
     */
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    private Cursor productCursor;

    private MainProductCursorAdapter cursorAdapter;

    private FlowProductCursorAdapter flowProductAdapter;

    private DiscardProductCursorAdapter discardProductAdapter;

    private ProductImageListener categoryListener;

    private CategoryAdapter categoryAdapter;

    private RechargeMode rechargeMode;

    private LoadingDialog commHelper;

    private long lastActionTime;

    DataTable dataTable = DataTable.getInstance();

    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    // 外卖消息提示
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    // 扫描条码按钮
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;

    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;

    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;

    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;

    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;

    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;       //清单按钮

    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;  //底部清单栏


    @SuppressWarnings("unused")
    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.printChunked("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();

        // Type 0 reloads the printer list. No other type triggers a reload here.
        if (type == 0) {
            PrinterHelper.loadPrinters();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    /**
     * 收到外卖订单事件，不在外卖界面时在主界面处理并提示
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        // The first entry of BaseActivity.activityStack is taken as the screen in front. Get(0)
        // throws if the stack is empty.
        Activity activeActivity = BaseActivity.activityStack.get(0);
        Logger.error("dev", "MainActivity onTakeOutOrderEvent >>> " + activeActivity);
        List<ProductOrderAndItems> productOrderAndItemses = event.getProductOrderAndItemsList();

        // 在外卖界面时由外卖界面自己处理
        if (!(activeActivity.getClass() == TakeOutActivity.class)) {
            List<ProductOrderAndItems> cancelledProductOrders = new ArrayList<>();
            Logger.error("dev", "TakeOut productOrderAndItemses size == " + productOrderAndItemses.size());
            // autoProcessOrders returns the orders still needing attention and fills
            // cancelledProductOrders as a side effect. The list must exist before this call.
            productOrderAndItemses = WebOrderHelper.autoProcessOrders(productOrderAndItemses, cancelledProductOrders);
            if (ListUtils.isNotEmpty(productOrderAndItemses)) {
                WebOrderHelper.handleNewOrders(productOrderAndItemses);

                playSyncSound(bindStep);
                refreshTakeoutNotify();
            } else if (cancelledProductOrders.size() > 0) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                // In the wholesale industry the takeout bar stays hidden, but the general notice
                // bar is still hidden either way.
                takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }




    @Override
    public void onTitleLeftClick(View v) {
        onLeftTitleAction();
    }

    @Override
    public void onTitleRightClick(View v) {
        onRightTitleAction();
    }

    //业务事件反馈
    @Subscribe
    public void onToastEvent(final ToastEvent event) {

        // Type 1 may arrive off the UI thread, so the toast is posted to it. The format takes
        // data2 first and then data1.
        if (event.getType() == 1) {  // 标签打印失败提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastText(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        }
    }

    /**
     * 记录用户最后操作时间
     */
    @Override
    public void onUserInteraction() {
        Logger.printChunked("ActivityMain onUserInteraction");
        // The time is recorded on every touch or key before the base class handles it.
        lastActionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    /**
     * 网络订单接收处理
     *
     * @param event 网络订单事件
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        if (event.getType() == 0) {
            playSyncSound(bindStep);
            Activity activeActivity = BaseActivity.activityStack.get(0);
            Logger.error("dev", "MainActivity onWebOrderEvent >>> " + activeActivity);
            // This is the same exact-class check as onTakeOutOrderEvent. The sound plays on every
            // type 0 event, but the notice only refreshes off the takeout screen.
            if (!(activeActivity.getClass() == TakeOutActivity.class)) {
                // 不在外卖界面时刷新外卖提示
                refreshTakeoutNotify();
            }
        }
    }


    @Override
    protected void redirectToWelcome() {
        // The base redirect runs first, and then WelcomeActivity is started.
        super.redirectToWelcome();
        Intent startInt = new Intent(this, WelcomeActivity.class);
        ActivityNavigator.startIntentDirect(this, startInt);
    }

    /**
     * 选择配送方式
     */
    public void chooseDeliverGoodsType(final String orderNo) {
        List<DeliverBean> deliverBeans = RamState.deliverBeans;
        String title = ViewUtil.getString2(R.string.title_deliver_goods_type);
        String sureTxt = ViewUtil.getString2(R.string.deliver);
        final ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (DeliverBean deliverBean : deliverBeans) {
            String deliverType = deliverBean.getType();
            int imgRes = ViewUtil.getLogoRes(deliverBean.getTypeId());
            SingleItemSelectBean singleItemSelectBean = new SingleItemSelectBean(imgRes, deliverType);
            singleItemSelectBeans.add(singleItemSelectBean);
        }

        BaseDialogFragment dialogFragment = SingleItemSelectDialog.newInstance(title, sureTxt, singleItemSelectBeans, -1);
        dialogFragment.showFromActivity(activeInstance);
        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                int defaultPosition = data.getIntExtra("defaultPosition", -1);
                // The position from the dialog indexes RamState.deliverBeans directly. The options
                // were built from that same list in the same order, so it must not change while
                // the dialog is open.
                int deliverId = RamState.deliverBeans.get(defaultPosition).getTypeId();
                // Ids 2 and 5 go to the package dialog and 4 goes to deliverOrder. Id 0 enqueues
                // the order with state 103, and any other id enqueues it with state 102. Both
                // state paths clear the cargo type.
                switch (deliverId) {
                    case 2:
                    case 5:
                        showWebOrderPackageDialog(deliverId, orderNo);
                        break;
                    case 0:
                        // The query is limited to one row, so only the first order with this
                        // number is updated. If none is found, nothing is sent.
                        List<ProductOrderAndItems> webOrderAndItemses = OrderCache.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtils.isNotEmpty(webOrderAndItemses)) {
                            Productorder order = webOrderAndItemses.get(0);
                            order.setState(103);
                            order.setCargoType(null);
                            List<Productorder> ppp = new ArrayList<>();
                            ppp.add(order);
                            WebOrderExecutor.getInstance().enqueue(ppp);
                        }
                        break;
                    case 4:
                        deliverOrder(orderNo);
                        break;
                    default:
                        List<ProductOrderAndItems> webOrderAndItemses2 = OrderCache.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtils.isNotEmpty(webOrderAndItemses2)) {
                            Productorder order = webOrderAndItemses2.get(0);
                            order.setState(102);
                            order.setCargoType(null);
                            List<Productorder> ppp = new ArrayList<>();
                            ppp.add(order);
                            WebOrderExecutor.getInstance().enqueue(ppp);
                        }
                        break;
                }

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onOpened() {

            }
        });


    }

    // 监听系统UI可见性变化
    public void setUiVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    /**
     * 流入模式
     */
    class FlowInMode extends BaseMode {

        @Override
        public void apply() {
            RamState.sessionData.saleMode = 9;
            super.apply();

            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));

            // This runs after super.apply(), which zeroed the summary, so the counts of products
            // already in the session are shown again.
            refreshDiscardSummary();
        }
    }

    /**
     * 流出模式
     */
    class FlowOutMode extends BaseMode {
        @Override
        public void apply() {
            RamState.sessionData.saleMode = 4;
            // A new external order id is generated every time this mode is applied.
            RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();

            super.apply();

            titleTv.setText(R.string.flow_out);
            discardListBtn.setText(getString(R.string.flow_out_list));

            // The discount map is created only when config 197 has no value. Otherwise
            // RamState.productDiscounts is set to null. 256 is only the starting capacity.
            GeneralSettings.loadConfig197();
            if (GeneralSettings.userConfig197Value == null) {
                RamState.productDiscounts = new LongSparseArray<>(256);
            } else {
                RamState.productDiscounts = null;
            }
        }

        @Override
        public void onProductClick(Product prod) {
            // If the price loads asynchronously, the listener opens the check with the priced
            // product. Otherwise the check opens below with the product as tapped.
            boolean isAsync = FlowOutPriceHelper.loadFlowOutPrice(MainActivity.this, prod, new FlowOutPriceHelper.PriceReadyListener() {
                @Override
                public void onPriceReady(Product product) {
                    openProductCheck(product);
                }
            });

            if (!isAsync) {
                openProductCheck(prod);
            }
        }
    }

    /**
     * This is the shared setup for the flow-in and flow-out modes. Subclasses set saleMode before
     * calling apply() here and change the title and list label afterwards.
     */
    class BaseMode implements MainMode {

        @Override
        public boolean exit() {
            // exit() always reports the back action as handled. Leaving the mode depends on the
            // confirmation in confirmFlowExit.
            confirmFlowExit();
            return true;
        }

        @Override
        public void apply() {
            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            scannerIv.setVisibility(View.VISIBLE);

            discardBottomLl.setVisibility(View.VISIBLE);
            // The summary starts at zero, and the list button stays disabled until products are
            // added.
            updateDiscardViews(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);

            RamState.sessionData.loadCategory();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // 选中第一个非无分类的分类
            if (RamState.categoryOptions.size() > 0) {
                // If the only category is the one skipped here, nothing is selected and productLs
                // keeps whatever adapter it had before.
                if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0L);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0L);
                }
            } else {
                // With no categories, the product list is bound straight to productCursor, and
                // item clicks go to categoryListener.
                flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
                flowProductAdapter.setItemListener(categoryListener);
                productLs.setAdapter(flowProductAdapter);
            }
        }

        @Override
        public void onProductClick(Product prod) {
            openProductCheck(prod);
        }

        @Override
        public void onListClick() {
            // Opening the list with an empty cart only shows a toast.
            if (!ListUtils.isNotEmpty(RamState.sessionData.funProducts)) {
                showToastRes(R.string.flow_out_car_empty);
            } else {
                ActivityNavigator.openFlowList(MainActivity.this);
            }
        }
    }

    /**
     * 损耗模式
     */
    class DiscardMode implements MainMode {
        @Override
        public boolean exit() {
            // The mode is reset only when the warning is confirmed. exit() returns true either
            // way, so back never leaves the screen directly.
            WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsgRes(R.string.check_discard_exit);
            warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onResult(Intent data) {
                    resetDiscardMode();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onOpened() {
                }
            });

            warningDialog2.showFromActivity(MainActivity.this);

            return true;
        }

        @Override
        public void apply() {
            // saleMode is set before the categories load, matching the flow modes.
            RamState.sessionData.saleMode = 7;

            leftIv.setImageResource(R.drawable.white_back);
            titleTv.setText(R.string.menu_discard);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);

            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardViews(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);

            discardListBtn.setText(getString(R.string.discard_list));

            RamState.sessionData.loadCategory();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // 选中第一个非无分类的分类
            if (RamState.categoryOptions.size() > 0) {
                if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0L);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0L);
                }
            } else {
                discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardProductAdapter.setItemListener(categoryListener);
                productLs.setAdapter(discardProductAdapter);
            }

            // 长按删除已加入损耗的商品
            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is looked up as a product uid, so the list adapter's item ids
                    // must be product uids.
                    SdkProduct sdkProduct = ProductDao.getInstance().findByUid(id);
                    if (sdkProduct == null) {
                        System.out.println("long click product not found: " + id);
                        showToastRes(R.string.product_not_found);
                        return true;
                    }

                    int existInSessionIndex = -1;
                    // The first session entry whose SdkProduct equals the pressed one is chosen. A
                    // product not yet in the session shows no dialog.
                    for (int i = 0; i < RamState.sessionData.funProducts.size(); i++) {
                        if (RamState.sessionData.funProducts.get(i).getSdkProduct().equals(sdkProduct)) {
                            existInSessionIndex = i;
                            break;
                        }
                    }

                    if (existInSessionIndex > -1) {
                        WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsgRes(R.string.discard_delete_warning);
                        // The index is captured when the dialog opens and is removed when it is
                        // confirmed.
                        final int finalExistInSessionIndex = existInSessionIndex;
                        warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onResult(Intent data) {
                                RamState.sessionData.funProducts.remove(finalExistInSessionIndex);
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();

                                // After removal, both lists are redrawn and the summary is
                                // recomputed.
                                refreshDiscardSummary();
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onOpened() {
                            }
                        });

                        warningDialog2.showFromActivity(MainActivity.this);
                    }

                    // The long press is always consumed, including when the product is not found,
                    // so no item click follows.
                    return true;
                }
            });
        }

        @Override
        public void onProductClick(Product prod) {
            // An entry already in the session is reused, so the discard screen edits the existing
            // quantity. If none exists, the tapped product is opened as a new entry.
            Product p = null;
            for (Product product : RamState.sessionData.funProducts) {
                if (product.getSdkProduct().equals(prod.getSdkProduct())) {
                    p = product;
                    break;
                }
            }
            if (p == null) {
                p = prod;
            }

            ActivityNavigator.openProductDiscard(MainActivity.this, p);

        }

        @Override
        public void onListClick() {
        }
    }
}
