/*
 * Shows a product's barcode and name with a discard quantity and reason, and returns the edited
 * product to the caller. onCreate reads the product extra, loads the reason list from RamState,
 * fills the views and mounts a number keyboard. The keyboard's confirm key parses the quantity,
 * stores it with the chosen reason on the product and finishes with RESULT_OK. The reason is
 * picked from a popup list or typed in a dialog, and typed reasons are saved as disabled entries
 * and become the selection. selectedReason is the state shared by bindProduct, the popup, the
 * dialog and the keyboard listener.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.customer.DiscountStockCheck;
import app.data.dao.DiscardReasonDao;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.common.util.ViewUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 商品作废数量录入页面
 * 该类负责显示商品的作废信息及数量录入功能，包括商品编码、名称、作废数量、作废原因等信息展示和交互
 */

public class PopProductDiscardActivity extends PopBaseActivity {
    /**
     * Both are set in onCreate; sdkProduct comes from product and supplies the barcode, the name
     * and the base unit.
     */
    private SdkProduct sdkProduct;
    private Product product;
    /**
     * Copy of RamState.discardReasons rebuilt by loadReasons; positions in the popup adapter and
     * its click handler index into this list.
     */
    private List<SyncDiscardReason> reasons;
    /**
     * True when reasons is non-empty; it decides between the popup list and the typed-reason
     * dialog, and whether the reason row is shown.
     */
    private boolean hasReasons = false;

    private NumberKeyboardFragment keyboardFragment;
    private PopupWindow reasonPopup;
    /**
     * Reason written to the product on confirm; it stays null when the product had none and the
     * list is empty.
     */
    private SyncDiscardReason selectedReason;

