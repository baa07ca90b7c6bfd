/*
 * Shows the items staged in RamState.sessionData.funProducts, lets the user remove, re-edit or add
 * them, and submits them to the server. Every change goes to funProducts first, and refreshList
 * then re-copies it into the adapter's products list and recomputes the footer totals through
 * updateSummary. A scanned product (request 18) is forwarded to the product check pop-up, a
 * returned product (request 22) is merged into the list, and a typed remark (request 107) leads to
 * a confirmation dialog and submitFlowOut. The reply arrives on the event bus in onHttpRespond,
 * matched by tag; on success it posts a FlowOutEvent to the hardware service, clears the current
 * user and closes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.FlowOutEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.order.CashierPrefs;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 出入库列表
 */
public class FlowListActivity extends BaseActivity {
    /**
     * These view fields are assigned by the generated view binder during ButterKnife.bind in
     * onCreate and are nulled again on unbind.
     */
    ListView productLs;
    TextView nullTv;
    LinearLayout nullLl;
    TextView discardTypeQuantityTv;
    TextView discardQuantityTv;
    TextView discardAmountTv;
    Button discardListBtn;
    LinearLayout llSearch;
    /**
     * Adapter-side copy of RamState.sessionData.products. Row positions match the shared
     * list only while refreshList re-copies it after every change.
     */
    public List<Product> products = new LinkedList<>();
    private ProductAdapter flowAdapter;
    /**
     * Created anew by each submitFlowOut and dismissed in onHttpRespond; it stays null until the
     * first submit.
     */
    private LoadingDialog loadingDialog;
    // 备注
    private String remark = "";


    /**
     * Binds the views and registers the bus before anything reads them, seeds the adapter copy
     * from funProducts, fills the footer and sets the submit button's label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_list);
        ButterKnife.bind(this);
        // Registration lets the @Subscribe method onHttpRespond receive ApiRespondData events at
        // all.
        registerBus();
        flowAdapter = new ProductAdapter();
        products.addAll(RamState.sessionData.funProducts);
        productLs.setAdapter(flowAdapter);

        // Also enables or disables the submit button; the empty-state layout is toggled only
        // later, in refreshList.
        updateSummary();

        //Set discard list button text
        if (RamState.sessionData.saleMode == 9) {
            discardListBtn.setText(getString(R.string.flow_in_btn));
        } else {
            // With no current user, or a return-out flag other than 1, the button shows the common
            // flow-out label.
            final boolean isMultipleUserIn = RamState.currentUser != null && RamState.currentUser.getIsReturnOut() == 1;
            discardListBtn.setText(isMultipleUserIn ? R.string.flow_out_refund_type : R.string.flow_out_common_type);
        }

        productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //想删除商品
                ConfirmDialog2 deleteConfirmDialog = ConfirmDialog2.newInstance(R.string.flow_out_delete_warning);
                deleteConfirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onQuit() {
                    }

                    @Override
                    public void onOpenSettings(Intent data) {
                        // Removes by the tapped row position from the shared list, which matches
                        // the right item only because products mirrors funProducts in the same
                        // order; refreshList then re-copies it.
                        RamState.sessionData.funProducts.remove(position);
                        refreshList();
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                deleteConfirmDialog.show(FlowListActivity.this);
                // Returning true consumes the long press so the ordinary item click does not also
                // fire.
                return true;
            }
        });
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //想重新编辑商品
                Intent productCheckIntent = new Intent(FlowListActivity.this, PopProductCheckActivity.class);
                productCheckIntent.putExtra("tag_from", "FlowOut");
                // The item passed is the shared list's element at the tapped row, tagged FlowOut
                // like scanned products.
                productCheckIntent.putExtra("product", RamState.sessionData.funProducts.get(position));
                ActivityNavigator.openPopActivity(FlowListActivity.this, productCheckIntent);
            }
        });
    }

    /**
     * Both branches clear and re-copy, so products never keeps rows the shared list has dropped;
     * the empty layout shows only when funProducts is empty, and updateSummary runs last so totals
     * and button state follow the new contents.
     */
    private void refreshList() {
        if (RamState.sessionData.funProducts.size() > 0) {
            products.clear();
            products.addAll(RamState.sessionData.funProducts);
            flowAdapter.notifyDataSetChanged();
            nullLl.setVisibility(View.GONE);
        } else {
            products.clear();
            flowAdapter.notifyDataSetChanged();
            nullLl.setVisibility(View.VISIBLE);
        }
        updateSummary();
    }

