/*
 * Renders an on-screen preview of a wholesale print template for sale or purchase orders, using
 * paper and template settings from the launching Intent and filling the table with fixed sample
 * rows. onCreate sets the content view and reads the settings through loadSettings. Once the
 * window first gains focus, buildPreview posts work to the scroll view, and that work stacks
 * header, column-title row, data rows and footer into one vertical LinearLayout. The header and
 * footer builders inflate a sale or purchase layout and show or hide its views by each template
 * item's flag, while createRowView turns the body item list into weighted table cells. When page
 * numbers, page totals or a repeated header or footer are on, rows are split into simulated pages
 * by adding measured pixel heights against a per-paper-style page height.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.net.ApiUrls;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.WholesalePrintPaperPage;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public final class WholesalePreviewTemplateActivity extends BaseActivity {
    /**
     * Raw map from a boxed view id to the View found for it; findCachedView creates it on first
     * use and nothing in this class clears it, so it assumes the content view is set only once.
     */
    private HashMap viewCache;
    /**
     * The header, body and footer item lists come from templateSetting in loadSettings; each entry
     * carries a key, a visibility flag and, where a builder reads them, an attribute text and a
     * width.
     */
    private ArrayList<WholesalePrintTemplateItem> headerList;
    private ArrayList<WholesalePrintTemplateItem> bodyList;
    private ArrayList<WholesalePrintTemplateItem> footerList;
    /**
     * Paper options read from the Intent; only their page part is used, through pageSetting.
     */
    private WholesalePrintPaperSetting paperSetting;
    /**
     * Template read from the Intent; it supplies the template type, the paper style and the three
     * item lists.
     */
    private WholesalePrintTemplate templateSetting;
    /**
     * True selects the sale layouts and keys and false the purchase ones; loadSettings replaces
     * this initial true from the template type before any view is built.
     */
    private boolean isSaleTemplate = true;
    private WholesalePrintPaperPage pageSetting;
    /**
     * True when any of page totals, page numbers, repeated header or repeated footer is switched
     * on; only then does buildPreview split the sample rows into simulated pages.
     */
    private boolean isMultiPage;

    /**
     * Builds the fixed sample line used for every data row of the preview; each call returns a
     * fresh object, so buildPreview can add up its amounts without the rows sharing state.
     */
    private final WholesaleProductOrderItem createSampleItem() {
        WholesaleProductOrderItem item = new WholesaleProductOrderItem();
        item.productBarcode = "167899";
        item.setProductName("棒棒糖");
        item.goodsNo = "XS22";
        item.specification = "大";
        // The numbers are kept consistent by hand: sell price 9 times quantity 100 gives the 900
        // total set below, and buildPreview adds quantity and total from these fields into the
        // page sums.
        item.setShopSellPrice(new BigDecimal(9));
        item.unit = "打";
        item.setProductQuantity(new BigDecimal(100));
        item.setProductTotalAmount(new BigDecimal(900));
        item.setProductBuyPrice(new BigDecimal(5));
        item.setComment("无");
        return item;
    }

    /**
     * Inflates the sale or purchase footer layout, shows or hides each footer view according to
     * footerList and returns a view that is already measured, so buildPreview can read its height
     * before attaching it. In a paged preview it is called once per page, and each call inflates a
     * new view because an Android view can have only one parent.
     */
    private final View createFootView() {
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // applied, so the size comes from the measure call at the end.
        int rIdFoot = isSaleTemplate ? R.layout.layout_wholesale_sale_template_foot :
                R.layout.layout_wholesale_purchase_template_foot;
        View footView = LayoutInflater.from(this).inflate(rIdFoot, null);
        if (isSaleTemplate) {
            for (WholesalePrintTemplateItem item : footerList) {
                // Only keys present in footerList are touched; a view whose key is absent keeps
                // the visibility its layout XML gives it, and unknown keys fall to default and
                // change nothing.
                switch (item.getItem()) {
                    case "totalQuantity": {
                        // A flag of exactly 1 shows the field; any other value hides it with GONE,
                        // so it takes no space and adds nothing to the measured height used for
                        // page splitting.
                        if (item.getFlag() == 1) {
                            TextView saleTotalQuantityTv = footView.findViewById(R.id.sale_total_quantity_tv);
                            saleTotalQuantityTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleTotalQuantityTv = footView.findViewById(R.id.sale_total_quantity_tv);
                            saleTotalQuantityTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "totalAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleTotalAmountTv = footView.findViewById(R.id.sale_total_amount_tv);
                            saleTotalAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleTotalAmountTv = footView.findViewById(R.id.sale_total_amount_tv);
                            saleTotalAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "originalAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleOriginalAmountTv = footView.findViewById(R.id.sale_original_amount_tv);
                            saleOriginalAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOriginalAmountTv = footView.findViewById(R.id.sale_original_amount_tv);
                            saleOriginalAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "originalAmountCapital": {
                        if (item.getFlag() == 1) {
                            TextView saleOriginalAmountCapitalTv = footView
                                    .findViewById(R.id.sale_original_amount_capital_tv);
                            saleOriginalAmountCapitalTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOriginalAmountCapitalTv = footView
                                    .findViewById(R.id.sale_original_amount_capital_tv);
                            saleOriginalAmountCapitalTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "discountAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleDiscountAmountTv = footView.findViewById(R.id.sale_discount_amount_tv);
                            saleDiscountAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleDiscountAmountTv = footView.findViewById(R.id.sale_discount_amount_tv);
                            saleDiscountAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "receivedAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleReceiveAmountTv = footView.findViewById(R.id.sale_receive_amount_tv);
                            saleReceiveAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleReceiveAmountTv = footView.findViewById(R.id.sale_receive_amount_tv);
                            saleReceiveAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "debtAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleDebtAmountTv = footView.findViewById(R.id.sale_debt_amount_tv);
                            saleDebtAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleDebtAmountTv = footView.findViewById(R.id.sale_debt_amount_tv);
                            saleDebtAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "orderStaff": {
                        if (item.getFlag() == 1) {
                            TextView saleOrderStaffTv = footView.findViewById(R.id.sale_order_staff_tv);
                            saleOrderStaffTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOrderStaffTv = footView.findViewById(R.id.sale_order_staff_tv);
                            saleOrderStaffTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "customerSignature": {
                        if (item.getFlag() == 1) {
                            TextView saleCustomerSignatureTv = footView
                                    .findViewById(R.id.sale_customer_signature_tv);
                            saleCustomerSignatureTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleCustomerSignatureTv = footView
                                    .findViewById(R.id.sale_customer_signature_tv);
                            saleCustomerSignatureTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "orderRemark": {
                        if (item.getFlag() == 1) {
                            TextView saleOrderRemarkTv = footView.findViewById(R.id.sale_order_remark_tv);
                            saleOrderRemarkTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOrderRemarkTv = footView.findViewById(R.id.sale_order_remark_tv);
                            saleOrderRemarkTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    // For the three image entries the visibility is set on the surrounding
                    // LinearLayout, and loadImage runs only when the entry is shown, so a hidden
                    // entry never decodes a file or starts a network load.
                    case "paymentCode":
                        if (item.getFlag() == 1) {
                            LinearLayout payment_codeLl = (LinearLayout) footView
                                    .findViewById(R.id.payment_code_ll);
                            payment_codeLl.setVisibility(View.VISIBLE);
                            NetworkImageView payment_codeIv = (NetworkImageView) footView
                                    .findViewById(R.id.payment_code_iv);
                            this.loadImage(item, payment_codeIv);
                        } else {
                            LinearLayout payment_codeLl = (LinearLayout) footView
                                    .findViewById(R.id.payment_code_ll);
                            payment_codeLl.setVisibility(View.GONE);
                        }
                        break;
                    case "merchantWxCode":
                        if (item.getFlag() == 1) {
                            LinearLayout merchants_wx_codeLl = (LinearLayout) footView
                                    .findViewById(R.id.merchants_wx_code_ll);
                            merchants_wx_codeLl.setVisibility(View.VISIBLE);
                            NetworkImageView merchants_wx_codeIv = (NetworkImageView) footView
                                    .findViewById(R.id.merchants_wx_code_iv);
                            this.loadImage(item, merchants_wx_codeIv);
                        } else {
                            LinearLayout merchants_wx_codeLl = (LinearLayout) footView
                                    .findViewById(R.id.merchants_wx_code_ll);
                            merchants_wx_codeLl.setVisibility(View.GONE);
                        }
                        break;
                    case "storeCode":
                        if (item.getFlag() == 1) {
                            LinearLayout store_codeLl = (LinearLayout) footView.findViewById(R.id.store_code_ll);
                            store_codeLl.setVisibility(View.VISIBLE);
                            NetworkImageView store_codeIv = (NetworkImageView) footView
                                    .findViewById(R.id.store_code_iv);
                            this.loadImage(item, store_codeIv);
                        } else {
                            LinearLayout store_codeLl = (LinearLayout) footView.findViewById(R.id.store_code_ll);
                            store_codeLl.setVisibility(View.GONE);
                        }
                        break;
                    case "customRemark1": {
                        // A custom remark needs both flag 1 and non-empty attribute text; an
                        // enabled remark with empty text is hidden rather than shown blank, and
                        // the attribute itself becomes the displayed text.
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            TextView saleCustomRemark1Tv = footView.findViewById(R.id.sale_custom_remark1_tv);
                            saleCustomRemark1Tv.setVisibility(View.VISIBLE);
                            // This second lookup returns the same TextView that was just made
                            // visible, so both calls act on one view.
                            TextView saleCustomRemark1Tv2 = footView.findViewById(R.id.sale_custom_remark1_tv);
                            saleCustomRemark1Tv2.setText(item.getAttribute());
                        } else {
                            TextView saleCustomRemark1Tv = footView.findViewById(R.id.sale_custom_remark1_tv);
                            saleCustomRemark1Tv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "customRemark2": {
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            TextView saleCustomRemark2Tv = footView.findViewById(R.id.sale_custom_remark2_tv);
                            saleCustomRemark2Tv.setVisibility(View.VISIBLE);
                            TextView saleCustomRemark2Tv2 = footView.findViewById(R.id.sale_custom_remark2_tv);
                            saleCustomRemark2Tv2.setText(item.getAttribute());
                        } else {
                            TextView saleCustomRemark2Tv = footView.findViewById(R.id.sale_custom_remark2_tv);
                            saleCustomRemark2Tv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } else {
            // The purchase footer matches its own set of keys, so a sale key inside a purchase
            // template, or the reverse, hits no case and changes nothing.
            for (WholesalePrintTemplateItem item : footerList) {
                switch (item.getItem()) {
                    case "purchaseTotalQuantity": {
                        if (item.getFlag() == 1) {
                            TextView saleTotalQuantityTv = footView.findViewById(R.id.purchase_total_quantity_tv);
                            saleTotalQuantityTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleTotalQuantityTv = footView.findViewById(R.id.purchase_total_quantity_tv);
                            saleTotalQuantityTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    // This key drives the view with the purchase total amount id; there is no
                    // separate original-amount view in this branch.
                    case "purchaseOriginalAmount": {
                        if (item.getFlag() == 1) {
                            TextView saleTotalAmountTv = footView.findViewById(R.id.purchase_total_amount_tv);
                            saleTotalAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleTotalAmountTv = footView.findViewById(R.id.purchase_total_amount_tv);
                            saleTotalAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "realPayAmount": {
                        if (item.getFlag() == 1) {
                            TextView purchaseRealPayAmountTv = footView.findViewById(R.id.purchase_real_pay_amount_tv);
                            purchaseRealPayAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseRealPayAmountTv = footView.findViewById(R.id.purchase_real_pay_amount_tv);
                            purchaseRealPayAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "purchaseDebtAmount": {
                        if (item.getFlag() == 1) {
                            TextView purchaseDebtAmountTv = footView.findViewById(R.id.purchase_debt_amount_tv);
                            purchaseDebtAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseDebtAmountTv = footView.findViewById(R.id.purchase_debt_amount_tv);
                            purchaseDebtAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "purchaseOrderRemark": {
                        if (item.getFlag() == 1) {
                            TextView purchaseOrderRemarkTv = footView.findViewById(R.id.purchase_order_remark_tv);
                            purchaseOrderRemarkTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseOrderRemarkTv = footView.findViewById(R.id.purchase_order_remark_tv);
                            purchaseOrderRemarkTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "totalDebtAmount": {
                        if (item.getFlag() == 1) {
                            TextView purchaseTotalDebtAmountTv = footView
                                    .findViewById(R.id.purchase_total_debt_amount_tv);
                            purchaseTotalDebtAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseTotalDebtAmountTv = footView
                                    .findViewById(R.id.purchase_total_debt_amount_tv);
                            purchaseTotalDebtAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "agentSignature": {
                        if (item.getFlag() == 1) {
                            TextView purchaseAgentSignTv = footView.findViewById(R.id.purchase_agent_sign_tv);
                            purchaseAgentSignTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseAgentSignTv = footView.findViewById(R.id.purchase_agent_sign_tv);
                            purchaseAgentSignTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "payableAmount": {
                        if (item.getFlag() == 1) {
                            TextView purchasePayableAmountTv = footView.findViewById(R.id.purchase_payable_amount_tv);
                            purchasePayableAmountTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchasePayableAmountTv = footView.findViewById(R.id.purchase_payable_amount_tv);
                            purchasePayableAmountTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "payableAmountCapital": {
                        if (item.getFlag() == 1) {
                            TextView purchasePayableAmountCapitalTv = footView
                                    .findViewById(R.id.purchase_payable_amount_capital_tv);
                            purchasePayableAmountCapitalTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchasePayableAmountCapitalTv = footView
                                    .findViewById(R.id.purchase_payable_amount_capital_tv);
                            purchasePayableAmountCapitalTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // A MeasureSpec of 0 is UNSPECIFIED, so the view measures to its own wanted size without a
        // parent; buildPreview relies on getMeasuredHeight having been set by this call.
        footView.measure(0, 0);
        return footView;
    }

    /**
     * Mirrors createFootView for the header: inflates the sale or purchase header layout, toggles
     * each view by its headerList flag and returns a measured view whose height buildPreview
     * reserves on the page.
     */
    private final View createHeaderView() {
        int rIdHeader = isSaleTemplate ? R.layout.layout_wholesale_sale_template_header :
                R.layout.layout_wholesale_purchase_template_header;
        View headerView = LayoutInflater.from(this).inflate(rIdHeader, null);
        if (isSaleTemplate) {
            for (WholesalePrintTemplateItem item : headerList) {
                switch (item.getItem()) {
                    case "customerName": {
                        if (item.getFlag() == 1) {
                            TextView saleCustomerNameTv = headerView.findViewById(R.id.sale_customer_name_tv);
                            saleCustomerNameTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleCustomerNameTv = headerView.findViewById(R.id.sale_customer_name_tv);
                            saleCustomerNameTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "customerTel": {
                        if (item.getFlag() == 1) {
                            TextView saleCustomerTelTv = headerView.findViewById(R.id.sale_customer_tel_tv);
                            saleCustomerTelTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleCustomerTelTv = headerView.findViewById(R.id.sale_customer_tel_tv);
                            saleCustomerTelTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "customerAddress": {
                        if (item.getFlag() == 1) {
                            TextView saleCustomerAddressTv = headerView.findViewById(R.id.sale_customer_address_tv);
                            saleCustomerAddressTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleCustomerAddressTv = headerView.findViewById(R.id.sale_customer_address_tv);
                            saleCustomerAddressTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "customRemark": {
                        // Unlike the plain toggles around it, this remark is shown only with flag
                        // 1 and non-empty attribute text, which is then set as its label.
                        if (item.getFlag() == 1 && !TextUtils.isEmpty(item.getAttribute())) {
                            TextView saleCustomRemarkTv = headerView.findViewById(R.id.sale_custom_remark_tv);
                            saleCustomRemarkTv.setVisibility(View.VISIBLE);
                            TextView saleCustomRemarkTv2 = headerView.findViewById(R.id.sale_custom_remark_tv);
                            saleCustomRemarkTv2.setText(item.getAttribute());
                        } else {
                            TextView saleCustomRemarkTv = headerView.findViewById(R.id.sale_custom_remark_tv);
                            saleCustomRemarkTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    // customerRemark only toggles visibility and never takes text from the
                    // attribute, unlike customRemark above.
                    case "customerRemark": {
                        if (item.getFlag() == 1) {
                            TextView saleCustomerRemarkTv = headerView.findViewById(R.id.sale_customer_remark_tv);
                            saleCustomerRemarkTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleCustomerRemarkTv = headerView.findViewById(R.id.sale_customer_remark_tv);
                            saleCustomerRemarkTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "orderNo": {
                        if (item.getFlag() == 1) {
                            TextView saleOrderNoTv = headerView.findViewById(R.id.sale_order_no_tv);
                            saleOrderNoTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOrderNoTv = headerView.findViewById(R.id.sale_order_no_tv);
                            saleOrderNoTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "orderTime": {
                        if (item.getFlag() == 1) {
                            TextView saleOrderTimeTv = headerView.findViewById(R.id.sale_order_time_tv);
                            saleOrderTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView saleOrderTimeTv = headerView.findViewById(R.id.sale_order_time_tv);
                            saleOrderTimeTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "printTime": {
                        if (item.getFlag() == 1) {
                            TextView salePrintTimeTv = headerView.findViewById(R.id.sale_print_time_tv);
                            salePrintTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView salePrintTimeTv = headerView.findViewById(R.id.sale_print_time_tv);
                            salePrintTimeTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } else {
            // Purchase headers iterate the same headerList but match purchase keys only; sale keys
            // in the list are ignored here.
            for (WholesalePrintTemplateItem item : headerList) {
                switch (item.getItem()) {
                    case "supplierName": {
                        if (item.getFlag() == 1) {
                            TextView purchaseSupplierNameTv = headerView.findViewById(R.id.purchase_supplier_name_tv);
                            purchaseSupplierNameTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseSupplierNameTv = headerView.findViewById(R.id.purchase_supplier_name_tv);
                            purchaseSupplierNameTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "supplierTel": {
                        if (item.getFlag() == 1) {
                            TextView purchaseSupplierTelTv = headerView.findViewById(R.id.purchase_supplier_tel_tv);
                            purchaseSupplierTelTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseSupplierTelTv = headerView.findViewById(R.id.purchase_supplier_tel_tv);
                            purchaseSupplierTelTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "supplierAddress": {
                        if (item.getFlag() == 1) {
                            TextView purchaseSupplierAddressTv = headerView.findViewById(R.id.purchase_supplier_address_tv);
                            purchaseSupplierAddressTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseSupplierAddressTv = headerView.findViewById(R.id.purchase_supplier_address_tv);
                            purchaseSupplierAddressTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "storageWareHouse": {
                        if (item.getFlag() == 1) {
                            TextView purchaseStorageWareHouseTv = headerView.findViewById(R.id.purchase_storage_warehouse_tv);
                            purchaseStorageWareHouseTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseStorageWareHouseTv = headerView.findViewById(R.id.purchase_storage_warehouse_tv);
                            purchaseStorageWareHouseTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "originator": {
                        if (item.getFlag() == 1) {
                            TextView purchaseOriginatorTv = headerView.findViewById(R.id.purchase_originator_tv);
                            purchaseOriginatorTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseOriginatorTv = headerView.findViewById(R.id.purchase_originator_tv);
                            purchaseOriginatorTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "purchaseOrderNo": {
                        if (item.getFlag() == 1) {
                            TextView purchaseOrderNoTv = headerView.findViewById(R.id.purchase_order_no_tv);
                            purchaseOrderNoTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseOrderNoTv = headerView.findViewById(R.id.purchase_order_no_tv);
                            purchaseOrderNoTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "purchasePrintTime": {
                        if (item.getFlag() == 1) {
                            TextView purchasePrintTimeTv = headerView.findViewById(R.id.purchase_print_time_tv);
                            purchasePrintTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchasePrintTimeTv = headerView.findViewById(R.id.purchase_print_time_tv);
                            purchasePrintTimeTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case "purchaseTime": {
                        if (item.getFlag() == 1) {
                            TextView purchaseOrderTimeTv = headerView.findViewById(R.id.purchase_order_time_tv);
                            purchaseOrderTimeTv.setVisibility(View.VISIBLE);
                        } else {
                            TextView purchaseOrderTimeTv = headerView.findViewById(R.id.purchase_order_time_tv);
                            purchaseOrderTimeTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // Measured here so its height is known while detached; the paged path reads it as
        // templateHeaderHeight.
        headerView.measure(0, 0);
        return headerView;
    }

    /**
     * Builds the parameters for one table cell. A width of 0 with a weight is the LinearLayout way
     * of sharing out width by weight, and -1 is MATCH_PARENT, filling the row height. For example,
     * three cells weighted 1, 2 and 1 give the middle cell half of the row width.
     */
    private final LinearLayout.LayoutParams createWeightParams(float weight) {
        Logger.printConcatenated("weight ===", weight);
        return new LinearLayout.LayoutParams(0, -1, weight);
    }

    /**
     * Creates a line that spans the full width (-1 is MATCH_PARENT) at the given pixel height in
     * the line2 color; buildPreview passes 1 to separate a header from its column-title row.
     */
    private final View createDividerView(int height) {
        View divider1 = new View(this);
        divider1.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        divider1.setBackgroundColor(ViewUtil.getColor2(R.color.line2));
        return divider1;
    }

    /**
     * Inflates the page-number line for a 1-based page index; index 3 produces the text 第 3 页.
     */
    private final View createPageNumView(int pageIndex) {
        View pageNumView = LayoutInflater.from(this)
                .inflate(R.layout.layout_wholesale_template_page_num, null);
        TextView pageNumTv = pageNumView.findViewById(R.id.page_num_tv);
        pageNumTv.setText("第 " + pageIndex + " 页");
        return pageNumView;
    }

    /**
     * Builds one table row with a cell for each enabled body item, in bodyList order, so the
     * template's item order decides the column order. rowNum goes into the row-number column. The
     * title marker 行号 makes every other column show its column name, and isSum leaves the
     * non-total columns blank so a totals row keeps the same column widths as the data rows.
     */
    private final View createRowView(String rowNum, boolean isSum, WholesaleProductOrderItem item) {
        View rowView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row, null);
        // Title, data and totals rows all read this same list with the same weights, which keeps
        // their columns aligned.
        for (WholesalePrintTemplateItem setting : bodyList) {
            // A fresh cell is inflated for each column of each row, since a view attached to one
            // row cannot be added to another.
            View itemView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_wholesale_template_table_row_item,
                            null);
            // The title row shows column names instead of item values
            boolean isSample = "行号".equals(rowNum);
            // Disabled columns add no cell at all, so the remaining weights share the full row
            // width between them.
            if (setting.getFlag() == 1) {
                switch (setting.getItem()) {
                    // The row-number column shows rowNum exactly as passed: the title marker, a
                    // 1-based index, or the totals label.
                    case "rowNum":
                        TextView rowNumTv = itemView.findViewById(R.id.item_tv);
                        rowNumTv.setText(rowNum);
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "productName":
                        // On a totals row this cell stays empty but still gets its weight, so the
                        // column keeps its width.
                        if (!isSum) {
                            TextView productNameTv = itemView.findViewById(R.id.item_tv);
                            productNameTv.setText(isSample ? "商品名" : item.getProductName());
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "goodsNo":
                        if (!isSum) {
                            TextView goodsNoTv = itemView.findViewById(R.id.item_tv);
                            goodsNoTv.setText(isSample ? "货号" : item.goodsNo);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "barcode":
                        if (!isSum) {
                            TextView barcodeTv = itemView.findViewById(R.id.item_tv);
                            barcodeTv.setText(isSample ? "条码" : item.productBarcode);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // Brand has no sample value, so this column always shows its column name, on
                    // title and data rows alike; the conversion relation columns below behave the
                    // same way.
                    case "brand":
                        if (!isSum) {
                            TextView brandTv = itemView.findViewById(R.id.item_tv);
                            brandTv.setText("品牌");
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "specification":
                        if (!isSum) {
                            TextView specificationTv = itemView.findViewById(R.id.item_tv);
                            specificationTv.setText(isSample ? "规格" : item.specification);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "unit":
                        if (!isSum) {
                            TextView unitTv = itemView.findViewById(R.id.item_tv);
                            unitTv.setText(isSample ? "单位" : item.unit);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "conversionRelation":
                        if (!isSum) {
                            TextView conversionRelationTv = itemView.findViewById(R.id.item_tv);
                            conversionRelationTv.setText("换算关系");
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // Quantity is filled even when isSum is true, so a totals row shows the summed
                    // quantity that buildPreview put into its item.
                    case "quantity":
                        TextView quantityTv = itemView.findViewById(R.id.item_tv);
                        quantityTv.setText(isSample ? "数量" : NumberUtils.formatDefault(item.getProductQuantity()));
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "price":
                        if (!isSum) {
                            TextView priceTv = itemView.findViewById(R.id.item_tv);
                            priceTv.setText(isSample ? "单价" : NumberUtils.formatDefault(item.getShopSellPrice()));
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // Amount is likewise filled on totals rows, carrying the summed total amount.
                    case "amount":
                        TextView amountTv = itemView.findViewById(R.id.item_tv);
                        amountTv.setText(isSample ? "金额" : NumberUtils.formatDefault(item.getProductTotalAmount()));
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "remark":
                        if (!isSum) {
                            TextView remarkTv = itemView.findViewById(R.id.item_tv);
                            remarkTv.setText(isSample ? "备注" : item.getComment());
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // Purchase column keys are matched in the same switch, so one method serves
                    // both template types; the purchase row number, quantity and amount are also
                    // filled on totals rows.
                    case "purchaseRowNum":
                        TextView purchaseRowNumTv = itemView.findViewById(R.id.item_tv);
                        purchaseRowNumTv.setText(rowNum);
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseProductName":
                        if (!isSum) {
                            TextView purchaseProductNameTv = itemView.findViewById(R.id.item_tv);
                            purchaseProductNameTv.setText(isSample ? "商品名" : item.getProductName());
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseGoodsNo":
                        if (!isSum) {
                            TextView purchaseGoodsNoTv = itemView.findViewById(R.id.item_tv);
                            purchaseGoodsNoTv.setText(isSample ? "货号" : item.goodsNo);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseBarcode":
                        if (!isSum) {
                            TextView purchaseBarcodeTv = itemView.findViewById(R.id.item_tv);
                            purchaseBarcodeTv.setText(isSample ? "条码" : item.productBarcode);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseConversionRelation":
                        if (!isSum) {
                            TextView purchaseConversionRelationTv = itemView.findViewById(R.id.item_tv);
                            purchaseConversionRelationTv.setText("换算关系");
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseSpecification":
                        if (!isSum) {
                            TextView purchaseSpecificationTv = itemView.findViewById(R.id.item_tv);
                            purchaseSpecificationTv.setText(isSample ? "规格" : item.specification);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseUnit":
                        if (!isSum) {
                            TextView purchaseUnitTv = itemView.findViewById(R.id.item_tv);
                            purchaseUnitTv.setText(isSample ? "单位" : item.unit);
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseQuantity":
                        TextView purchaseQuantityTv = itemView.findViewById(R.id.item_tv);
                        purchaseQuantityTv.setText(isSample ? "数量" : NumberUtils.formatDefault(item.getProductQuantity()));
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // The purchase price column reads the buy price rather than the sell price; in
                    // the sample item that is 5.
                    case "purchasePrice":
                        if (!isSum) {
                            TextView purchasePriceTv = itemView.findViewById(R.id.item_tv);
                            purchasePriceTv.setText(isSample ? "进价" : NumberUtils.formatDefault(item.getProductBuyPrice()));
                        }
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    case "purchaseAmount":
                        TextView purchaseAmountTv = itemView.findViewById(R.id.item_tv);
                        purchaseAmountTv.setText(isSample ? "金额" : NumberUtils.formatDefault(item.getProductTotalAmount()));
                        itemView.setLayoutParams(createWeightParams(setting.getWidth().floatValue()));
                        break;
                    // An unknown key still adds an empty cell, but without weight parameters, so
                    // addView gives it the LinearLayout default parameters instead.
                    default:
                        break;
                }
                // The container is found inside this row's own view rather than through
                // findCachedView, because every row has its own container with the same id.
                LinearLayout rowLl = (LinearLayout) rowView.findViewById(R.id.row_ll);
                rowLl.addView(itemView);
            }
        }
        return rowView;
    }

    /**
     * Reads the paper and template settings from the Intent and derives the flags and lists that
     * every builder uses. Both extras must be present, since the following lines call methods on
     * them and a missing one throws NullPointerException. It must run before buildPreview.
     */
    private final void loadSettings() {
        Parcelable parcelableExtra = getIntent().getParcelableExtra("paperSetting");
        paperSetting = (WholesalePrintPaperSetting) parcelableExtra;
        Parcelable parcelableExtra2 = getIntent().getParcelableExtra("templateSetting");
        templateSetting = (WholesalePrintTemplate) parcelableExtra2;
        // Template type 0 selects the sale layouts and keys; any other value is treated as
        // purchase.
        isSaleTemplate = templateSetting.getTemplateType() == 0;
        pageSetting = paperSetting.getPage();
        // Any one of the four page options equal to 1 switches on the paged preview; only when all
        // four have other values is the single continuous layout used.
        isMultiPage = pageSetting.getPageCalc() == 1
                || pageSetting.getPageNum() == 1
                || pageSetting.getShowHeader() == 1
                || pageSetting.getShowFooter() == 1;
        // Each builder iterates these lists without a null check, so a null list in the template
        // throws when the preview is built.
        headerList = templateSetting.getHeaderList();
        bodyList = templateSetting.getBodyList();
        footerList = templateSetting.getFooterList();
    }

    /**
     * Builds the whole preview in a Runnable posted to the scroll view, so it runs later on the
     * main thread rather than inside the focus callback. The paged path places rows while tracking
     * how much of the current page is used. The single path simply stacks header, titles, 39 rows
     * and footer.
     */
    private final void buildPreview() {
        ((ScrollView) this.findCachedView(R.id.template_sv))
                .post(new Runnable() {
                    @Override
                    public final void run() {
                        // The header is created first so its measured height is known before any
                        // row is placed; this instance is the one attached at the top of the first
                        // page in both paths.
                        View headerView = createHeaderView();
                        // Every data, title and totals row in the paged path is added with this
                        // fixed height, which keeps the height arithmetic below exact.
                        int rowHeight = ViewUtil.getDimensionPixelSize(R.dimen.wholesale_template_body_row_height);
                        Logger.printConcatenated("dev", "rowHeight====", rowHeight);
                        // In the paged path this footer only supplies its measured height, and new
                        // footers are inflated as pages close; in the single path it is the footer
                        // attached at the end.
                        View footView = createFootView();
                        if (isMultiPage) {
                            int pageHeight;
                            // The paper style string picks the page height in pixels: styles 1, 2
                            // and 3 give 2400, 1200 and 800.
                            switch (templateSetting.getPaperStyle()) {
                                case "1":
                                    pageHeight = 2400;
                                    break;
                                case "2":
                                    pageHeight = 1200;
                                    break;
                                case "3":
                                    pageHeight = 800;
                                    break;
                                // Any other style gives 0, so the page-full test below is true for
                                // every row and each row opens a new page.
                                default:
                                    pageHeight = 0;
                                    break;
                            }
                            // The first page's header height, available because createHeaderView
                            // measured the view.
                            int templateHeaderHeight = headerView.getMeasuredHeight();
                            Logger.printConcatenated("dev", "templateHeaderHeight====", templateHeaderHeight);
                            int templateFootHeight;
                            // Footer height is reserved on each page only when the footer repeats;
                            // otherwise it counts as 0.
                            if (pageSetting.getShowFooter() == 1) {
                                templateFootHeight = footView.getMeasuredHeight();
                            } else {
                                templateFootHeight = 0;
                            }
                            int pageNumHeight;
                            // The page-number line is reserved at the foot row height dimension
                            // rather than measured.
                            if (pageSetting.getPageNum() == 1) {
                                pageNumHeight = ViewUtil.getDimensionPixelSize(R.dimen.wholesale_template_foot_row_height);
                            } else {
                                pageNumHeight = 0;
                            }
                            Logger.printConcatenated("dev", "templateFootHeight====", templateFootHeight);
                            ((LinearLayout) findCachedView(R.id.template_ll)).addView(headerView);
                            ((LinearLayout) findCachedView(R.id.template_ll))
                                    .addView(createDividerView(1));
                            ((LinearLayout) findCachedView(R.id.template_ll))
                                    .addView(createRowView("行号", false,
                                            new WholesaleProductOrderItem()), -1, rowHeight);
                            // Used height of the current page: it starts with the header, footer
                            // and page-number reserves and grows by rowHeight for each data row,
                            // while the divider and title row are not counted. For example, header
                            // 200, footer 150 and page number 40 start it at 390.
                            int dateRowHeight = templateHeaderHeight + templateFootHeight + pageNumHeight + 0;
                            pageSetting.getPageCalc();
                            BigDecimal sumQuantity = BigDecimal.ZERO;
                            // Following pages only repeat the header when it is enabled
                            if (pageSetting.getShowHeader() == 0) {
                                templateHeaderHeight = 0;
                            }
                            // Both running sums start at zero; BigDecimal is immutable, so giving
                            // them the same ZERO instance does not tie them together.
                            BigDecimal sumAmount = sumQuantity;
                            // rowIndex numbers the 39 sample rows from 1; pageIndex numbers pages
                            // from 1 and only advances when page numbers are printed.
                            int rowIndex = 1;
                            int pageIndex = 1;
                            // Fill the preview with 39 sample rows, starting a new page when the current one is full
                            while (true) {
                                // A page is full when the next row plus a fixed 20 pixels would
                                // pass the page height. With page height 1200, row height 30 and a
                                // start of 390, rows 1 to 26 fit (390 + 26 × 30 = 1170), and row
                                // 27 fails because 1170 + 20 + 30 = 1220 exceeds 1200, so it opens
                                // page 2.
                                if (dateRowHeight + 20 + rowHeight > pageHeight) {
                                    // With page totals on, the page being closed gets a totals row
                                    // built from the sums of its own rows only; continuing the
                                    // example, 26 rows give quantity 2600 and amount 23400, and
                                    // then both sums restart at zero.
                                    if (pageSetting.getPageCalc() == 1) {
                                        WholesaleProductOrderItem totalItem = new WholesaleProductOrderItem();
                                        totalItem.setProductQuantity(sumQuantity);
                                        totalItem.setProductTotalAmount(sumAmount);
                                        View totalRowView = createRowView("合计", true, totalItem);
                                        ((LinearLayout) findCachedView(R.id.template_ll))
                                                .addView(totalRowView, -1, rowHeight);
                                        sumQuantity = BigDecimal.ZERO;
                                        sumAmount = sumQuantity;
                                    }

                                    // The footer and page number are added only for the options
                                    // that are on; a fresh footer is inflated because the earlier
                                    // footer view cannot be attached a second time.
                                    if (pageSetting.getShowFooter() == 1) {
                                        ((LinearLayout) findCachedView(R.id.template_ll))
                                                .addView(createFootView());
                                    }

                                    // The number printed is that of the page being closed, and the
                                    // counter then moves on to the next page.
                                    if (pageSetting.getPageNum() == 1) {
                                        ((LinearLayout) findCachedView(R.id.template_ll))
                                                .addView(createPageNumView(pageIndex));
                                        ++pageIndex;
                                    }

                                    // An empty Space fills the rest of the page so that the next
                                    // header starts where a new sheet would: page height minus
                                    // used height, 1200 - 1170 = 30 pixels in the example.
                                    Space pageSpace = new Space(WholesalePreviewTemplateActivity.this);
                                    pageSpace.setLayoutParams(new LinearLayout.LayoutParams(-1,
                                            pageHeight - dateRowHeight));
                                    ((LinearLayout) findCachedView(R.id.template_ll)).addView(pageSpace);
                                    // The new page gets its own header when headers repeat,
                                    // followed by a divider and a column-title row, as on page 1.
                                    if (pageSetting.getShowHeader() == 1) {
                                        ((LinearLayout) findCachedView(R.id.template_ll))
                                                .addView(createHeaderView());
                                    }

                                    ((LinearLayout) findCachedView(R.id.template_ll))
                                            .addView(createDividerView(1));
                                    ((LinearLayout) findCachedView(R.id.template_ll))
                                            .addView(createRowView("行号", false,
                                                    new WholesaleProductOrderItem()), -1, rowHeight);
                                    // The row that did not fit becomes the first data row of the
                                    // new page and is counted in that page's sums.
                                    WholesaleProductOrderItem sampleItem = createSampleItem();
                                    View rowView = createRowView(String.valueOf(rowIndex),
                                            false, sampleItem);
                                    ((LinearLayout) findCachedView(R.id.template_ll))
                                            .addView(rowView, -1, rowHeight);
                                    sumQuantity = sumQuantity.add(sampleItem.getProductQuantity());
                                    sumAmount = sumAmount.add(sampleItem.getProductTotalAmount());
                                    // The used height restarts at the reserves plus this first
                                    // row; templateHeaderHeight is already 0 here when headers do
                                    // not repeat, so no header space is reserved on later pages.
                                    // With repeating headers the example restarts at 390 + 30 =
                                    // 420.
                                    dateRowHeight = templateHeaderHeight + templateFootHeight + pageNumHeight + rowHeight;
                                    pageSetting.getPageCalc();
                                } else {
                                    // A row that fits is appended to the current page, and its
                                    // height and sample amounts are added to the running totals.
                                    WholesaleProductOrderItem sampleItem = createSampleItem();
                                    View rowView = createRowView(String.valueOf(rowIndex),
                                            false, sampleItem);
                                    ((LinearLayout) findCachedView(R.id.template_ll))
                                            .addView(rowView, -1, rowHeight);
                                    dateRowHeight += rowHeight;
                                    sumQuantity = sumQuantity.add(sampleItem.getProductQuantity());
                                    sumAmount = sumAmount.add(sampleItem.getProductTotalAmount());
                                }

                                // The loop ends once row 39 is placed, so both layouts show
                                // exactly 39 sample rows however they are split into pages.
                                if (rowIndex == 39) {
                                    break;
                                }
                                rowIndex++;
                            }
                            // The last page gets a totals row for the rows placed since the last
                            // break, then a footer and, when enabled, its page number.
                            if (pageSetting.getPageCalc() == 1) {
                                WholesaleProductOrderItem totalItem = new WholesaleProductOrderItem();
                                totalItem.setProductQuantity(sumQuantity);
                                totalItem.setProductTotalAmount(sumAmount);
                                View totalRowView = createRowView("合计", true, totalItem);
                                ((LinearLayout) findCachedView(R.id.template_ll))
                                        .addView(totalRowView, -1, rowHeight);
                            }
                            ((LinearLayout) findCachedView(R.id.template_ll))
                                    .addView(createFootView());
                            if (pageSetting.getPageNum() == 1) {
                                ((LinearLayout) findCachedView(R.id.template_ll))
                                        .addView(createPageNumView(pageIndex));
                            }
                            // Returns so the single-page layout below is not added as well.
                            return;
                        }
                        ((LinearLayout) findCachedView(R.id.template_ll)).addView(headerView);
                        ((LinearLayout) findCachedView(R.id.template_ll))
                                .addView(createDividerView(1));
                        ((LinearLayout) findCachedView(R.id.template_ll))
                                .addView(createRowView("行号", false, new WholesaleProductOrderItem()));
                        // Single continuous layout, used when no page option is on: the header and
                        // footer built above enclose the title row and 39 sample rows, with no
                        // page breaks or totals.
                        int rowIndex = 1;
                        while (true) {
                            View rowView = createRowView(String.valueOf(rowIndex), false, createSampleItem());
                            ((LinearLayout) findCachedView(R.id.template_ll)).addView(rowView, -1, rowHeight);
                            if (rowIndex == 39) {
                                break;
                            }
                            rowIndex++;
                        }
                        ((LinearLayout) findCachedView(R.id.template_ll)).addView(footView);
                    }
                });
    }

    /**
     * Fills an image entry from the item's attribute; an empty attribute leaves the view
     * untouched. A local file is decoded on the calling thread. Otherwise the attribute is turned
     * into an image path, appended to the order base URL and loaded through the app's shared image
     * loader.
     */
    private final void loadImage(WholesalePrintTemplateItem item, NetworkImageView image) {
        if (!TextUtils.isEmpty(item.getAttribute())) {
            // A positive width marks a local image file
            if (item.getWidth().compareTo(BigDecimal.ZERO) > 0) {
                image.setLocalImage(true);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // An inSampleSize of 4 decodes the bitmap at a quarter of its width and height,
                // one sixteenth of the pixels, which cuts memory use for this small preview.
                opts.inSampleSize = 4;
                // decodeFile returns null for a missing or undecodable file instead of throwing.
                image.setImageBitmap(BitmapFactory.decodeFile(item.getAttribute(), opts));
            } else {
                String imgPath = ImageUrlUtils.getImagePath(item.getAttribute());
                image.setImageUrl(ApiUrls.getOrderUrl() + imgPath, ManagerApp.getImageLoader());
            }
        }
    }

    @Override
    protected boolean onFirstFocus() {
        this.buildPreview();
        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before any findCachedView call, because a lookup made earlier
        // would find nothing; then the settings are loaded and the title bar is filled with its
        // right icon hidden.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wholesale_preview_template);
        this.loadSettings();
        TextView titleTv = (TextView) this.findCachedView(R.id.titleTv);
        titleTv.setText(this.getString(R.string.wholeSale_template_preview));
        ImageView rightIv = (ImageView) this.findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.GONE);
    }

    /**
     * The static methods from here on give outside code that holds an activity access to its
     * private builders and settings; each one forwards to the matching instance member.
     */
    public static final WholesaleProductOrderItem getSampleItem(WholesalePreviewTemplateActivity activity) {
        return activity.createSampleItem();
    }

    public static final View getFootView(WholesalePreviewTemplateActivity activity) {
        return activity.createFootView();
    }

    public static final View getHeaderView(WholesalePreviewTemplateActivity activity) {
        return activity.createHeaderView();
    }

    public static final View getDividerView(WholesalePreviewTemplateActivity activity, int i) {
        return activity.createDividerView(i);
    }

    /**
     * Reads the flag set by loadSettings, so it is only meaningful after onCreate has run.
     */
    public static final boolean isMultiPage(WholesalePreviewTemplateActivity activity) {
        return activity.isMultiPage;
    }

    public static final View getPageNumView(WholesalePreviewTemplateActivity activity, int i) {
        return activity.createPageNumView(i);
    }

    public static final WholesalePrintPaperPage getPageSetting(WholesalePreviewTemplateActivity activity) {
        return activity.pageSetting;
    }

    public static final View getRowView(WholesalePreviewTemplateActivity activity, String rowNum, boolean isSum, WholesaleProductOrderItem item) {
        return activity.createRowView(rowNum, isSum, item);
    }

    public static final WholesalePrintTemplate getTemplateSetting(WholesalePreviewTemplateActivity activity) {
        return activity.templateSetting;
    }

    /**
     * Returns the view for an id, looking it up once and remembering it in viewCache. A null
     * result is stored too, but because null reads as a miss, the lookup is retried on the next
     * call. A cached view stays in the map even if the content view is later replaced.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed to Integer for the raw HashMap, so equal ids always reach the same
        // entry.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