    @Bind(R.id.arrow_down)
    ImageView arrowDown;
    @Bind(R.id.barcode_tv)
    AutofitTextView barcodeTV;
    @Bind(R.id.discard_qty_ll)
    LinearLayout discardQtyLl;
    @Bind(R.id.discard_qty_tv)
    TextView discardQtyTv;
    @Bind(R.id.discard_reason_ll)
    LinearLayout discardReasonLl;
    @Bind(R.id.discard_reason_tv)
    TextView discardReasonTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.dv)
    View dv;

    //查询停用的作废原因
    private List<SyncDiscardReason> queryDisabledReasons() {
        // Disabled entries are those with enable 0, the state given to reasons the user types in
        // on this screen.
        return DiscardReasonDao.getInstance().query("enable=?", new String[]{"0"});
    }

    //加载作废原因列表
    private void loadReasons() {
        // A fresh list on each call, so reloading after an insert replaces the entries rather than
        // appending to them.
        reasons = new ArrayList<>();
        if (RamState.discardReasons.size() > 0) {
            reasons.addAll(RamState.discardReasons);
        }
        if (ListUtils.isEmpty(reasons))
            hasReasons = false;
        else
            hasReasons = true;
    }

    //绑定商品信息到界面
    private void bindProduct() {
        String barcodeStr = sdkProduct.getBarcode();
        String nameStr = sdkProduct.getName();
        BigDecimal qty = product.getQty();
        barcodeTV.setText(barcodeStr);
        nameTv.setText(nameStr);
        if (qty != null) {
            discardQtyTv.setText(NumberUtils.formatDefault(qty));
        } else {
            discardQtyTv.setText("0");
        }
        discardQtyTv.setActivated(true);

        // A reason already on the product wins over the default first entry; in that case the row
        // keeps its layout visibility and arrowDown is left untouched.
        selectedReason = product.getSyncDiscardReason();
        if (selectedReason != null) {
            discardReasonTv.setActivated(true);
            discardReasonTv.setText(selectedReason.getDetail());
        } else {
            // With no reasons and none preselected, the row and its divider are hidden, so the
            // product goes back with a null reason.
            if (!hasReasons) {
                dv.setVisibility(View.GONE);
                discardReasonLl.setVisibility(View.GONE);
            } else {
                dv.setVisibility(View.VISIBLE);
                discardReasonLl.setVisibility(View.VISIBLE);
                // Preselects the first reason so that confirming without opening the popup still
                // records one.
                selectedReason = reasons.get(0);
                discardReasonTv.setText(reasons.get(0).getDetail());
                arrowDown.setVisibility(View.VISIBLE);
                discardReasonTv.setActivated(true);
            }
        }
    }

    //点击作废原因，弹出原因选择
    private void showReasonPopup() {
        // A tap while the popup is open is ignored; a closed popup is rebuilt each time, so it
        // lists the current contents of reasons.
        if (reasonPopup != null && reasonPopup.isShowing())
            return;

        reasonPopup = new PopupWindow(this);
        View contentView = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView reasonLv = (ListView) contentView.findViewById(R.id.reason_list);
        ReasonAdapter reasonAdapter = new ReasonAdapter();
        reasonLv.setAdapter(reasonAdapter);

        reasonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncDiscardReason reason = reasons.get(position);
                // An entry with uid -1000 does not become the selection; it closes the popup and
                // opens the typed-reason dialog instead. Any other entry is selected directly.
                if (reason.getUid() == -1000) {
                    reasonPopup.dismiss();
                    showReasonInputDialog();
                } else {
                    selectedReason = reason;
                    discardReasonTv.setText(selectedReason.getDetail());
                    discardReasonTv.setActivated(true);
                    reasonPopup.dismiss();
                }
            }
        });

        reasonPopup.setContentView(contentView);
        reasonPopup.setWidth(ViewUtil.dipToPx(180));
        reasonPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable bg = ContextCompat.getDrawable(this, R.drawable.white_rect);
        reasonPopup.setBackgroundDrawable(bg);
        reasonPopup.setOutsideTouchable(true);
        reasonPopup.setFocusable(true);
        // The negative y offset lifts the popup from its drop-down position by the row height plus
        // dp_20, so it opens over the reason row. For example, a 48px row with dp_20 at 40px gives
        // an offset of -88.
        reasonPopup.showAsDropDown(discardReasonLl, 0, -(discardReasonLl.getHeight() + ViewUtil.getDimenPixelSize(R.dimen.dp_20)));
    }

    //作废原因输入框
    private void showReasonInputDialog() {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.setTitle(getString(R.string.input_discard_reason));
        loadingDialogFragment.setMessage(getString(R.string.input_discard_reason_warning));
        loadingDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    // The dialog returns the typed text under the input_result key; a null Intent
                    // leaves the selection and the database unchanged.
                    String enterResult = data.getStringExtra("input_result");

                    //插入到数据库
                    SyncDiscardReason discardReason = new SyncDiscardReason();
                    // Saved with enable 0, so it counts among the disabled reasons that the cap
                    // below limits.
                    discardReason.setUid(NumberUtils.generateTimestampId());
                    discardReason.setEnable(0);
                    discardReason.setDetail(enterResult);
                    discardReason.setUserId(1);

                    selectedReason = discardReason;
                    discardReasonTv.setText(enterResult);
                    discardReasonTv.setActivated(true);
                    arrowDown.setVisibility(View.VISIBLE);

                    //最多插入5条 多余删除
                    List<SyncDiscardReason> disabledReasons = queryDisabledReasons();
                    // Caps typed reasons: with 5 or more stored, the first entry the query returns
                    // is deleted before the insert, so a store of 5 stays at 5 (5 - 1 + 1).
                    if (disabledReasons != null && disabledReasons.size() >= 5) {
                        SyncDiscardReason deleteDiscardReason = disabledReasons.get(0);
                        DiscardReasonDao.getInstance().delete(deleteDiscardReason);
                    }
                    DiscardReasonDao.getInstance().insert(discardReason);

                    // Rebuilds reasons and hasReasons from RamState.discardReasons, not from the
                    // database rows just written.
                    loadReasons();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
        loadingDialogFragment.showFromActivity(this);
    }

    @Override
    protected boolean onFirstFocus() {
        // On first focus, clicks the quantity view so input starts on the quantity without a tap.
        discardQtyTv.performClick();
        return super.onFirstFocus();
    }

    @OnClick({R.id.close_ib, R.id.discard_qty_ll, R.id.discard_reason_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.discard_qty_ll:
                discardQtyLl.setSelected(true);
                break;
            case R.id.discard_reason_ll:
                // Without reasons the row opens the typing dialog directly, since the popup would
                // have nothing to list.
                if (!hasReasons) showReasonInputDialog();
                else showReasonPopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_discard);
        ButterKnife.bind(this);

        // The caller passes the product serialized under the key product; without it there is
        // nothing to edit, so the screen closes before the views are filled.
        product = (Product) getIntent().getSerializableExtra("product");
        if (product == null) {
            showToastRes(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();
        loadReasons();
        bindProduct();
        //右侧数字键盘
        keyboardFragment = NumberKeyboardFragment.newInstance();
        // Adds the keyboard into keyboard_fl, tagged with its class name.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        // Keys typed on the keyboard edit discardQtyTv, whose text is parsed on confirm.
        keyboardFragment.selectInputView(discardQtyTv);
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                Intent data = new Intent();
                BigDecimal inputStockAmount = NumberUtils.parseDecimal(discardQtyTv.getText().toString());
                // When the session's saleMode is 7, the quantity must pass DiscountStockCheck. If
                // it fails, the listener returns, the screen stays open and nothing is written to
                // the product.
                if (RamState.sessionData.saleMode == 7 && !DiscountStockCheck.checkDiscountStock(inputStockAmount, product.getSdkProduct())) {
                    return;
                }
                // 作废
                product.setQty(inputStockAmount);
                // The quantity is entered in the base unit, whose name the loss list shows.
                if (sdkProduct.getBaseUnit() != null) {
                    product.setProductUnitName(sdkProduct.getBaseUnit().getSyncProductUnit().getName());
                }
                // May be null when no reason was chosen or available.
                product.setSyncDiscardReason(selectedReason);

                // The same product object, now carrying the new quantity, unit name and reason,
                // goes back under the product key with RESULT_OK.
                data.putExtra("product", product);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Lists reasons in order; item ids are positions, matching the index the click handler reads
     * from reasons.
     */
    class ReasonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PopProductDiscardActivity.this).inflate(R.layout.adapter_reason_text, parent, false);
            }

            // The holder is kept in the row's tag, so a recycled row reuses its holder.
            ReasonViewHolder holder = (ReasonViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ReasonViewHolder(convertView);
            }

            // Rebinds only when the recycled row last showed a different position. A new holder
            // starts at -1, so its first bind always runs and attaches the tag.
            if (holder.position != position) {
                holder.bindReason(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ReasonViewHolder {
            int position = -1;
            TextView textTv;

            ReasonViewHolder(View view) {
                textTv = (TextView) view.findViewById(R.id.text_tv);
            }

            void bindReason(int position) {
                SyncDiscardReason reason = reasons.get(position);
                textTv.setText(reason.getDetail());
                // Rows with uid -1000 get the activated style, matching the click handler's
                // special case.
                if (reason.getUid() == -1000) {
                    textTv.setActivated(true);
                } else {
                    textTv.setActivated(false);
                }

                this.position = position;
            }
        }
    }
}