    /**
     * In mode 4 the title's right button opens the scan page; in any other mode it opens code
     * search with toQrCode set to 1.
     */
    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        //EAN 扫描
        if(RamState.sessionData.saleMode==4){
            ActivityNavigator.openScanPage(this);
        }else {
            Intent codeSearchIntent = new Intent(this, CodeSearchActivity.class);
            codeSearchIntent.putExtra("toQrCode", 1);
            ActivityNavigator.openActivity(this, codeSearchIntent);
        }
    }

    /**
     * Wired to ll_search by the view binder; it opens code search without the toQrCode extra that
     * the title button adds.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search: {
                //条码搜索
                Intent codeSearchIntent = new Intent(this, CodeSearchActivity.class);
                ActivityNavigator.openActivity(this, codeSearchIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code, and every branch acts only on RESULT_OK; unknown codes
        // are ignored.
        if (requestCode == 18) {
            //条码扫描返回
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                Logger.debug("productproduct...." + product.getSdkProduct().getName());
                Intent productCheckIntent = new Intent(FlowListActivity.this, PopProductCheckActivity.class);
                productCheckIntent.putExtra("tag_from", "FlowOut");
                productCheckIntent.putExtra("product", product);
                ActivityNavigator.openPopActivity(this, productCheckIntent);
            }
        } else if (requestCode == 22) {
            //出库详情返回
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // indexOf matches by whatever Product.equals defines, so a returned copy equal to
                // an existing entry is found at that entry's position.
                int index = RamState.sessionData.funProducts.indexOf(product);
                // For example, qty 3 with a match at index 2 overwrites element 2, and with no
                // match it is appended; qty 0 or less removes a matching entry and otherwise
                // changes nothing, but the list is refreshed either way.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        RamState.sessionData.funProducts.set(index, product);
                    } else {
                        RamState.sessionData.funProducts.add(product);
                    }
                    showShortMessage(R.string.flow_out_add_success);
                } else {
                    if (index > -1) {
                        RamState.sessionData.funProducts.remove(index);
                    }
                }
                refreshList();
            }
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                // Passes RESULT_OK on to the screen that opened this one before closing; request
                // 111 does the same.
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 206) {
            if (resultCode == RESULT_OK) {
                // Re-reads funProducts, since changes made to it elsewhere are not reflected in
                // the adapter copy until refreshList runs.
                refreshList();
            }
        } else if (requestCode == 107) {
            //备注输入返回
            if (resultCode == RESULT_OK && RamState.currentUser != null) {
                // A current user is required here because both the confirmation text and
                // submitFlowOut read its company and return-out flag.
                remark = data.getStringExtra("remark");
                // Kept so the next flow out can offer it again (see the discard_list_btn case).
                CashierPrefs.setLastRemark(remark);
                // The confirmation shows the item count, the session's total text and the company;
                // only its confirm action (onOpenSettings) calls submitFlowOut, passing true for
                // confirmationRequired.
                InputDialog inputDialog = InputDialog.newInstance(getString(R.string.flow_out_commit_affirm, RamState.sessionData.funProducts.size(), RamState.sessionData.getTotalText(), RamState.currentUser.getCompany()));
                inputDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onQuit() {
                    }

                    @Override
                    public void onOpenSettings(Intent data) {
                        submitFlowOut(true, RamState.currentUser);
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
                inputDialog.show(this);
            }
        }
    }

    /**
     * Serves rows from the activity's products copy; getItemId returns 0 for every row.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when the ListView
            // passes none.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_list_product, null);
            }
            // The holder is read from the view's tag and built from the row's child views when
            // that tag is absent.
            ProductViewHolder productViewHolder = (ProductViewHolder) convertView.getTag();
            if (productViewHolder == null) {
                productViewHolder = new ProductViewHolder(convertView);
            }
            //SetDisplay contents
            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();
            String attr1 = sdkProduct.getAttribute1();
            String attr2 = sdkProduct.getAttribute2();
            // Attribute values of y or n, in any case, are treated as absent and never displayed.
            if (attr1 != null && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
                attr1 = null;
            }
            if (attr2 != null && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
                attr2 = null;
            }

            // Joins up to two attributes with a comma: attr1 "Red" and attr2 "L" give "Red,L",
            // while only one present shows alone with no comma.
            StringBuilder productUniqueInfoMore = new StringBuilder(10);
            if ((!StringUtil.isEmpty(attr1) || !StringUtil.isEmpty(attr2))) {
                boolean appended = false;
                if (!StringUtil.isEmpty(attr1)) {
                    productUniqueInfoMore.append(attr1);
                    appended = true;
                }
                if (!StringUtil.isEmpty(attr2)) {
                    if (appended) {
                        productUniqueInfoMore.append(",");
                    }
                    productUniqueInfoMore.append(attr2);
                }
            }

            // Any attribute text goes on a second line in gray under the name; without it the name
            // stands alone.
            String attrPart = "";
            if (productUniqueInfoMore.length() > 0) {
                attrPart = grayHtml("<br/>" + productUniqueInfoMore.toString());
            }
            productViewHolder.nameTv.setText(Html.fromHtml(sdkProduct.getName() + attrPart));

            // Falls back to a generic count unit when the product has no unit name, and the
            // quantity with its unit is drawn in the highlight color.
            String unitName = StringUtil.isEmpty(product.getProductUnitName()) ? getString(R.string.flow_out_num) : product.getProductUnitName();
            productViewHolder.qtyTv.setText(Html.fromHtml(highlightHtml(product.getQty() + unitName)));
            //入 出 显示 进货价或者零售价
            if (RamState.sessionData.saleMode == 4) {
                //出库 显示进货价
                if(RamState.hasCashierAuth(1487215197754462327L)){
                    // Mode 4 shows the buy price only when the cashier permission checked above is
                    // held, otherwise "**"; every other mode shows the sell price with the
                    // currency symbol.
                    productViewHolder.priceTv.setText(AppConstants.currencySymbol+NumberUtils.format(sdkProduct.getBuyPrice()));
                }else {
                    productViewHolder.priceTv.setText("**");
                }
            } else {
                productViewHolder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(sdkProduct.getSellPrice()));
            }
            return convertView;
        }

        class ProductViewHolder {
            TextView nameTv;
            TextView qtyTv;
            TextView priceTv;

            public ProductViewHolder(View rootView) {
                this.nameTv = (TextView) rootView.findViewById(R.id.name_tv);
                this.qtyTv = (TextView) rootView.findViewById(R.id.qty_tv);
                this.priceTv = (TextView) rootView.findViewById(R.id.price_tv);
            }
        }
    }

    /**
     * Receives every ApiRespondData posted on the bus.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        // Tags not added through addTag are ignored, so replies to other screens' requests never
        // dismiss this screen's loading state.
        if (!tags.contains(respondTag)) {
            return;
        }
        dismissLoading();
        // Only the flow-out reply is handled further; submitFlowOut registered it as tag plus
        // "flow-out".
        if (respondTag.equals(tag + "flow-out")) {
            if (apiRespondData.isSuccess()) {
                // The event is built before the current user is cleared below, because the company
                // is read from that user here.
                FlowOutEvent event = new FlowOutEvent(RamState.currentUser.getCompany(), RamState.sessionData.funProducts, remark, 0);
                HardwareService.getInstance().post(event);
                showShortMessage(R.string.flow_out_success);
                // With no current user, the next submit tap in mode 4 goes through the store
                // selector again.
                RamState.currentUser = null;
                loadingDialog.dismissAllowingStateLoss();
                setResult(RESULT_OK);
                finish();
            } else {
                // A transport failure (VolleyError present) shows the network dialog while the
                // activity is active, or a short message otherwise; any other failure shows the
                // failure text followed by the server's combined error messages.
                if (apiRespondData.getVolleyError() != null) {
                    if (isActive) {
                        DialogHelper.getInstance().show(this);
                    } else {
                        showShortMessage(R.string.net_error_warning);
                    }
                } else {
                    showShortMessage(getString(R.string.flow_out_failed) + apiRespondData.getAllErrorMessage());
                }
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Mode 4 without a current user opens the store selector, mode 4 with one opens remark input,
     * mode 9 opens the discard list, and any other mode does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.discard_list_btn: {
                //Goto remark page
                if (RamState.sessionData.saleMode == 4 && RamState.currentUser == null) {
                    // No store yet: the store selector picks it and sends the flow-out (request 111)
                    app.common.util.ActivityNavigator.openStoreSelector(this);
                } else if (RamState.sessionData.saleMode == 4) {
                    // When a remark was saved by an earlier submit, it is offered in a dialog
                    // first.
                    final String lastRemarkPassed = CashierPrefs.getLastRemark();
                    if (!TextUtils.isEmpty(lastRemarkPassed)) {
                        // The dialog shows the saved remark as its message; only its confirm
                        // action opens remark input, and quitting or cancelling opens nothing.
                        ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(lastRemarkPassed);
                        confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                            @Override
                            public void onQuit() {

                            }

                            @Override
                            public void onOpenSettings(Intent data) {
                                Intent remarkInputIntent = new Intent(activityRef, CommRemarkInputActivity.class);
                                remarkInputIntent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                                ActivityNavigator.openRemarkInput(activityRef, remarkInputIntent);
                            }

                            @Override
                            public void onCancel2() {

                            }
                        });
                        confirmDialog.show(this);
                    } else {
                        // With no saved remark, remark input opens directly; its result is handled
                        // under request 107.
                        Intent remarkInputIntent = new Intent(activityRef, CommRemarkInputActivity.class);
                        remarkInputIntent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                        ActivityNavigator.openRemarkInput(activityRef, remarkInputIntent);
                    }
                } else if (RamState.sessionData.saleMode == 9) {
                    ActivityNavigator.openDiscardList(this);
                }

            }
            break;
        }
    }

    /**
     * Wraps content in a blue font tag padded with non-breaking-space entities on both sides, for
     * rendering through Html.fromHtml.
     */
    private String highlightHtml(String content) {
        return "&nbsp" + "<font color=\"#0099cc" + "\">" + content + "&nbsp" + "</font>";
    }

    private String grayHtml(String content) {
        return "<font color=\"" + "#666666" + "\">" + content + "</font>";
    }

    /**
     * 刷新页面总计信息
     */
    private void updateSummary() {
        // Sums quantity over all items and the amount by mode. Mode 9 with the permission checked
        // below, and mode 4, use buy price times qty; every other case uses sell price times
        // base-unit qty. For example, in mode 4, items of qty 2 at 1.50 and qty 3 at 4.00 give
        // quantity 5 and amount 3.00 + 12.00 = 15.00.
        if (RamState.sessionData.funProducts.size() > 0) {
            BigDecimal totalQtyBD = BigDecimal.ZERO;
            BigDecimal totalAmountBD = BigDecimal.ZERO;

            // listSize counts entries and is shown as the kinds total, separate from the summed
            // quantity.
            int listSize = RamState.sessionData.funProducts.size();
            for (Product product : RamState.sessionData.funProducts) {
                totalQtyBD = totalQtyBD.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                totalAmountBD = totalAmountBD.add(
                        RamState.sessionData.saleMode == 9 ?
                                RamState.hasCashierAuth(1376879633495704861L) ?
                                        sdkProduct.getBuyPrice().multiply(product.getQty()) :
                                        sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()) :
                                RamState.sessionData.saleMode == 4 ?
                                        sdkProduct.getBuyPrice().multiply(product.getQty()) :
                                        sdkProduct.getSellPrice().multiply(product.getBaseUnitQty())
                );
            }
            updateDiscardViews(listSize, totalQtyBD, totalAmountBD);
        } else {
            updateDiscardViews(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    private void updateDiscardViews(int listSize, BigDecimal totalQtyBD, BigDecimal totalAmountBD) {
        // The submit button is enabled only while at least one item is staged.
        if (listSize > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountPartText;

        // In mode 9 the permission decides between the flow-in and sell amount labels, and every
        // other mode uses the flow-out label.
        amountPartText = getString(R.string.discard_text, NumberUtils.format(totalAmountBD),
                RamState.sessionData.saleMode == 9 ?
                        RamState.hasCashierAuth(1376879633495704861L) ? getString(R.string.flow_in_amount) : getString(R.string.flow_sell_amount) :
                        getString(R.string.flow_out_amount));
        // Mode 4 overrides the text above, masking the amount as "**" unless a different
        // permission from the one in mode 9 is held.
        if(RamState.sessionData.saleMode == 4){
            amountPartText = RamState.hasCashierAuth(1487215197754462327L) ?
                    getString(R.string.discard_text, NumberUtils.format(totalAmountBD), getString(R.string.flow_out_amount)) :
                    getString(R.string.discard_text, "**", getString(R.string.flow_out_amount));
        }
        // The entry count and total quantity use the same discard_text format, with the kind and
        // piece labels respectively.
        String qitemPartText = getString(R.string.discard_text, listSize + "", getString(R.string.cnt_kuan));
        String qtyPartText = getString(R.string.discard_text, NumberUtils.format(totalQtyBD), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(qitemPartText));
        discardQuantityTv.setText(Html.fromHtml(qtyPartText));
        discardAmountTv.setText(Html.fromHtml(amountPartText));
    }


    /**
     * Converts each staged product into a StockFlowsInItem carrying uid, name, category uid (0
     * without a category), quantity, buy price, supplier uid and name (0 and null without a
     * supplier), barcode, sell price and unit. It then queues one request to the stock flows
     * endpoint and shows a loading dialog under the same tag until onHttpRespond handles the
     * reply.
     */
    public void submitFlowOut(boolean willSubmit, SyncUser toSdkUser) {
        List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();
        //out total amount

        BigDecimal amount = BigDecimal.ZERO;

        for (Product product : RamState.sessionData.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
            StockFlowsInItem stockFlowsInItem = new StockFlowsInItem(
                    sdkProduct.getUid(),
                    sdkProduct.getName(),
                    sdkProduct.getSdkCategory() == null ? 0 : sdkProduct.getSdkCategory().getUid(),
                    product.getQty(),
                    sdkProduct.getBuyPrice(),
                    sdkSupplier != null ? sdkSupplier.getUid() : 0,
                    sdkSupplier != null ? sdkSupplier.getName() : null,
                    sdkProduct.getBarcode(),
                    sdkProduct.getSellPrice()
            );
            stockFlowsInItem.setProductUnitUid(product.getProductUnitUid());
            stockFlowsInItem.setProductUnitName(product.getProductUnitName());
            stockFlowsInItems.add(stockFlowsInItem);

            amount = amount.add(sdkProduct.getSellPrice().multiply(product.getQty()));
        }

        String url = ApiUrls.buildApiUrl("auth/pad/stockflows/in/");
        // Copying CachedValues into a new map keeps the per-request entries added below out of the
        // shared map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("confirmationRequired", willSubmit);
        //items we commit
        params.put("stockFlowsInItems", stockFlowsInItems);
        //to whom we commit
        params.put("toSdkUser", toSdkUser);
        params.put("remark", remark);
        // A logged-in cashier is required, because its uid is read directly.
        params.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        // Each submit generates a fresh uid, so submitting twice sends two distinct requests.
        params.put("uid", NumberUtils.generateUid());
        // toSdkUser must be non-null, since its return-out flag is read for this parameter.
        params.put("isReturnOut", toSdkUser.getIsReturnOut());

        String flowOutTag = tag + "flow-out";
        ApiRequest flowInReq = new ApiRequest<>(url, params, null, flowOutTag);
        ManagerApp.getRequestQueue().add(flowInReq);

        // Registering the tag lets onHttpRespond accept the reply; without it the reply is
        // ignored.
        addTag(flowOutTag);

        loadingDialog = LoadingDialog.newInstance(flowOutTag, AndroidUtil.getString(R.string.flow_out_ing));
        loadingDialog.show(this);
    }
}
