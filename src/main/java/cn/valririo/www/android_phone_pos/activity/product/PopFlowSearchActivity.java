/*
 * Pop-up screen that finds a product by barcode and collects a quantity, buy price, unit and
 * optional supplier for it, then returns the product to the caller. Keys typed on the
 * NumberKeyboardFragment go to whichever view is selected for input, and its action key is handled
 * by KeyboardInputListener. That listener either searches, when no product is shown yet, or
 * finishes the screen with the edited product. showProduct switches between the two phases: null
 * resets fields and state, while a product fills them and moves input to the quantity.
 * Package-visible fields are shared state read and written by KeyboardInputListener, and results
 * from the selection, add and supplier screens arrive through onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.util.ActivityNavigator;
import app.data.dao.SupplierDao;
import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.List;

public class PopFlowSearchActivity extends PopBaseActivity {

    @Bind(R.id.input_et)
    TextView inputEt;
    @Bind(R.id.product_name_tv)
    TextView productNameTv;
    @Bind(R.id.current_flow_qty_tv)
    TextView currentFlowQtyTv;
    @Bind(R.id.current_flow_qty_ll)
    LinearLayout currentFlowQtyLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.dv2)
    View dv2;
    @Bind(R.id.current_unit_tv)
    TextView currentUnitTv;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.arrow_down)
    ImageView arrowDown;

    @Bind(R.id.supplier_select_rl)
    RelativeLayout supplierSelectRl;
    @Bind(R.id.supplier_tv)
    TextView supplierTv;

    /**
     * Null while searching; KeyboardInputListener uses this to choose between searching and
     * confirming.
     */
    Product product;
    /**
     * Same object as product.getSdkProduct() once a product is shown; it supplies the base unit,
     * price conversion and the original buy price.
     */
    SdkProduct sdkProduct;

    private NumberKeyboardFragment keyboardFragment;
    private PopupWindow unitPopup;
    /**
     * Units of the shown product, read by UnitAdapter; null after a reset, in which case a tap on
     * the unit row does nothing.
     */
    private List<SdkProductUnit> productUnits;
    /**
     * Unit that the quantity and price are expressed in; its name and uid are copied onto the
     * product on confirm.
     */
    SdkProductUnit selectedUnit;
    SdkSupplier selectedSupplier;
    /**
     * Taken from the "typeSupplier" extra; only the value 2 shows the supplier row and updates
     * supplierTv.
     */
    private int supplierType = 0;

    @OnClick({R.id.close_ib, R.id.scan_iv, R.id.clear_iv, R.id.input_et, R.id.current_flow_qty_ll, R.id.current_price_ll, R.id.unit_ll, R.id.supplier_select_rl, R.id.back_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            // Scan, close and back all end the screen with RESULT_CANCELED and no data.
            case R.id.scan_iv:
            case R.id.close_ib:
            case R.id.back_iv:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.clear_iv:
                // Clearing also resets all product state through showProduct(null), which puts the
                // screen back in the search phase.
                keyboardFragment.clearText();
                keyboardFragment.selectInputView(inputEt);
                showProduct(null);
                break;
            case R.id.input_et:
                // The input, quantity and price cases each route keyboard input to one view and
                // set the selected and activated flags so that only that row is highlighted.
                keyboardFragment.selectInputView(inputEt);
                currentFlowQtyLl.setSelected(false);
                currentFlowQtyTv.setActivated(false);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.current_flow_qty_ll:
                keyboardFragment.selectInputView(currentFlowQtyTv);
                currentFlowQtyLl.setSelected(true);
                currentFlowQtyTv.setActivated(true);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.current_price_ll:
                keyboardFragment.selectInputView(currentPriceTv);
                currentFlowQtyLl.setSelected(false);
                currentFlowQtyTv.setActivated(false);
                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);
                break;
            case R.id.unit_ll:
                // With no units, including the null list after a reset, there is nothing to pick,
                // so no popup is shown.
                if (!ListUtils.isNotEmpty(productUnits)) {
                    return;
                }
                showUnitPopup();
                break;
            case R.id.supplier_select_rl:
                // The picker receives the current selection; its answer is handled in
                // onActivityResult.
                ActivityNavigator.openFlowSupplierSelectPop(this, selectedSupplier);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_flow_search);
        // Binding must come before initKeyboard and showProduct, because both use bound views.
        ButterKnife.bind(this);

        initKeyboard();

        // Starts in the search phase with empty fields, and the price row's visibility set from
        // cashier auth.
        showProduct(null);

        // Read after showProduct(null), so that first reset ran with supplierType still 0 and left
        // supplierTv alone.
        supplierType = getIntent().getIntExtra("typeSupplier", 0);
        if (supplierType == 2) {
            supplierSelectRl.setVisibility(View.VISIBLE);
        }
    }

    private void initKeyboard() {
        keyboardFragment = NumberKeyboardFragment.newInstance();
        // The fragment is added to the keyboard_fl container, tagged with its class name.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.selectInputView(inputEt);
        keyboardFragment.setMode(0);
        // This listener is the only path from the action key to searching or confirming.
        keyboardFragment.setListener(new KeyboardInputListener(this));
    }

    public void showProduct(Product newProduct) {
        // The price row and its divider show only for cashiers holding this auth; the check runs
        // on every call, so each reset or new product refreshes the visibility.
        if (RamState.hasCashierAuth(1376879633495704861L)) {
            currentPriceLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            currentPriceLl.setVisibility(View.GONE);
            dv.setVisibility(View.GONE);
        }

        // A reset also clears selectedSupplier, so a supplier picked for one product does not
        // carry over to the next.
        if (newProduct == null) {
            product = null;
            sdkProduct = null;
            productUnits = null;
            selectedUnit = null;
            inputEt.setText("");
            productNameTv.setText("");
            currentFlowQtyTv.setText("");
            currentFlowQtyTv.setActivated(false);

            currentPriceTv.setText("");

            currentUnitTv.setText("");
            arrowDown.setVisibility(View.GONE);

            selectedSupplier = null;
            if (supplierType == 2) {
                supplierTv.setText("");
            }
        } else {
            product = newProduct;
            sdkProduct = newProduct.getSdkProduct();

            SdkSupplier supplier = sdkProduct.getSdkSupplier();
            // A supplier with a nonzero uid is replaced by the stored record with that uid and
            // enable=1 when one exists, and that record is written back onto the product;
            // otherwise the product keeps the supplier it came with.
            if (supplier != null && supplier.getUid() != 0) {
                List<SdkSupplier> supplierList = SupplierDao.getInstance().querySuppliers("uid=? AND enable=?", new String[]{supplier.getUid() + "", "1"});
                if (supplierList.size() > 0) {
                    supplier = supplierList.get(0);
                    product.getSdkProduct().setSdkSupplier(supplier);
                }
            }

            productUnits = sdkProduct.getSdkProductUnits();

            inputEt.setText(sdkProduct.getBarcode());
            productNameTv.setText(sdkProduct.getName());

            if (productUnits.size() > 0) {
                unitLl.setVisibility(View.VISIBLE);
                dv2.setVisibility(View.VISIBLE);
                Long productUnitUid = product.getProductUnitUid();
                Logger.printChunked("productUnitUid = " + productUnitUid);
                // A missing or zero unit uid selects the base unit. A uid that matches none of the
                // product's units also falls back to the base unit after the loop.
                if (productUnitUid == null || productUnitUid == 0) {
                    selectedUnit = sdkProduct.getBaseUnit();
                } else {
                    selectedUnit = null;
                    for (SdkProductUnit spu : productUnits) {
                        if (spu.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                            selectedUnit = spu;
                            break;
                        }
                    }

                    if (selectedUnit == null) {
                        selectedUnit = sdkProduct.getBaseUnit();
                    }
                }
                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                arrowDown.setVisibility(View.VISIBLE);
            } else {
                unitLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }

            // Each new product starts at quantity 1, with keyboard input on the quantity row, so
            // the next digits typed go to the quantity.
            currentFlowQtyTv.setText("1");
            currentFlowQtyTv.setActivated(true);

            // Price starts as the stored buy price; on confirm, KeyboardInputListener compares the
            // edited text against this stored value.
            currentPriceTv.setText(NumberUtils.formatDefault(newProduct.getSdkProduct().getBuyPrice()));

            keyboardFragment.selectInputView(currentFlowQtyTv);
            currentFlowQtyLl.setSelected(true);
            currentFlowQtyTv.setActivated(true);

            if (supplierType == 2 && product.getSdkProduct().getSdkSupplier() != null) {
                supplierTv.setText(product.getSdkProduct().getSdkSupplier().getName());
            }
        }
    }

    private void showUnitPopup() {
        // A new popup is built only when none is showing, so a second tap while it is open does
        // nothing.
        if (unitPopup == null || !unitPopup.isShowing()) {
            unitPopup = new PopupWindow(this);

            View view = View.inflate(this, R.layout.pop_discard_reason_selector, null);
            ListView reasonLv = (ListView) view.findViewById(R.id.reason_list);
            reasonLv.setAdapter(new UnitAdapter());
            reasonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Falls back to the base unit so that there is always an old unit uid to
                    // convert from.
                    if (selectedUnit == null) {
                        selectedUnit = sdkProduct.getBaseUnit();
                    }

                    Long oldUnitUid = selectedUnit.getSyncProductUnit().getUid();
                    selectedUnit = productUnits.get(position);
                    Long newUnitUid = selectedUnit.getSyncProductUnit().getUid();
                    BigDecimal oldPrice = NumberUtils.parseDecimal(currentPriceTv.getText().toString());
                    // The price text currently shown is converted from the old unit to the new one
                    // by the product, so a manually edited price carries over into the new unit.
                    BigDecimal newPrice = sdkProduct.getConvertUnitBuyPrice(oldUnitUid, newUnitUid, oldPrice);

                    currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                    currentPriceTv.setText(NumberUtils.formatDefault(newPrice));

                    unitPopup.dismiss();
                }
            });

            unitPopup.setContentView(view);
            // Fixed 180dp width and a height that wraps the list; with a background set, outside
            // touch and focus let a tap outside dismiss the popup.
            unitPopup.setWidth(ViewUtil.dipToPx(180));
            unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable bg = ContextCompat.getDrawable(this, R.drawable.white_rect);
            unitPopup.setBackgroundDrawable(bg);
            unitPopup.setOutsideTouchable(true);
            unitPopup.setFocusable(true);

            unitPopup.showAsDropDown(unitLl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8 returns a chosen product under "chooseProduct" and request 20 an added one
        // under "sdkProduct"; both are shown with quantity one, which enters the confirm phase.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.error("chl", "select " + sdkProduct.getName());
                showProduct(new Product(sdkProduct, BigDecimal.ONE));
            }
        } else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.error("chl", "add " + sdkProduct.getName());
                showProduct(new Product(sdkProduct, BigDecimal.ONE));
            }
        } else if (requestCode == 169) {
            if (resultCode == Activity.RESULT_OK) {
                SdkSupplier supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                selectedSupplier = supplier;
                if (supplier != null) {
                    supplierTv.setText(supplier.getName());
                }
            }
        }
    }

    /**
     * Lists productUnits by unit name for the popup; it reads the activity's live list, so it only
     * works while a product with units is shown.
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

            // The holder is cached in the view's tag and rebinds only when a recycled view last
            // showed a different position.
            UnitViewHolder holder = (UnitViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new UnitViewHolder(convertView);
            }

            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class UnitViewHolder {
            /**
             * Starting at -1 makes sure the first bindPosition runs for every real position,
             * including 0.
             */
            int position = -1;
            TextView textView;

            UnitViewHolder(View convertView) {
                textView = (TextView) convertView.findViewById(R.id.text_tv);
            }

            void bindPosition(int position) {
                SdkProductUnit sdkProductUnit = productUnits.get(position);

                textView.setText(sdkProductUnit.getSyncProductUnit().getName());

                this.position = position;
            }
        }
    }

    /**
     * Called by ProductNotFoundCallback and CashierCallback to open the add screen for the barcode
     * that found no product.
     */
    final void openProductAdd(String msg) {
        ActivityNavigator.openProductAdd(this, msg);
    }
}
