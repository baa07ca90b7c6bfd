/*
 * Shows a popup screen where the user edits a product's quantity and, depending on the flow, its
 * buy price, unit, gift quantity, supplier and serial numbers, then hands the edited Product back
 * to the caller. onCreate reads the product and flags from the intent, binds the views, fills them
 * through setProduct, then adds a number keyboard fragment. onClick switches that keyboard's input
 * between the quantity field and the price field. The tag_from extra selects which rows are shown
 * and how totals are computed. The keyboard's action key validates the quantity, writes it with
 * price, unit and supplier into the product and finishes with RESULT_OK; the close button finishes
 * with RESULT_CANCELED. The serial-number and supplier screens report back through
 * onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CommDialogFragmentNew;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.order.CashierPrefs;
import cn.valririo.www.util.IndustryChecks;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopProductCheckActivity extends PopBaseActivity {
    private Product product;
    /**
     * Quantity the product carried when opened. Null means there was no earlier input, so
     * setProduct starts the field at 0 or at the stock figure.
     */
    private BigDecimal lastInputQty;
    /**
     * Unit in which the quantity and price are shown and saved. It stays unset when the product
     * has no units.
     */
    private SdkProductUnit selectedUnit;
    private PopupWindow unitPopup;
    TextView currentStockTv;
    TextView currentUnitTv;
    ImageView arrowDown;
    LinearLayout unitLl;
    LinearLayout unitContentLl;
    /**
     * One keyboard shared by the quantity and price fields; bindInputView decides which text view
     * receives keystrokes.
     */
    private GenNumberKeyboardFragment numberKeyboard;
    FrameLayout keyboardFl;
    LinearLayout rootRl;
    View dv;
    private List<SdkProductUnit> productUnits;
    private SdkProduct sdkProduct;
    TextView nameTv;
    /**
     * Set in onCreate before setProduct runs, because setProduct reads it to decide whether to
     * prefill the stock figure.
     */
    private boolean showStock = false;
    LinearLayout currentStockLl;
    TextView priceTv;
    TextView currentPriceTv;
    LinearLayout currentPriceLl;
    View dv2;
    TextView totalPriceTv;
    TextView totalCurrentPriceTv;
    LinearLayout totalPriceLl;
    View dv3;
    RelativeLayout remarkRl;
    TextView remarkTv;
    TextView remarkTitleTv;
    TextView titleTv;
    RelativeLayout snRl;
    TextView barcodeTv;
    TextView snTv;
    ImageButton addIv;
    ImageButton subIv;
    /**
     * Replaced in onCreate by the tag_from extra and compared against string literals throughout.
     * The literal-first equals calls still work if the extra is absent and this is null.
     */
    private String flowTag = "";
    /**
     * Taken from the typeSupplier extra. The value 2 turns the remark row into a supplier picker.
     */
    private int supplierType = 0;
    //选中的供应商
    private SdkSupplier selectedSupplier;
    /**
     * Gift quantity text, read from the intent only in the FlowSyncDetialActivity flow. It is
     * added to the typed quantity when serial numbers are counted.
     */
    private String giftQty;
    private boolean canEditQty = true;//当前是否能编辑商品数量

    /**
     * Copies product state into the views: it picks the unit, prefills the quantity and shows the
     * starting unit price. It must run after ButterKnife.bind because it writes to bound views,
     * and onCreate relies on it to fill productUnits.
     */
    public void setProduct(Product product) {
        this.product = product;
        this.sdkProduct = product.getSdkProduct();
        lastInputQty = product.getQty();

        Logger.debug("PopProductCheck lastInputQty = " + lastInputQty);
        Logger.debug("PopProductCheck checkZero = " + RamState.sessionData.stockCheckEnabled);

        //设置选中的商品单位
        this.productUnits = sdkProduct.getSdkProductUnits();
        // With no units, selectedUnit stays unset and onCreate later hides the unit row.
        if (productUnits.size() > 0) {
            //判断当前是否有选中的商品单位
            Long productUnitUid = product.getProductUnitUid();
            Logger.debug("productUnitUid = " + productUnitUid);
            // A null or zero unit uid means no unit was chosen earlier.
            if (productUnitUid == null || productUnitUid == 0) {
                //没有则设置为基础单位
                selectedUnit = sdkProduct.getBaseUnit();
            } else {
                //有则取得对应的商品单位数据
                for (SdkProductUnit su : productUnits) {
                    if (su.getSyncProductUnit().getUid() == productUnitUid) {
                        selectedUnit = su;
                        break;
                    }
                }
                // A stored uid that matches none of the product's units also falls back to the
                // base unit.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
            }
        }

        Logger.debug("selectedUnit = " + selectedUnit);
        if (selectedUnit != null) {
            Logger.debug("selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
        }

        // Earlier input wins. Otherwise stock is prefilled only when stockCheckEnabled is off and
        // showStock is on, and the field shows 0 in every other case. For example, with
        // lastInputQty null, the check off, showStock on and stock 12, the field shows 12 as
        // formatted by NumberUtils.
        String input = "0";
        if (lastInputQty == null) {
            if (!RamState.sessionData.stockCheckEnabled && showStock) {
                input = NumberUtils.format(sdkProduct.getStock());
            }
        } else {
            input = NumberUtils.format(lastInputQty);
        }

        //设置数量
        Logger.debug("input = " + input);
        currentStockTv.setText(input);
        // Marks the quantity field as the active one, matching the keyboard being bound to
        // currentStockTv in onCreate.
        currentStockTv.setActivated(true);

        // A product already in the shared selection list shows its buy price as is. One not yet
        // selected may show the flow-out price instead. Either is a unit price, as confirm saves
        // the field as the buy price.
        boolean isSelected = false;
        // The match uses SdkProduct.equals, so it depends on how that class defines equality.
        for (Product prod : RamState.sessionData.saleData.products) {
            if (prod.getSdkProduct().equals(product.getSdkProduct())) {
                isSelected = true;
                break;
            }
        }
        //进销存的进货界面只显示进价
        if ("FlowInNew".equals(flowTag)) {
            // Forcing selected keeps the plain buy price in the purchase flow, never the flow-out
            // price.
            isSelected = true;
        }
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        // For example, an unselected product with saleMode 4, flow-out price 8.5 and buy price 6
        // shows 8.5.
        if (RamState.sessionData.saleMode == 4 && !isSelected) {
            //直接显示销货价
            buyPrice = sdkProduct.getFlowOutPrice();
        }

        //设置显示价格
        currentPriceTv.setText(NumberUtils.format(buyPrice));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product arrives as a serialized copy through the intent, so edits made here reach
        // the caller only through the result intent.
        product = (Product) getIntent().getSerializableExtra("product");
        //供货商选择
        supplierType = getIntent().getIntExtra("typeSupplier", 0);
        flowTag = getIntent().getStringExtra("tag_from");
        canEditQty = getIntent().getBooleanExtra("canEditQty", true);
        // A missing product ends the screen before any view is bound, so later code does not check
        // product for null.
        if (product == null) {
            showShortMessage(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();


        //初始化显示商品库存的开关
        showStock = RamState.hasCashierAuth(1369619075620456481L);

        setContentView(R.layout.dialog_product_check_new);
        // Fills the view fields; setProduct and everything after it depend on them.
        ButterKnife.bind(this);

        //设置商品数据
        setProduct(product);
        //设置商品单位
        if (productUnits.size() != 0 && !RamState.sessionData.stockCheckEnabled) {
            currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
            unitLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        }

        //设置商品名称
        StringBuilder name = new StringBuilder(32)
                .append(sdkProduct.getName());
        // Without the stock permission, *** takes the place of the stock figure in the name.
        if (showStock) {
            name.append(getString(R.string.original_stock, NumberUtils.format(sdkProduct.getStock())));
        } else {
            name.append(getString(R.string.original_stock, "***"));
        }
        nameTv.setText(name.toString());

        // 商品条码 显示条码
        barcodeTv.setText(product.getSdkProduct().getBarcode());

        /* 记录序列号 */
        snRl.setVisibility(View.GONE);
        // The serial-number row appears only when enableSn is 1. An empty list is created if none
        // exists, so size() calls in the confirm path see a list.
        if (null != product.getEnableSn() && product.getEnableSn() == 1) {
            snRl.setVisibility(View.VISIBLE);
            if (product.getSdkProduct().getProductSns() == null)
                product.getSdkProduct().setProductSns(new ArrayList<>());
        }

        numberKeyboard = GenNumberKeyboardFragment.Companion.createFragment();
        if (RamState.sessionData.stockCheckEnabled) {
            numberKeyboard.setActionType(2);
        }
        // The keyboard fragment is placed into keyboard_fl, the container bound as keyboardFl.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName()).commit();

        numberKeyboard.bindInputView(currentStockTv);
        // Runs on each keystroke. Only in FlowInNew, while the quantity or price field is the
        // input, the total is recomputed as quantity times the typed price when the permission
        // check passes, or else times the sell price. For example, quantity 3 at a typed price of
        // 2.5 gives ￥7.5. The serial count is refreshed in every flow.
        numberKeyboard.setAppendListener(new GenNumberKeyboardFragment.AppendListener() {
            @Override
            public boolean onAppend(String numTxt) {
                if ("FlowInNew".equals(flowTag) && (numberKeyboard.getInputView() == currentStockTv || numberKeyboard.getInputView() == currentPriceTv)) {
                    BigDecimal qty = NumberUtils.parse(currentStockTv.getText().toString());
                    BigDecimal totalPrice;
                    if (RamState.hasCashierAuth(1376879633495704861L)) {
                        totalPrice = NumberUtils.parse(currentPriceTv.getText().toString()).multiply(qty);
                    } else {
                        totalPrice = product.getSdkProduct().getSellPrice().multiply(qty);
                    }
                    totalCurrentPriceTv.setText("￥" + NumberUtils.format(totalPrice));
                }
                refreshSnCount();
                return false;
            }
        });

        // Confirm path. If CashierPrefs.checkQty rejects the quantity it returns with no result
        // and the screen stays open; otherwise the quantity, price, unit and supplier are written
        // into the product before it is returned.
        numberKeyboard.setActionListener(new GenNumberKeyboardFragment.ActionListener() {
            @Override
            public void onAction(String keyCode) {
                Intent data = new Intent();
                BigDecimal qty = NumberUtils.parse(currentStockTv.getText().toString());
                if (!CashierPrefs.checkQty(qty, product.getSdkProduct())) {
                    return;
                }

                product.setQty(qty);

                // Whatever the price field shows becomes the product's buy price on the next
                // steps.
                BigDecimal buyPrice = NumberUtils.parse(currentPriceTv.getText().toString());
                if ("FlowInNew".equals(flowTag)) {
                    Logger.debugTag("chl", "buyPrice === " + buyPrice);
                    Logger.debugTag("chl", "sdkProduct.getBuyPrice() == " + sdkProduct.getBuyPrice());
                    // compareTo ignores scale, so 5 and 5.00 count as equal. For example, stored 5
                    // and typed 6 saves lastBuyPrice 5, and the buy price is then set to 6.
                    if (buyPrice.compareTo(sdkProduct.getBuyPrice()) != 0) {
                        product.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }
                }
                product.getSdkProduct().setBuyPrice(buyPrice);

                //返回选中的单位数量
                Logger.debug("PopCheckInputFragment qty = " + qty);
                Logger.debug("back selectedUnit = " + selectedUnit);

                //设置商品的选中单位数据
                if (selectedUnit != null) {
                    Logger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    // Both the unit name and the unit uid are stored, so the next setProduct call
                    // can find this unit again by uid.
                    product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }

                if (selectedSupplier != null) {
                    product.getSdkProduct().setSdkSupplier(selectedSupplier);
                }
                data.putExtra("product", product);
                // In this flow the price field holds the gift quantity, so its text is returned as
                // giftQty.
                if ("FlowSyncDetialActivity".equals(flowTag)) {
                    data.putExtra("giftQty", currentPriceTv.getText().toString());
                }
                /*
                 * 指定使用 记录序列号 并且序列号的数量不等于 商品数量 push 提醒一下
                 */
                if (("FlowInNew".equals(flowTag) || "FlowSyncDetialActivity".equals(flowTag)) && IndustryChecks.isDigitalAppliance()) {
                    // Finishing is allowed when serial numbers are off, or when the recorded count
                    // equals the quantity plus the gift quantity. For example, quantity 2 and gift
                    // 1 need 3 serials. Otherwise a one-button dialog warns and the screen stays
                    // open.
                    if (product.getEnableSn() == null || product.getEnableSn() != 1 || qty.add(NumberUtils.parse(giftQty)).compareTo(new BigDecimal(product.getSdkProduct().getProductSns().size())) == 0) {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        CommDialogFragmentNew dialogFragmentNew = CommDialogFragmentNew.newInstance(getString(R.string.sn_no_same_as_qty));
                        dialogFragmentNew.setOneButton(true);
                        dialogFragmentNew.show(activityRef);
                    }
                } else {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        // This flow reuses the price row to show the gift quantity when the gift extra is true. It
        // also hides the unit row and drops the stock figure from the name.
        if ("FlowSyncDetialActivity".equals(flowTag)) {
            boolean isGift = getIntent().getBooleanExtra("gift", false);
            giftQty = getIntent().getStringExtra("giftQty");
            if (isGift) {
                currentPriceLl.setVisibility(View.VISIBLE);
                priceTv.setText(getString(R.string.gift_qty));
                currentPriceTv.setText(giftQty);
            }
            dv.setVisibility(isGift ? View.VISIBLE : View.GONE);
            unitLl.setVisibility(View.GONE);
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.product_flow_change_qty));
        } else if ("FlowOut".equals(flowTag)) {
            //出货数量
            nameTv.setText(sdkProduct.getName());
            // The title uses flow-out wording for saleMode 4 and flow-in wording otherwise. The
            // price row is changed only when saleMode is 9.
            titleTv.setText(getString(RamState.sessionData.saleMode == 4 ? R.string.flow_out_qty : R.string.flow_in_qty));
            if (RamState.sessionData.saleMode == 9) {
                if (RamState.hasCashierAuth(1376879633495704861L)) {
                    currentPriceLl.setVisibility(View.VISIBLE);
                    // dv2 is shown only when the product has units; dv is shown either way.
                    if (productUnits.size() == 0) {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.GONE);
                    } else {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentPriceLl.setVisibility(View.GONE);
                    dv2.setVisibility(View.GONE);
                }
            }

        } else if ("RefundProduct".equals(flowTag)) {
            titleTv.setText(getString(R.string.refund_product_qty));
        } else if ("FlowInNew".equals(flowTag)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getString(R.string.flow_in_qty));
            dv3.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);
            // The starting total is the buy price times the quantity, with a null quantity counted
            // as zero, when the price-edit check passes; otherwise it is the sell price times the
            // base-unit quantity.
            BigDecimal totalPrice;
            //进货价是否可编辑开关
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                totalPriceTv.setText(R.string.total_flow_in_buy_price);
                totalPrice = product.getSdkProduct().getBuyPrice().multiply(product.getQty() == null ? BigDecimal.ZERO : product.getQty());
            } else {
                totalPriceTv.setText(R.string.total_flow_in_sell_price);
                totalPrice = product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty());
            }
            totalCurrentPriceTv.setText("￥" + NumberUtils.format(totalPrice));
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
                if (productUnits.size() == 0) {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.GONE);
                } else {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.VISIBLE);
                }
            } else {
                currentPriceLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }
        }

        // Preselects the supplier already bound to the product, so confirming without choosing
        // keeps it.
        if (supplierType == 2) {
            remarkRl.setVisibility(View.VISIBLE);
            remarkTitleTv.setText(R.string.supplier);
            //商品绑定的供应商
            selectedSupplier = product.getSdkProduct().getSdkSupplier();
            if (selectedSupplier != null) {
                remarkTv.setText(selectedSupplier.getName());
            } else {
                remarkTv.setText(R.string.select_supplier_first);
            }
        }

        // Fills the serial count once before any keystroke.
        refreshSnCount();

        // Locks the keyboard keys and disables the plus and minus buttons when the caller forbids
        // quantity edits.
        if (!canEditQty) {
            numberKeyboard.setKeysLocked(true);
            addIv.setEnabled(false);
            subIv.setEnabled(false);
        }
    }

    /**
     * Shows recorded serials over the count needed, which is the typed quantity plus the gift
     * quantity. For example, 1 serial with quantity 2 and gift 1 shows 1/3. Does nothing unless
     * enableSn is 1.
     */
    private void refreshSnCount() {
        if (null != product.getEnableSn() && product.getEnableSn() == 1) {

            List sns = product.getSdkProduct().getProductSns();
            BigDecimal count = NumberUtils.parse(currentStockTv.getText().toString()).add(NumberUtils.parse(giftQty));
            int enablSnCount = sns == null ? 0 : sns.size();
            snTv.setText(enablSnCount + "/" + count.toPlainString());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the system bars again each time the screen resumes, but only for screenMode 4.
        if (AppSettings.screenMode == 4) {
            hideSystemUi();
        }
    }

    @Override
    protected boolean onFirstFocus() {
        // Simulates a tap on the quantity row, so onClick binds the keyboard to the quantity and
        // sets the row's highlight.
        currentStockLl.performClick();
        return super.onFirstFocus();
    }

    /**
     * Does nothing while the popup is already showing; otherwise it builds a new popup each time.
     */
    private void showUnitPopup() {
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new PopupWindow(this);
        View contentView = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView listView = (ListView) contentView.findViewById(R.id.reason_list);
        listView.setAdapter(new UnitAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the shown price from the old unit to the chosen one, so the price field
                // always matches selectedUnit. If no unit was chosen yet, the base unit is taken
                // as the old one.
                Long oldUnitUid = 0L;
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
                oldUnitUid = selectedUnit.getSyncProductUnit().getUid();

                selectedUnit = productUnits.get(position);
                Long newUnitUid = selectedUnit.getSyncProductUnit().getUid();

                //获取进货价格
                BigDecimal buyPrice = NumberUtils.parse(currentPriceTv.getText().toString());
                buyPrice = sdkProduct.getConvertUnitBuyPrice(oldUnitUid, newUnitUid, buyPrice);

                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                currentPriceTv.setText(NumberUtils.format(buyPrice));


                // Only the FlowInNew total is refreshed, as the converted price times the typed
                // quantity.
                if ("FlowInNew".equals(flowTag)) {
                    //计算金额
                    BigDecimal qty = NumberUtils.parse(currentStockTv.getText().toString());
                    BigDecimal totalPrice = buyPrice.multiply(qty);
                    totalCurrentPriceTv.setText("￥" + NumberUtils.format(totalPrice));
                }

                unitPopup.dismiss();
            }
        });


        unitPopup.setContentView(contentView);
        unitPopup.setWidth(AndroidUtil.dpToPx(180));
        unitPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        Drawable bg = ContextCompat.getDrawable(this, R.drawable.white_rect);
        unitPopup.setBackgroundDrawable(bg);
        // Together with the background drawable, outside-touchable and focusable let a tap outside
        // the popup dismiss it.
        unitPopup.setOutsideTouchable(true);
        unitPopup.setFocusable(true);
        // The popup drops below unitContentLl in FlowInNew and below the whole unit row otherwise.
        if ("FlowInNew".equals(flowTag)) {
            unitPopup.showAsDropDown(unitContentLl);
        } else {
            unitPopup.showAsDropDown(unitLl);
        }
    }


    /**
     * Lists productUnits by unit name. A row's position is also its item id, and it indexes
     * straight into productUnits.
     */
    class UnitAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return productUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return productUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            // The holder records the position it last bound, so a recycled view that already shows
            // this position is not rebound.
            UnitViewHolder holder = (UnitViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new UnitViewHolder(convertView);
            }

            if (holder.position != position) {
                holder.bindUnit(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class UnitViewHolder {

            TextView unitNameTv;

            /**
             * -1 means nothing is bound yet, which forces the first bindUnit call.
             */
            int position = -1;

            UnitViewHolder(View v) {
                unitNameTv = (TextView) v.findViewById(R.id.text_tv);
            }

            void bindUnit(int position) {
                SdkProductUnit productUnit = productUnits.get(position);

                unitNameTv.setText(productUnit.getSyncProductUnit().getName());

                this.position = position;
            }
        }

    }


    /**
     * Single handler for every view the binder wired, choosing the action by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_iv:
                changeQuantity(0);
                break;
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.current_price_ll:
                // In this flow the price row shows the gift quantity, so tapping it does nothing.
                if ("FlowSyncDetialActivity".equals(flowTag)) {

                } else {
                    //查询可以编辑价格还是数量的权限
                    if (!RamState.hasCashierAuth(1350603183915852799L)) {
                        showShortMessage(R.string.no_edit_jurisdiction);
                        return;
                    }


                    // Moves keyboard input to the price field and swaps the selected and activated
                    // states, so only one row looks active.
                    numberKeyboard.bindInputView(currentPriceTv);
                    currentStockLl.setSelected(false);
                    currentStockTv.setActivated(false);
                    currentPriceLl.setSelected(true);
                    currentPriceTv.setActivated(true);
                }
                break;
            case R.id.current_stock_ll:
                numberKeyboard.bindInputView(currentStockTv);
                currentStockLl.setSelected(true);
                currentStockTv.setActivated(true);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.sn_rl:
                // Saves the typed quantity into the product first, so the serial screen receives
                // the current quantity.
                BigDecimal qty = NumberUtils.parse(currentStockTv.getText().toString());
                product.setQty(qty);
                // 跳转到 SN 记录窗口
                Intent intent = new Intent(this, PopSerialNumberInputActivity.class);
                intent.putExtra("entity", product);
                intent.putExtra("giftQty", giftQty);
                ActivityNavigator.startForResult(this, intent);
                break;
            case R.id.sub_iv:
                changeQuantity(1);
                break;
            case R.id.remark_rl:
                ActivityNavigator.startSupplierSelect(this, selectedSupplier);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 adds one. Type 1 subtracts one only when the quantity is above zero, so 2.5 becomes
     * 1.5 while 0 returns early and leaves the views unchanged. The total is then recomputed in
     * every flow, the same way the keyboard listener does in FlowInNew.
     */
    private void changeQuantity(int type) {
        BigDecimal qty = NumberUtils.parse(currentStockTv.getText().toString());
        if (type == 0) {
            qty = qty.add(BigDecimal.ONE);
        } else if (type == 1) {
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                qty = qty.subtract(BigDecimal.ONE);
            } else {
                return;
            }
        }
        currentStockTv.setText(NumberUtils.format(qty));
        //计算总金额
        BigDecimal totalPrice;
        // The same permission check as the keyboard listener chooses between the typed price and
        // the sell price.
        if (RamState.hasCashierAuth(1376879633495704861L)) {
            totalPrice = NumberUtils.parse(currentPriceTv.getText().toString()).multiply(qty);
        } else {
            totalPrice = product.getSdkProduct().getSellPrice().multiply(qty);
        }
        totalCurrentPriceTv.setText("￥" + NumberUtils.format(totalPrice));
        refreshSnCount();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //供货商选择
        if (requestCode == 169) {
            // Only an OK result changes the selection, and the name shown changes only when a
            // supplier came back. A cancel keeps the previous supplier.
            if (resultCode == Activity.RESULT_OK) {
                //供货商选择
                SdkSupplier sdkSupplier = (SdkSupplier) data.getSerializableExtra("supplier");
                selectedSupplier = sdkSupplier;
                if (selectedSupplier != null) {
                    remarkTv.setText(selectedSupplier.getName());
                }
            }
        } else if (requestCode == 270 && data != null) {

            // The serial screen returns a whole Product, which replaces this one so its serial
            // list counts in refreshSnCount and in the confirm check.
            Product entity = (Product) data.getSerializableExtra("entity");
            if (entity != null) {
                product = entity;
            }
            refreshSnCount();
        }
    }
}
