/*
 * Turns a wholesale sale or purchase bill into a shareable image and returns the image's file path
 * to the calling screen. onCreate reads the bill from the receiptData extra, loads the print
 * template for the bill's type and sets the title. onFirstFocus then stacks a header, a divider,
 * the product rows and a footer into template_ll, each shaped by the template's item lists. After
 * layout, the ScrollView content is drawn into a bitmap and saved on the CPU pool, and the path
 * goes back as imagePath with RESULT_OK. Every builder method reads the shared bill, customer,
 * item list and sale/purchase flag fields.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.util.ImageMoneyUtils;
import app.common.util.ViewUtil;
import app.common.util.WholesalePrintManager;
import app.data.dao.CashierDao;
import app.data.dao.CaseProductItemForRetailTable;
import cn.valririo.www.database.ProductUnitDao;
import app.log.Logger;
import app.net.ApiUrls;
import app.net.ThreadPools;
import app.cart.CompressConfig;
import app.util.DateUtil;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.PosGlobals;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享小票生成图片
 */
public final class WholesaleReceiptShareActivity extends BaseActivity {
    /**
     * Template loaded in loadReceiptData for the bill's template type. Its header, body and footer
     * lists are pulled into the three fields below once, and the builders only read them
     * afterwards.
     */
    private WholesalePrintTemplate templateSetting;
    /**
     * Header items. Each item's key picks one header TextView: flag 1 shows that view and any
     * other flag hides it. createHeaderView skips keys it does not handle.
     */
    private ArrayList<WholesalePrintTemplateItem> headerSettingList;
    /**
     * Column definitions for the product table, in display order. createRowView walks this list
     * once per row, so the title row and every data row get the same columns with the same
     * weights.
     */
    private ArrayList<WholesalePrintTemplateItem> bodySettingList;
    /**
     * Footer items, handled like the header list but in createFootView. There, the picture keys
     * also load an image through bindImageItem.
     */
    private ArrayList<WholesalePrintTemplateItem> footSettingList;
    /**
     * Lazily created map from a view id to the view found for it. findCachedViewById fills it.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Bill passed in as the receiptData Intent extra. It supplies the customer, the items, the
     * template type, the amounts and the order data.
     */
    private WholesaleBillPrintData billData;
    /**
     * Counterparty taken from the bill. Sale templates show this object as the customer, and
     * purchase templates show the same object as the supplier.
     */
    private WholesaleCustomer customer;
    /**
     * Product lines from the bill, only read here. A null list produces a table with just the
     * column-title row.
     */
    private List<? extends WholesaleProductOrderItem> productOrderItems;
    // true 为销售单模板，false 为采购单模板
    private boolean isSaleTemplate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBus();
        setContentView(R.layout.activity_wholesale_receipt_share);
        // This call must follow setContentView, because loadReceiptData looks up
        // template_title_tv, which exists only once the layout is set.
        loadReceiptData();
    }

    @Override
    protected boolean onFirstFocus() {
        // Building starts here rather than in onCreate. It depends on billData, customer and the
        // template lists that loadReceiptData stored during onCreate.
        generateShareImage();
        // generateShareImage only posts the capture, so the base-class value is returned before
        // the image exists.
        return super.onFirstFocus();
    }

    /**
     * Parts are appended to template_ll in the order header, divider, body rows, footer, and that
     * is also their top-to-bottom order in the saved image.
     */
    private void generateShareImage() {
        if (billData != null) {
            // The loading text stays up until the UI-thread callback after saving calls
            // dismissLoading. Only this branch shows it, so the cancel branch has nothing to
            // dismiss.
            showLoadingText("正在生成分享内容...");
            /* 填充模板 */
            // header
            View view = createHeaderView();
            ((LinearLayout) findCachedViewById(R.id.template_ll)).addView(view);
            // 添加分割线
            int dividerHeight = 1;
            // dividerHeight goes straight into LayoutParams, so the line is 1 pixel tall, not 1
            // dp, whatever the screen density.
            View divider = createDividerView(dividerHeight);
            ((LinearLayout) findCachedViewById(R.id.template_ll)).addView(divider);
            // body
            addBodyRows();
            // footer
            view = createFootView();
            ((LinearLayout) findCachedViewById(R.id.template_ll)).addView(view);
            // 生成图片并返回
            ((ScrollView) findCachedViewById(R.id.template_sv)).post(new Runnable() {
                @Override
                public void run() {
                    // The capture is posted to the ScrollView, so it runs only after the views
                    // added above have gone through layout. Before layout their heights are 0 and
                    // the bitmap would have no content height. The bitmap work then moves to the
                    // CPU pool so that encoding and saving stay off the UI thread.
                    // The whole scroll content is captured, not just the visible window,
                    // because captureScrollView sums the child heights.
                    final Bitmap bitmap = captureScrollView((ScrollView) findCachedViewById(R.id.template_sv));
                    // The bitmap is held in a final local so the pool task can pass it to
                    // saveImage. Nothing in this class keeps or recycles it afterwards.
                    ThreadPools.getCpuPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Fixed file name, so every run passes the same name to saveImage.
                            String savePath = "share.png";
                            ImageUrlUtils.saveImage(bitmap, savePath);
                            // The saved name and the reported path both come from savePath, so
                            // renaming the file changes them together. The caller receives
                            // CompressConfig.basePath joined with that name.
                            final String sharePath = CompressConfig.basePath + savePath;
                            // This step returns to the UI thread, because dismissLoading,
                            // setResult and finish act on the activity and its window.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Intent intent = new Intent();
                                    // The caller reads the file location from the imagePath extra
                                    // of the RESULT_OK intent.
                                    intent.putExtra("imagePath", sharePath);
                                    setResult(RESULT_OK, intent);
                                    // The activity exists only to produce the image, so it closes
                                    // as soon as the result is set.
                                    finish();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // With no bill there is nothing to draw. RESULT_CANCELED with no data tells the caller
            // that no image was made.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Draws the whole scroll content, not just the visible window, into a new bitmap.
     */
    private Bitmap captureScrollView(ScrollView sv) {
        int height = 0;
        // A ScrollView holds a single direct child, so this sum is the full content height. For
        // content 2400 px tall on a 1200 px screen, the bitmap is 2400 px tall.
        int childCount = sv.getChildCount();
        for (int i = 0; i < childCount; i++) {
            height += sv.getChildAt(i).getHeight();
        }
        // Width is the share-image dimension plus 40 px, not the view's measured width. RGB_565
        // has no alpha channel, so any area the views leave transparent keeps the bitmap's initial
        // black.
        Bitmap bitmap = Bitmap.createBitmap(ViewUtil.getDimensionPixelSize(R.dimen.wholesale_share_image_width) + 40, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the ScrollView and its child onto the canvas, starting at the bitmap's
        // origin.
        sv.draw(canvas);
        return bitmap;
    }

    private void addBodyRows() {
        // Rows get a fixed 34 dp height. It is converted to pixels once here and shared by the
        // title row and every data row.
        int rowHeight = (int) ViewUtil.dpToPx(34);
        // 表头
        WholesaleProductOrderItem tmp = new WholesaleProductOrderItem();
        // A blank item with the row number 行号 makes createRowView print column titles. For every
        // column, the title branch is taken before any field of the blank item would be read.
        View itemView = createRowView("行号", false, tmp);
        ((LinearLayout) findCachedViewById(R.id.template_ll)).addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        // 表身
        if (productOrderItems != null) {
            // Numbering starts at 1 and follows list order. rowNo++ passes the current value, so
            // three items get 1, 2 and 3 below the title row.
            int rowNo = 1;
            for (WholesaleProductOrderItem orderItem : productOrderItems) {
                itemView = createRowView(String.valueOf(rowNo++), false, orderItem);
                ((LinearLayout) findCachedViewById(R.id.template_ll)).addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            }
        }
    }

    /**
     * Sets up the shared state the build depends on: the bill, the customer, the items, the
     * template type and the title.
     */
    private void loadReceiptData() {
        Intent intent = getIntent();
        billData = intent.getParcelableExtra("receiptData");
        if (billData != null) {
            customer = billData.getWholesaleCustomer();
            productOrderItems = billData.getProductOrderItems();
            // Template type 0 selects the sale layouts. Any other value, for example 1, selects
            // the purchase layouts and the 采购单 title.
            isSaleTemplate = billData.getTemplateType() == 0;
        }
        // The same template type value decides which stored template WholesalePrintManager
        // returns.
        templateSetting = WholesalePrintManager.instance.loadTemplate(billData.getTemplateType());
        // 解析模板配置参数
        headerSettingList = templateSetting.getHeaderList();
        // The three lists are read later, by createHeaderView, createRowView and createFootView in
        // turn.
        bodySettingList = templateSetting.getBodyList();
        footSettingList = templateSetting.getFooterList();
        /* 标题 */
        String title = "";
        // With a logged-in user, the title is the company name followed by the bill kind. Without
        // one, it is only 销售单 or 采购单.
        if (PosGlobals.user != null) {
            title = PosGlobals.user.getCompany();
        }
        title += isSaleTemplate ? "销售单" : "采购单";
        ((TextView) findCachedViewById(R.id.template_title_tv)).setText(title);
    }

    /**
     * 创建表头
     *
     * @return 表头view
     */
    private View createHeaderView() {
        // Sale and purchase headers use different layouts, and each branch below looks up only ids
        // from its own layout.
        int layoutId = isSaleTemplate ? R.layout.layout_wholesale_sale_template_header_for_share : R.layout.layout_wholesale_purchase_template_header_for_share;
        View headerView = LayoutInflater.from(this).inflate(layoutId, null);
        if (isSaleTemplate) {
            // 配置表头
            TextView textView;
            // Each header item toggles one TextView. fillSaleHeaderView sets the texts afterwards
            // whether the views are shown or not, so hidden lines still carry values.
            for (WholesalePrintTemplateItem item : headerSettingList) {
                // Keys are matched as exact strings. A key with no case here, such as a purchase
                // key, leaves its view with the layout's own visibility.
                switch (item.getItem()) {
                    case "customerName":
                        // Only flag 1 shows a line. A flag of 0 or any other number hides it with
                        // GONE, which also removes the line's space from the header.
                        if (item.getFlag() == 1) {
                            // 显示客户名称
                            textView = headerView.findViewById(R.id.sale_customer_name_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏客户名称
                            textView = headerView.findViewById(R.id.sale_customer_name_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "customerTel":
                        if (item.getFlag() == 1) {
                            // 显示客户电话
                            textView = headerView.findViewById(R.id.sale_customer_tel_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏客户电话
                            textView = headerView.findViewById(R.id.sale_customer_tel_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "customerAddress":
                        if (item.getFlag() == 1) {
                            // 显示客户地址
                            textView = headerView.findViewById(R.id.sale_customer_address_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏客户地址
                            textView = headerView.findViewById(R.id.sale_customer_address_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "customerRemark":
                        if (item.getFlag() == 1) {
                            // 显示客户备注
                            textView = headerView.findViewById(R.id.sale_customer_remark_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏客户备注
                            textView = headerView.findViewById(R.id.sale_customer_remark_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "orderNo":
                        if (item.getFlag() == 1) {
                            // 显示订单号
                            textView = headerView.findViewById(R.id.sale_order_no_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏订单号
                            textView = headerView.findViewById(R.id.sale_order_no_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "orderTime":
                        if (item.getFlag() == 1) {
                            // 显示下单时间
                            textView = headerView.findViewById(R.id.sale_order_time_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏下单时间
                            textView = headerView.findViewById(R.id.sale_order_time_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    // The print-time line, when shown, displays the moment the image is generated,
                    // as filled by fillSaleHeaderView.
                    case "printTime":
                        if (item.getFlag() == 1) {
                            // 显示打印时间
                            textView = headerView.findViewById(R.id.sale_print_time_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏打印时间
                            textView = headerView.findViewById(R.id.sale_print_time_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "customRemark":
                        // Custom text needs both flag 1 and a non-empty attribute, because the
                        // attribute itself is the text shown. Flag 1 with an empty attribute hides
                        // the line.
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            // 显示自定义文字
                            textView = headerView.findViewById(R.id.sale_custom_remark_tv);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(item.getAttribute());
                        } else {
                            // 隐藏自定义文字
                            textView = headerView.findViewById(R.id.sale_custom_remark_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Filling runs after the visibility pass. The order does not change the result,
            // because filling only sets text.
            fillSaleHeaderView(headerView);
        } else {
            // 配置表头
            TextView textView;
            // Purchase keys differ from the sale keys, for example supplierName instead of
            // customerName, and they map to the purchase_ ids.
            for (WholesalePrintTemplateItem item : headerSettingList) {
                switch (item.getItem()) {
                    case "supplierName":
                        if (item.getFlag() == 1) {
                            // 显示供应商名称
                            textView = headerView.findViewById(R.id.purchase_supplier_name_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏供应商名称
                            textView = headerView.findViewById(R.id.purchase_supplier_name_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "supplierTel":
                        if (item.getFlag() == 1) {
                            // 显示供应商电话
                            textView = headerView.findViewById(R.id.purchase_supplier_tel_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏供应商电话
                            textView = headerView.findViewById(R.id.purchase_supplier_tel_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "supplierAddress":
                        if (item.getFlag() == 1) {
                            // 显示供应商地址
                            textView = headerView.findViewById(R.id.purchase_supplier_address_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏供应商地址
                            textView = headerView.findViewById(R.id.purchase_supplier_address_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    // The warehouse line can be shown, but fillPurchaseHeaderView writes only its
                    // label into it.
                    case "storageWareHouse":
                        if (item.getFlag() == 1) {
                            // 显示入库仓
                            textView = headerView.findViewById(R.id.purchase_storage_warehouse_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏入库仓
                            textView = headerView.findViewById(R.id.purchase_storage_warehouse_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "purchaseOrderNo":
                        if (item.getFlag() == 1) {
                            // 显示订单号
                            textView = headerView.findViewById(R.id.purchase_order_no_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏订单号
                            textView = headerView.findViewById(R.id.purchase_order_no_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "originator":
                        if (item.getFlag() == 1) {
                            // 显示制单人
                            textView = headerView.findViewById(R.id.purchase_originator_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏制单人
                            textView = headerView.findViewById(R.id.purchase_originator_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    // purchaseTime toggles the order-time view, which is filled with the bill's
                    // date time as 制单时间.
                    case "purchaseTime":
                        if (item.getFlag() == 1) {
                            // 显示制单时间
                            textView = headerView.findViewById(R.id.purchase_order_time_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏制单时间
                            textView = headerView.findViewById(R.id.purchase_order_time_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "purchasePrintTime":
                        if (item.getFlag() == 1) {
                            // 显示打印时间
                            textView = headerView.findViewById(R.id.purchase_print_time_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏打印时间
                            textView = headerView.findViewById(R.id.purchase_print_time_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Writes the supplier, order and time texts into the views toggled above.
            fillPurchaseHeaderView(headerView);
        }
        return headerView;
    }

    /**
     * 填充销售单模板表头
     *
     * @param headerView 表头view
     */
    // lint disable
    @SuppressLint("SetTextI18n")
    private void fillSaleHeaderView(View headerView) {
        // 填充客户信息
        TextView textView;
        // Without a customer, every customer line gets only its label. With one, each line is the
        // label followed by the customer's value.
        if (customer != null) {
            textView = headerView.findViewById(R.id.sale_customer_name_tv);
            textView.setText("客户名称：" + (customer != null ? customer.getName() : null));
            textView = headerView.findViewById(R.id.sale_customer_tel_tv);
            textView.setText("客户电话：" + (customer != null ? customer.getTel() : null));
            textView = headerView.findViewById(R.id.sale_customer_address_tv);
            textView.setText("客户地址：" + (customer != null ? customer.getAddress() : null));
            // Concatenating a null remark would produce the text null, so that case gets the bare
            // label instead.
            if (customer.getRemarks() != null) {
                textView = headerView.findViewById(R.id.sale_customer_remark_tv);
                textView.setText("客户备注：" + (customer != null ? customer.getRemarks() : null));
            } else {
                textView = headerView.findViewById(R.id.sale_customer_remark_tv);
                textView.setText("客户备注：");
            }
        } else {
            textView = headerView.findViewById(R.id.sale_customer_name_tv);
            textView.setText("客户名称：");
            textView = headerView.findViewById(R.id.sale_customer_tel_tv);
            textView.setText("客户电话：");
            textView = headerView.findViewById(R.id.sale_customer_address_tv);
            textView.setText("客户地址：");
            textView = headerView.findViewById(R.id.sale_customer_remark_tv);
            textView.setText("客户备注：");
        }
        // 填充订单信息
        textView = headerView.findViewById(R.id.sale_order_no_tv);
        // Order number and order time come from the bill, whether or not a customer is set.
        textView.setText("订单号：" + (billData != null ? billData.getSn() : null));
        textView = headerView.findViewById(R.id.sale_order_time_tv);
        textView.setText("下单时间：" + (billData != null ? billData.getDateTime() : null));
        textView = headerView.findViewById(R.id.sale_print_time_tv);
        // Print time is the moment of generation, not a time stored on the bill.
        textView.setText("打印时间：" + DateUtil.nowString());
    }

    /**
     * 填充采购单模板表头
     *
     * @param headerView 表头view
     */
    // lint disable
    @SuppressLint("SetTextI18n")
    private void fillPurchaseHeaderView(View headerView) {
        // 填充供应商信息
        TextView textView;
        // The purchase header treats the bill's customer object as the supplier.
        if (customer != null) {
            textView = headerView.findViewById(R.id.purchase_supplier_name_tv);
            textView.setText("供应商名称：" + (customer != null ? customer.getName() : null));
            textView = headerView.findViewById(R.id.purchase_supplier_tel_tv);
            textView.setText("供应商电话：" + (customer != null ? customer.getTel() : null));
            textView = headerView.findViewById(R.id.purchase_supplier_address_tv);
            textView.setText("供应商地址：" + (customer != null ? customer.getAddress() : null));
        } else {
            textView = headerView.findViewById(R.id.purchase_supplier_name_tv);
            textView.setText("供应商名称：");
            textView = headerView.findViewById(R.id.purchase_supplier_tel_tv);
            textView.setText("供应商电话：");
            textView = headerView.findViewById(R.id.purchase_supplier_address_tv);
            textView.setText("供应商地址：");
        }
        // 填充采购单信息
        textView = headerView.findViewById(R.id.purchase_storage_warehouse_tv);
        // Only the label is written. No warehouse value is read from the bill here.
        textView.setText("入库仓：");
        textView = headerView.findViewById(R.id.purchase_order_no_tv);
        textView.setText("订单号：" + (billData != null ? billData.getSn() : null));
        textView = headerView.findViewById(R.id.purchase_originator_tv);
        // The originator line shows the bill's job number as it is. The sale footer's staff line,
        // by contrast, tries to resolve that number to a cashier name.
        textView.setText("制单人：" + (billData != null ? billData.getJobNumber() : null));
        textView = headerView.findViewById(R.id.purchase_order_time_tv);
        textView.setText("制单时间：" + (billData != null ? billData.getDateTime() : null));
        textView = headerView.findViewById(R.id.purchase_print_time_tv);
        textView.setText("打印时间：" + DateUtil.nowString());
    }

    private View createFootView() {
        // The footer is chosen by the same flag as the header, and that flag does not change after
        // loadReceiptData, so header and footer always match the bill type.
        int layoutId = isSaleTemplate ? R.layout.layout_wholesale_sale_template_foot_for_share : R.layout.layout_wholesale_purchase_template_foot_for_share;
        View footView = LayoutInflater.from(this).inflate(layoutId, null);
        if (isSaleTemplate) {
            TextView textView;
            LinearLayout linearLayout;
            NetworkImageView networkImageView;
            // Sale footer items toggle either a TextView or, for the three picture codes, the
            // LinearLayout that holds the picture.
            for (WholesalePrintTemplateItem item : footSettingList) {
                switch (item.getItem()) {
                    case "originalAmount":
                        if (item.getFlag() == 1) {
                            // 显示合计金额
                            textView = footView.findViewById(R.id.sale_original_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏合计金额
                            textView = footView.findViewById(R.id.sale_original_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "originalAmountCapital":
                        if (item.getFlag() == 1) {
                            // 显示合计金额大写
                            textView = footView.findViewById(R.id.sale_original_amount_capital_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏合计金额大写
                            textView = footView.findViewById(R.id.sale_original_amount_capital_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "discountAmount":
                        if (item.getFlag() == 1) {
                            // 显示优惠金额
                            textView = footView.findViewById(R.id.sale_discount_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏优惠金额
                            textView = footView.findViewById(R.id.sale_discount_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "totalAmount":
                        if (item.getFlag() == 1) {
                            // 显示应收金额
                            textView = footView.findViewById(R.id.sale_total_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏应收金额
                            textView = footView.findViewById(R.id.sale_total_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "receivedAmount":
                        if (item.getFlag() == 1) {
                            // 显示实收金额
                            textView = footView.findViewById(R.id.sale_receive_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏实收金额
                            textView = footView.findViewById(R.id.sale_receive_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "debtAmount":
                        if (item.getFlag() == 1) {
                            // 显示总欠款
                            textView = footView.findViewById(R.id.sale_debt_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏总欠款
                            textView = footView.findViewById(R.id.sale_debt_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "orderStaff":
                        if (item.getFlag() == 1) {
                            // 显示开单员
                            textView = footView.findViewById(R.id.sale_order_staff_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏开单员
                            textView = footView.findViewById(R.id.sale_order_staff_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "orderRemark":
                        if (item.getFlag() == 1) {
                            // 显示订单备注
                            textView = footView.findViewById(R.id.sale_order_remark_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏订单备注
                            textView = footView.findViewById(R.id.sale_order_remark_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    // customRemark1 and customRemark2 follow the header's customRemark rule: flag
                    // 1 plus non-empty attribute text, which becomes the line's text.
                    case "customRemark1":
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            // 显示自定义文字
                            textView = footView.findViewById(R.id.sale_custom_remark1_tv);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(item.getAttribute());
                        } else {
                            // 隐藏自定义文字
                            textView = footView.findViewById(R.id.sale_custom_remark1_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "customRemark2":
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            // 显示自定义文字
                            textView = footView.findViewById(R.id.sale_custom_remark2_tv);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(item.getAttribute());
                        } else {
                            // 隐藏自定义文字
                            textView = footView.findViewById(R.id.sale_custom_remark2_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "paymentCode":
                        // Showing a code makes its container visible and then loads the picture
                        // from the item's attribute. Hiding it skips loading altogether.
                        if (item.getFlag() == 1) {
                            // 显示付款码
                            linearLayout = footView.findViewById(R.id.payment_code_ll);
                            linearLayout.setVisibility(View.VISIBLE);
                            networkImageView = footView.findViewById(R.id.payment_code_iv);
                            bindImageItem(item, networkImageView);
                        } else {
                            // 隐藏付款码
                            linearLayout = footView.findViewById(R.id.payment_code_ll);
                            linearLayout.setVisibility(View.GONE);
                        }
                        break;
                    case "storeCode":
                        // storeCode and merchantWxCode follow the payment-code pattern, each with
                        // its own container and image ids.
                        if (item.getFlag() == 1) {
                            // 显示店铺码
                            linearLayout = footView.findViewById(R.id.store_code_ll);
                            linearLayout.setVisibility(View.VISIBLE);
                            networkImageView = footView.findViewById(R.id.store_code_iv);
                            bindImageItem(item, networkImageView);
                        } else {
                            // 隐藏店铺码
                            linearLayout = footView.findViewById(R.id.store_code_ll);
                            linearLayout.setVisibility(View.GONE);
                        }
                        break;
                    case "merchantWxCode":
                        if (item.getFlag() == 1) {
                            // 显示商家wx码
                            linearLayout = footView.findViewById(R.id.merchants_wx_code_ll);
                            linearLayout.setVisibility(View.VISIBLE);
                            networkImageView = footView.findViewById(R.id.merchants_wx_code_iv);
                            bindImageItem(item, networkImageView);
                        } else {
                            // 隐藏商家wx码
                            linearLayout = footView.findViewById(R.id.merchants_wx_code_ll);
                            linearLayout.setVisibility(View.GONE);
                        }
                        break;
                    case "customerSignature":
                        if (item.getFlag() == 1) {
                            // 显示客户签字
                            textView = footView.findViewById(R.id.sale_customer_signature_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏客户签字
                            textView = footView.findViewById(R.id.sale_customer_signature_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Sets the amount, staff, remark and quantity texts after all the toggles.
            fillSaleFootView(footView);
        } else {
            TextView textView;
            // The purchase footer has no picture items, so only TextViews are toggled.
            for (WholesalePrintTemplateItem item : footSettingList) {
                switch (item.getItem()) {
                    // purchaseOriginalAmount toggles purchase_total_amount_tv, which
                    // fillPurchaseFootView fills with the bill's original amount as 合计.
                    case "purchaseOriginalAmount":
                        if (item.getFlag() == 1) {
                            // 显示合计金额
                            textView = footView.findViewById(R.id.purchase_total_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏合计金额
                            textView = footView.findViewById(R.id.purchase_total_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "realPayAmount":
                        if (item.getFlag() == 1) {
                            // 显示实付金额
                            textView = footView.findViewById(R.id.purchase_real_pay_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏实付金额
                            textView = footView.findViewById(R.id.purchase_real_pay_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "purchaseDebtAmount":
                        if (item.getFlag() == 1) {
                            // 显示本单欠款
                            textView = footView.findViewById(R.id.purchase_debt_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏本单欠款
                            textView = footView.findViewById(R.id.purchase_debt_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "totalDebtAmount":
                        if (item.getFlag() == 1) {
                            // 显示总欠款
                            textView = footView.findViewById(R.id.purchase_total_debt_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏总欠款
                            textView = footView.findViewById(R.id.purchase_total_debt_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    // payableAmount and payableAmountCapital toggle the payable lines, both filled
                    // from the bill's total amount.
                    case "payableAmount":
                        if (item.getFlag() == 1) {
                            // 显示应付金额
                            textView = footView.findViewById(R.id.purchase_payable_amount_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏应付金额
                            textView = footView.findViewById(R.id.purchase_payable_amount_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "payableAmountCapital":
                        if (item.getFlag() == 1) {
                            // 显示应付金额大写
                            textView = footView.findViewById(R.id.purchase_payable_amount_capital_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏应付金额大写
                            textView = footView.findViewById(R.id.purchase_payable_amount_capital_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "agentSignature":
                        if (item.getFlag() == 1) {
                            // 显示经办人签字
                            textView = footView.findViewById(R.id.purchase_agent_sign_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏经办人签字
                            textView = footView.findViewById(R.id.purchase_agent_sign_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                    case "purchaseOrderRemark":
                        if (item.getFlag() == 1) {
                            // 显示订单备注
                            textView = footView.findViewById(R.id.purchase_order_remark_tv);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏订单备注
                            textView = footView.findViewById(R.id.purchase_order_remark_tv);
                            textView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Writes the purchase amounts, debts, remark and quantity into the views toggled
            // above.
            fillPurchaseFootView(footView);
        }
        return footView;
    }

    /**
     * 填充销售单脚部
     *
     * @param footView 脚部视图
     */
    // lint disable
    @SuppressLint("SetTextI18n")
    private void fillSaleFootView(View footView) {
        // 填充脚部信息
        TextView textView;
        textView = footView.findViewById(R.id.sale_original_amount_tv);
        // 合计 shows the bill's original amount, before any discount.
        textView.setText("合计：" + NumberUtils.formatDefault(billData != null ? billData.getOriginalAmount() : null));
        textView = footView.findViewById(R.id.sale_original_amount_capital_tv);
        // The uppercase line converts the same original amount with
        // ImageMoneyUtils.toChineseAmount.
        textView.setText("合计大写：" + ImageMoneyUtils.toChineseAmount(billData != null ? billData.getOriginalAmount() : null));
        // The discount is derived as original minus total amount. For example, an original of
        // 100.00 and a total of 92.50 give 7.50. When the original amount is null, the discount
        // view keeps its layout text.
        if (billData.getOriginalAmount() != null) {
            textView = footView.findViewById(R.id.sale_discount_amount_tv);
            textView.setText("优惠金额：" + NumberUtils.formatDefault(billData.getOriginalAmount().subtract(billData.getTotalAmount())));
        }
        textView = footView.findViewById(R.id.sale_total_amount_tv);
        // 应收 is the bill's total amount, which is the original amount less the discount shown
        // above.
        textView.setText("应收金额：" + NumberUtils.formatDefault(billData.getTotalAmount()));
        textView = footView.findViewById(R.id.sale_receive_amount_tv);
        textView.setText("实收金额：" + NumberUtils.formatDefault(billData.getReceivedAmount()));
        textView = footView.findViewById(R.id.sale_debt_amount_tv);
        // This is the customer's overall debt, not this bill's. The purchase footer shows the
        // bill's own debt on a separate line.
        textView.setText("总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney()));

        // 开单员优先显示收银员名称，找不到时显示工号
        List<SdkCashier> sdkCashiers = CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{billData.getJobNumber()});
        if (!sdkCashiers.isEmpty()) {
            textView = footView.findViewById(R.id.sale_order_staff_tv);
            textView.setText("开单员：" + sdkCashiers.get(0).getName());
        } else {
            textView = footView.findViewById(R.id.sale_order_staff_tv);
            textView.setText("开单员：" + billData.getJobNumber());
        }
        textView = footView.findViewById(R.id.sale_order_remark_tv);
        // The order remark is appended as it is from the bill.
        textView.setText("订单备注：" + billData.getComment());
        textView = footView.findViewById(R.id.sale_total_quantity_tv);
        // The total-quantity line has no template key in createFootView, so it keeps the layout's
        // own visibility and is filled every time.
        textView.setText("合计数量：" + NumberUtils.formatDefault(billData.calTotalQuantity()));
    }

    /**
     * 填充采购单模板的脚部
     *
     * @param footView 脚部view
     */
    // lint disable
    @SuppressLint("SetTextI18n")
    private void fillPurchaseFootView(View footView) {
        // 填充采购单信息
        TextView textView;
        textView = footView.findViewById(R.id.purchase_total_amount_tv);
        // In purchase terms, 合计 is the original amount and 应付 is the bill's total amount.
        textView.setText("合计：" + NumberUtils.formatDefault(billData != null ? billData.getOriginalAmount() : null));
        textView = footView.findViewById(R.id.purchase_payable_amount_tv);
        textView.setText("应付金额：" + NumberUtils.formatDefault(billData != null ? billData.getTotalAmount() : null));
        textView = footView.findViewById(R.id.purchase_payable_amount_capital_tv);
        // The uppercase payable line converts the total amount, not the original amount used for
        // 合计.
        textView.setText("应付金额大写：" + ImageMoneyUtils.toChineseAmount(billData != null ? billData.getTotalAmount() : null));
        textView = footView.findViewById(R.id.purchase_real_pay_amount_tv);
        // 实付 reads the same received-amount field that the sale footer shows as 实收.
        textView.setText("实付金额：" + NumberUtils.formatDefault(billData.getReceivedAmount()));
        textView = footView.findViewById(R.id.purchase_debt_amount_tv);
        // 本单欠款 comes straight from the bill's debt amount and is not recomputed here from the
        // payable and paid amounts.
        textView.setText("本单欠款：" + NumberUtils.formatDefault(billData.getDebtAmount()));
        textView = footView.findViewById(R.id.purchase_total_debt_amount_tv);
        // Overall debt is read from the bill's customer object, which the purchase header shows as
        // the supplier.
        textView.setText("总欠款：" + NumberUtils.formatDefault(customer.getDebtMoney()));
        textView = footView.findViewById(R.id.purchase_order_remark_tv);
        textView.setText("订单备注：" + billData.getComment());
        textView = footView.findViewById(R.id.purchase_total_quantity_tv);
        // Like the sale footer, the quantity line is not toggled by any template key.
        textView.setText("合计数量：" + NumberUtils.formatDefault(billData.calTotalQuantity()));
    }

    /**
     * 创建相应的订单item行
     *
     * @param orderItem 订单item
     * @param rowNo     行号
     * @return 订单item视图
     */
    // lint disable
    @SuppressLint("SetTextI18n")
    private View createRowView(String rowNo, boolean hasPromotion, WholesaleProductOrderItem orderItem) {
        // Builds one table row by inflating one cell per body item and attaching the cells whose
        // flag is 1, in list order.
        TextView textView;
        View itemView;
        // 添加行
        View rowView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row_for_share, null);
        // 添加列
        for (WholesalePrintTemplateItem item : bodySettingList) {
            // A cell is inflated for every body item, but only cells of items with flag 1 are
            // added to the row below.
            itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row_item_for_share, null);
            // 行号为"行号"时是表头行，显示列名
            boolean hasRowNo = "行号".equals(rowNo);
            // Items with any flag other than 1 add no cell, so the remaining columns share the
            // whole row width.
            if (item.getFlag() == 1) {
                switch (item.getItem()) {
                    case "productName":
                        // Both calls in this class pass false for hasPromotion, so these text
                        // blocks run. When it is true, the cell keeps its layout text but still
                        // takes its column width.
                        if (!hasPromotion) {
                            // 显示商品名
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "商品名" : orderItem.getProductName());
                        }
                        // Width is a weight, not pixels. With column widths 3, 1 and 2, the first
                        // column gets 3 of 6 parts, or half the row.
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "barcode":
                        if (!hasPromotion) {
                            // 显示条码
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "条码" : orderItem.productBarcode);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    // The row-number column prints rowNo itself, so the title row shows 行号 in this
                    // column.
                    case "rowNum":
                        // 显示自增序号
                        textView = itemView.findViewById(R.id.item_tv);
                        textView.setText(rowNo);
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "quantity":
                        // 显示商品数量
                        textView = itemView.findViewById(R.id.item_tv);
                        // Quantity goes through formatDefault. The amount column further down
                        // shows the item's own subtotal rather than multiplying price by quantity
                        // here.
                        textView.setText(hasRowNo ? "数量" : NumberUtils.formatDefault(orderItem.getProductQuantity()));
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "price":
                        if (!hasPromotion) {
                            // 显示商品单价
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "单价" : NumberUtils.formatDefault(orderItem.getShopSellPrice()));
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "goodsNo":
                        if (!hasPromotion) {
                            // 显示货号
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "货号" : orderItem.goodsNo);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "unit":
                        if (!hasPromotion) {
                            // 显示单位
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "单位" : orderItem.unit);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "brand":
                        if (!hasPromotion) {
                            // 显示品牌
                            if (hasRowNo) {
                                textView = itemView.findViewById(R.id.item_tv);
                                textView.setText("品牌");
                            } else if (orderItem.brandName != null) {
                                textView = itemView.findViewById(R.id.item_tv);
                                textView.setText(orderItem.brandName);
                            } else {
                                textView = itemView.findViewById(R.id.item_tv);
                                textView.setText("");
                            }
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "specification":
                        if (!hasPromotion) {
                            // 显示规格
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "规格" : orderItem.specification);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "amount":
                        // 显示小计
                        textView = itemView.findViewById(R.id.item_tv);
                        textView.setText(hasRowNo ? "金额" : NumberUtils.formatDefault(orderItem.getProductTotalAmount()));
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "remark":
                        if (!hasPromotion) {
                            // 显示备注
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "备注" : orderItem.getComment());
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    // Purchase keys mirror the sale keys. Their title texts differ only where the
                    // data differs, as with 进价 for purchasePrice.
                    case "purchaseRowNum":
                        // 显示自增序号
                        textView = itemView.findViewById(R.id.item_tv);
                        textView.setText(rowNo);
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseProductName":
                        if (!hasPromotion) {
                            // 显示商品名
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "商品名" : orderItem.getProductName());
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseGoodsNo":
                        if (!hasPromotion) {
                            // 显示货号
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "货号" : orderItem.goodsNo);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseBarcode":
                        if (!hasPromotion) {
                            // 显示条码
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "条码" : orderItem.productBarcode);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseSpecification":
                        if (!hasPromotion) {
                            // 显示规格
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "规格" : orderItem.specification);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseUnit":
                        if (!hasPromotion) {
                            // 显示单位
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "单位" : orderItem.unit);
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseQuantity":
                        // 显示商品数量
                        textView = itemView.findViewById(R.id.item_tv);
                        textView.setText(hasRowNo ? "数量" : NumberUtils.formatDefault(orderItem.getProductQuantity()));
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchasePrice":
                        if (!hasPromotion) {
                            // 显示商品进价
                            textView = itemView.findViewById(R.id.item_tv);
                            textView.setText(hasRowNo ? "进价" : NumberUtils.formatDefault(orderItem.getProductBuyPrice()));
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseAmount":
                        // 显示小计
                        textView = itemView.findViewById(R.id.item_tv);
                        textView.setText(hasRowNo ? "金额" : NumberUtils.formatDefault(orderItem.getProductTotalAmount()));
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    case "purchaseConversionRelation":
                    // Both conversion keys share one branch. The title row gets no text in this
                    // column, because text is set here only for data rows.
                    case "conversionRelation":
                        // 显示换算关系
                        if (!hasRowNo && !hasPromotion) {
                            // Looks up the case product whose caseProductUid is this item's
                            // product uid. Only the first match is used.
                            List<SdkCaseProductItemForRetail> caseProductItemForRetailList = CaseProductItemForRetailTable.getInstance().queryCaseProducts("caseProductUid=?", new String[]{String.valueOf(orderItem.getProductUid())});
                            if (caseProductItemForRetailList.size() > 0) {
                                // The text starts as 1, the item's unit and an equals sign. For
                                // example, unit 箱 holding 12 of unit 瓶 yields 1箱= followed by the
                                // formatted 12 and 瓶.
                                StringBuilder stringBuilder = new StringBuilder("1" + orderItem.unit + "=");
                                SdkCaseProductItemForRetail caseProductItemForRetail = caseProductItemForRetailList.get(0);
                                // The inner unit name is looked up by the case item's unit uid. If
                                // that unit is not found, the cell shows 无 instead of a half-built
                                // text.
                                ArrayList<SyncProductUnit> unitList = ProductUnitDao.getInstance().queryProductUnits("uid=?", new String[]{String.valueOf(caseProductItemForRetail.getCaseItemProductUnitUid())});
                                if (unitList.size() > 0) {
                                    stringBuilder.append(NumberUtils.formatDefault(caseProductItemForRetail.getCaseItemProductQuantity())).append(unitList.get(0).getName());
                                    textView = itemView.findViewById(R.id.item_tv);
                                    textView.setText(stringBuilder.toString());
                                } else {
                                    textView = itemView.findViewById(R.id.item_tv);
                                    textView.setText("无");
                                }
                            } else {
                                // No case product for this item means there is no conversion to
                                // show.
                                textView = itemView.findViewById(R.id.item_tv);
                                textView.setText("无");
                            }
                        }
                        itemView.setLayoutParams(createColumnParams(item.getWidth().floatValue()));
                        break;
                    // Unknown keys still reach the addView below, so they add a cell with no text
                    // set and no column weight.
                    default:
                        break;
                }
                ((LinearLayout) rowView.findViewById(R.id.row_ll)).addView(itemView);
            }
        }
        return rowView;
    }

    private LinearLayout.LayoutParams createColumnParams(float weight) {
        // Logs each column weight every time a cell is laid out.
        Logger.printConcatenated("weight ===", weight);
        // A zero width with a weight lets LinearLayout split the row by weight alone. The height
        // fills the fixed row height set in addBodyRows.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
    }

    /**
     * 创建分割view
     *
     * @param dividerHeight 分割高度
     * @return 分割view
     */
    private View createDividerView(int dividerHeight) {
        // The divider is a plain view whose only content is its background color.
        View view = new View(this);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        view.setLayoutParams(params);
        view.setBackgroundColor(ViewUtil.getColor(R.color.line2));
        return view;
    }

    /**
     * An empty attribute loads nothing, which leaves the image view as inflated even though its
     * container was made visible.
     */
    private void bindImageItem(WholesalePrintTemplateItem item, NetworkImageView networkImageView) {
        if (!TextUtils.isEmpty(item.getAttribute())) {
            // The item's width doubles as the source switch. Above zero, the attribute is a local
            // file path. Zero or below, it is a server path.
            if (item.getWidth().compareTo(BigDecimal.ZERO) > 0) {
                networkImageView.setLocalImage(true);
                // 加载本地图片
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decoding every fourth pixel in each direction turns an 800 x 800 file into 200 x
                // 200, which is one sixteenth of the pixels.
                opts.inSampleSize = 4;//为了减少图片内存,将图片宽高缩小为原来的1/4
                // decodeFile returns null when the file cannot be read or decoded, leaving the
                // view without a picture.
                networkImageView.setImageBitmap(BitmapFactory.decodeFile(item.getAttribute(), opts));
            } else {
                // 加载网络图片
                String subPath = ImageUrlUtils.toRelativePath(item.getAttribute());
                // The attribute is reduced to a relative path, resolved against the order server
                // URL and fetched through the app's shared image loader.
                networkImageView.setImageUrl(ApiUrls.getOrderUrl() + subPath, ManagerApp.getImageLoader());
            }
        }
    }

    /**
     * Returns the same view instance for an id once it has been found, so repeated lookups of
     * template_ll and template_sv skip the view-tree search.
     */
    public View findCachedViewById(int id) {
        // The map is created on first use, so no setup is needed before the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is stored, but get still returns null for it, so an id that is
        // not found is searched again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
