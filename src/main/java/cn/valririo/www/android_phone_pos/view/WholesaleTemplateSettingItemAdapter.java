/*
 * Shows a list of print template items as rows and lets the user edit them, writing each change
 * straight into the item objects in the list the caller passed in. Every row binds to one item: a
 * checkbox follows the item's flag, and the item's key decides the caption and which optional
 * section appears. The optional section is a width field, a free-text field or a code image. Width
 * edits parse the text into the item's width and then call WidthUpdateListener. Custom-text edits
 * write the item's attribute, and taps on a code image report the row position through
 * ImageClickListener. Text watchers are stored per ViewHolder and removed on every rebind, so a
 * recycled row never writes into the item it showed before.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiUrls;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.WholesalePrintTemplateItem;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The adapter keeps no copy of the data. Every toggle, width edit and custom-text edit changes an
 * item inside the list given to the constructor, so the caller sees edits by reading that list or
 * getItems().
 */
public final class WholesaleTemplateSettingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional. While it is null, taps on a row's code image area do nothing.
     */
    private ImageClickListener imageClickListener;

    /**
     * Optional. When set, it is called after each width edit has been stored, with no arguments,
     * so a listener that needs the values reads them from the items.
     */
    private WidthUpdateListener widthUpdateListener;

    /**
     * Holds the exact list reference given to the constructor. Both the caller and the rows read
     * and write the same item objects.
     */
    private final ArrayList<WholesalePrintTemplateItem> items;

    /**
     * Stores the list reference as given. A null list is accepted, and getItemCount then reports
     * zero rows.
     */
    public WholesaleTemplateSettingItemAdapter(Context context, ArrayList<WholesalePrintTemplateItem> items) {
        this.items = items;
    }

    /**
     * Returns the same list the adapter renders, including every flag, width and attribute change
     * made through the rows.
     */
    public final ArrayList<WholesalePrintTemplateItem> getItems() {
        return items;
    }

    public final void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public final void setWidthUpdateListener(WidthUpdateListener widthUpdateListener) {
        this.widthUpdateListener = widthUpdateListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a position in it.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
        View itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(R.id.item_ll)).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Toggles the selection. A flag of 1 becomes 0, and any other value becomes 1: a
                // flag of 0 or 2 both end as 1, which shows as checked.
                if (items.get(position).getFlag() == 1) {
                    items.get(position).setFlag(0);
                } else {
                    items.get(position).setFlag(1);
                }
                // The checkbox is only updated in bind, so the row has to be rebound for the new
                // flag to show. During that rebind the width field keeps its watcher if it has
                // focus.
                notifyItemChanged(position);
            }
        });
        View itemView1 = holder.itemView;
        ((LinearLayout) itemView1.findViewById(R.id.code_image_ll)).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Reads the listener through the static accessor when the tap happens, so a
                // listener set after binding is still used.
                ImageClickListener listener = getImageClickListener(WholesaleTemplateSettingItemAdapter.this);
                if (listener != null) {
                    // Reports the position captured when this row was bound.
                    listener.onImageClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without attaching it to the parent, because RecyclerView adds
        // the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wholesale_adapter_template_setting_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Fills one row from its item and owns the text watchers that are attached to that row's two
     * edit fields.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The width watcher made by the most recent bind. The next bind removes it first, so an
         * old watcher cannot write into an item the row no longer shows.
         */
        private TextWatcher widthWatcher;
        /**
         * The custom-text watcher made by the most recent bind, or null when that bind's key has
         * no custom field. The next bind removes it for the same reason as the width watcher.
         */
        private TextWatcher customWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Resets the row to a base state (checkbox from the flag, all optional sections hidden)
         * and then shows only what the item's key calls for. The reset matters because a recycled
         * view may still show sections from an item with a different key.
         */
        public final void bind(int position) {
            WholesalePrintTemplateItem item = items.get(position);
            final WholesalePrintTemplateItem item2 = item;
            View itemView = this.itemView;
            CheckBox checkBox = ((CheckBox) itemView.findViewById(R.id.item_cb));
            // Only a flag of exactly 1 shows as checked. Any other value shows unchecked.
            checkBox.setChecked(item2.getFlag() == 1);
            View itemView1 = this.itemView;
            RelativeLayout relativeLayout = (RelativeLayout) itemView1.findViewById(R.id.custom_rl);
            // All three optional sections start hidden, and the switch below makes at most one of
            // them visible.
            relativeLayout.setVisibility(View.GONE);
            View itemView2 = this.itemView;
            RelativeLayout relativeLayout2 = (RelativeLayout) itemView2.findViewById(R.id.width_rl);
            relativeLayout2.setVisibility(View.GONE);
            View itemView3 = this.itemView;
            LinearLayout linearLayout = (LinearLayout) itemView3.findViewById(R.id.code_image_ll);
            linearLayout.setVisibility(View.GONE);

            // Each bind makes a new width watcher tied to this bind's item, so typing always
            // updates the item the row currently shows.
            final TextWatcher watcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    View itemView = ViewHolder.this.itemView;
                    EditText editText = (EditText) itemView.findViewById(R.id.width_et);
                    String width = editText.getText().toString();
                    // The field's whole current text is parsed into a BigDecimal and becomes the
                    // item's width. The listener is told after the value is stored, so it reads
                    // the new width.
                    BigDecimal parsedInput = NumberUtils.parseDecimal(width);
                    item.setWidth(parsedInput);
                    final WidthUpdateListener listener = getWidthUpdateListener(WholesaleTemplateSettingItemAdapter.this);
                    if (listener != null) {
                        listener.onWidthChanged();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            };

            // The previous bind's width watcher is removed before the switch below sets the
            // field's text. Without this, showing a new item's width would write that text into
            // the old item and fire the listener.
            EditText widthEt = (EditText) this.itemView.findViewById(R.id.width_et);
            widthEt.removeTextChangedListener(widthWatcher);
            // Stored so the next bind can remove it.
            widthWatcher = watcher;
            EditText customEt = (EditText) this.itemView.findViewById(R.id.custom_et);
            // Cleared to null here and set again only by the custom remark cases. Rows that are
            // not custom remarks therefore leave nothing behind to remove.
            customEt.removeTextChangedListener(customWatcher);
            customWatcher = null;

            // The width watcher is attached only while the field has focus
            View itemView4 = this.itemView;
            ((EditText)itemView4.findViewById(R.id.width_et)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    // The watcher is added when the field gains focus and removed when it loses
                    // focus, so only typing by the user reaches the item.
                    if (hasFocus) {
                        View itemView = ViewHolder.this.itemView;
                        EditText editText = (EditText) itemView.findViewById(R.id.width_et);
                        editText.addTextChangedListener(watcher);
                    } else {
                        View itemView = ViewHolder.this.itemView;
                        EditText editText = (EditText) itemView.findViewById(R.id.width_et);
                        editText.removeTextChangedListener(watcher);
                    }
                }
            });

            String item1 = item2.getItem();
            // Switching on a String throws NullPointerException if the item's key is null. Paired
            // keys such as rowNum and purchaseRowNum share a case, so one row layout serves both
            // keys.
            switch (item1) {
                // Keys that show the width field prefilled with the item's current width,
                // formatted by NumberUtils.formatDefault.
                case "rowNum":
                case "purchaseRowNum": {
                    View itemView6 = this.itemView;
                    CheckBox checkBox6 = (CheckBox) itemView6.findViewById(R.id.item_cb);
                    checkBox6.setText("行号");
                    View itemView32 = this.itemView;
                    RelativeLayout relativeLayout3 = (RelativeLayout) itemView32.findViewById(R.id.width_rl);
                    relativeLayout3.setVisibility(View.VISIBLE);
                    View itemView33 = this.itemView;
                    ((EditText) itemView33.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "barcode":
                case "purchaseBarcode": {
                    View itemView7 = this.itemView;
                    CheckBox checkBox7 = (CheckBox) itemView7.findViewById(R.id.item_cb);
                    checkBox7.setText("条码");
                    View itemView34 = this.itemView;
                    RelativeLayout relativeLayout4 = (RelativeLayout) itemView34.findViewById(R.id.width_rl);
                    relativeLayout4.setVisibility(View.VISIBLE);
                    View itemView35 = this.itemView;
                    ((EditText) itemView35.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "productName":
                case "purchaseProductName": {
                    View itemView14 = this.itemView;
                    CheckBox checkBox4 = (CheckBox) itemView14.findViewById(R.id.item_cb);
                    checkBox4.setText("商品名");
                    View itemView30 = this.itemView;
                    RelativeLayout relativeLayout1 = (RelativeLayout) itemView30.findViewById(R.id.width_rl);
                    relativeLayout1.setVisibility(View.VISIBLE);
                    View itemView31 = this.itemView;
                    ((EditText) itemView31.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "goodsNo":
                case "purchaseGoodsNo": {
                    View itemView15 = this.itemView;
                    CheckBox checkBox15 = (CheckBox) itemView15.findViewById(R.id.item_cb);
                    checkBox15.setText("货号");
                    View itemView41 = this.itemView;
                    RelativeLayout relativeLayout8 = (RelativeLayout) itemView41.findViewById(R.id.width_rl);
                    relativeLayout8.setVisibility(View.VISIBLE);
                    View itemView42 = this.itemView;
                    ((EditText) itemView42.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                // Only the plain price key lands here. There is no purchase variant, and
                // purchasePrice has its own case further down.
                case "price": {
                    View itemView17 = this.itemView;
                    CheckBox checkBox17 = (CheckBox) itemView17.findViewById(R.id.item_cb);
                    checkBox17.setText("单价");
                    View itemView43 = this.itemView;
                    RelativeLayout relativeLayout10 = (RelativeLayout) itemView43.findViewById(R.id.width_rl);
                    relativeLayout10.setVisibility(View.VISIBLE);
                    View itemView44 = this.itemView;
                    ((EditText) itemView44.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "quantity":
                case "purchaseQuantity": {
                    View itemView57 = this.itemView;
                    CheckBox checkBox3 = (CheckBox) itemView57.findViewById(R.id.item_cb);
                    checkBox3.setText("数量");
                    View itemView28 = this.itemView;
                    RelativeLayout relativeLayout12 = (RelativeLayout) itemView28.findViewById(R.id.width_rl);
                    relativeLayout12.setVisibility(View.VISIBLE);
                    View itemView29 = this.itemView;
                    ((EditText) itemView29.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "unit":
                case "purchaseUnit": {
                    View itemView58 = this.itemView;
                    CheckBox checkBox2 = (CheckBox) itemView58.findViewById(R.id.item_cb);
                    checkBox2.setText("单位");
                    View itemView26 = this.itemView;
                    RelativeLayout relativeLayout9 = (RelativeLayout) itemView26.findViewById(R.id.width_rl);
                    relativeLayout9.setVisibility(View.VISIBLE);
                    View itemView27 = this.itemView;
                    ((EditText) itemView27.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "brand": {
                    View itemView8 = this.itemView;
                    CheckBox checkBox8 = (CheckBox) itemView8.findViewById(R.id.item_cb);
                    checkBox8.setText("品牌");
                    View itemView36 = this.itemView;
                    RelativeLayout relativeLayout5 = (RelativeLayout) itemView36.findViewById(R.id.width_rl);
                    relativeLayout5.setVisibility(View.VISIBLE);
                    View itemView37 = this.itemView;
                    ((EditText) itemView37.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "specification":
                case "purchaseSpecification": {
                    View itemView5 = this.itemView;
                    CheckBox checkBox5 = (CheckBox) itemView5.findViewById(R.id.item_cb);
                    checkBox5.setText("规格");
                    View itemView38 = this.itemView;
                    RelativeLayout relativeLayout6 = (RelativeLayout) itemView38.findViewById(R.id.width_rl);
                    relativeLayout6.setVisibility(View.VISIBLE);
                    View itemView39 = this.itemView;
                    ((EditText) itemView39.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "remark": {
                    View itemView9 = this.itemView;
                    CheckBox checkBox9 = (CheckBox) itemView9.findViewById(R.id.item_cb);
                    checkBox9.setText("备注");
                    View itemView45 = this.itemView;
                    RelativeLayout relativeLayout11 = (RelativeLayout)itemView45.findViewById(R.id.width_rl);
                    relativeLayout11.setVisibility(View.VISIBLE);
                    View itemView46 = this.itemView;
                    ((EditText) itemView46.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "amount":
                case "purchaseAmount": {
                    View itemView18 = this.itemView;
                    CheckBox checkBox18 = (CheckBox) itemView18.findViewById(R.id.item_cb);
                    checkBox18.setText("金额");
                    View itemView48 = this.itemView;
                    RelativeLayout relativeLayout13 = (RelativeLayout) itemView48.findViewById(R.id.width_rl);
                    relativeLayout13.setVisibility(View.VISIBLE);
                    View itemView49 = this.itemView;
                    ((EditText) itemView49.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                case "purchasePrice": {
                    View itemView19 = this.itemView;
                    CheckBox checkBox19 = (CheckBox) itemView19.findViewById(R.id.item_cb);
                    checkBox19.setText("进价");
                    View itemView50 = this.itemView;
                    RelativeLayout relativeLayout14 = (RelativeLayout) itemView50.findViewById(R.id.width_rl);
                    relativeLayout14.setVisibility(View.VISIBLE);
                    View itemView51 = this.itemView;
                    ((EditText) itemView51.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                // Label-only keys. They set the caption and leave all three optional sections
                // hidden.
                case "discountAmount": {
                    View itemView20 = this.itemView;
                    CheckBox checkBox20 = (CheckBox) itemView20.findViewById(R.id.item_cb);
                    checkBox20.setText("优惠金额");
                    break;
                }
                case "payableAmount": {
                    View itemView21 = this.itemView;
                    CheckBox checkBox21 = (CheckBox) itemView21.findViewById(R.id.item_cb);
                    checkBox21.setText("应付金额");
                    break;
                }
                case "payableAmountCapital": {
                    View itemView22 = this.itemView;
                    CheckBox checkBox22 = (CheckBox) itemView22.findViewById(R.id.item_cb);
                    checkBox22.setText("应付金额大写");
                    break;
                }
                case "realPayAmount": {
                    View itemView23 = this.itemView;
                    CheckBox checkBox23 = (CheckBox) itemView23.findViewById(R.id.item_cb);
                    checkBox23.setText("实付金额");
                    break;
                }
                case "receivedAmount": {
                    View itemView61 = this.itemView;
                    CheckBox checkBox61 = (CheckBox) itemView61.findViewById(R.id.item_cb);
                    checkBox61.setText("实收金额");
                    break;
                }
                case "customerSignature": {
                    View itemView24 = this.itemView;
                    CheckBox checkBox24 = (CheckBox) itemView24.findViewById(R.id.item_cb);
                    checkBox24.setText("客户签名");
                    break;
                }
                case "agentSignature": {
                    View itemView25 = this.itemView;
                    CheckBox checkBox25 = (CheckBox) itemView25.findViewById(R.id.item_cb);
                    checkBox25.setText("经办人签字");
                    break;
                }
                case "originalAmount":
                case "purchaseOriginalAmount": {
                    View itemView16 = this.itemView;
                    // The original amount keys, plain and purchase, share one caption and show no
                    // width field.
                    CheckBox checkBox16 = (CheckBox) itemView16.findViewById(R.id.item_cb);
                    checkBox16.setText("合计");
                    break;
                }
                case "originalAmountCapital": {
                    View itemView62 = this.itemView;
                    CheckBox checkBox62 = (CheckBox) itemView62.findViewById(R.id.item_cb);
                    checkBox62.setText("合计金额大写");
                    break;
                }
                case "totalAmount": {
                    View itemView10 = this.itemView;
                    CheckBox checkBox10 = (CheckBox) itemView10.findViewById(R.id.item_cb);
                    checkBox10.setText("应收金额");
                    break;
                }
                case "totalQuantity":
                case "purchaseTotalQuantity": {
                    View itemView63 = this.itemView;
                    CheckBox checkBox63 = (CheckBox) itemView63.findViewById(R.id.item_cb);
                    checkBox63.setText("合计数量");
                    break;
                }
                // Conversion relation keys also show the width field, the same way the column keys
                // above do.
                case "conversionRelation":
                case "purchaseConversionRelation": {
                    View itemView47 = this.itemView;
                    CheckBox checkBox47 = (CheckBox) itemView47.findViewById(R.id.item_cb);
                    checkBox47.setText("换算关系");
                    View itemView52 = this.itemView;
                    RelativeLayout relativeLayout15 = (RelativeLayout)itemView52.findViewById(R.id.width_rl);
                    relativeLayout15.setVisibility(View.VISIBLE);
                    View itemView53 = this.itemView;
                    ((EditText)itemView53.findViewById(R.id.width_et)).setText(NumberUtils.formatDefault(item2.getWidth()));
                    break;
                }
                // Code image keys show the image area and load the picture from the item. A tap on
                // that area is reported through the click listener set in onBindViewHolder.
                case "paymentCode": {
                    View itemView11 = this.itemView;
                    CheckBox checkBox11 = (CheckBox) itemView11.findViewById(R.id.item_cb);
                    checkBox11.setText("收款码");
                    View itemView54 = this.itemView;
                    LinearLayout linearLayout2 = (LinearLayout) itemView54.findViewById(R.id.code_image_ll);
                    linearLayout2.setVisibility(View.VISIBLE);
                    // The image source depends on the item's attribute and width, as loadItemImage
                    // explains.
                    updateCodeImage(WholesaleTemplateSettingItemAdapter.this, item2, (NetworkImageView) itemView54.findViewById(R.id.code_iv));
                    break;
                }
                case "merchantWxCode": {
                    View itemView12 = this.itemView;
                    CheckBox checkBox12 = (CheckBox) itemView12.findViewById(R.id.item_cb);
                    checkBox12.setText("商家微信码");
                    View itemView55 = this.itemView;
                    LinearLayout linearLayout3 = (LinearLayout) itemView55.findViewById(R.id.code_image_ll);
                    linearLayout3.setVisibility(View.VISIBLE);
                    updateCodeImage(WholesaleTemplateSettingItemAdapter.this, item2, (NetworkImageView) itemView55.findViewById(R.id.code_iv));
                    break;
                }
                case "storeCode": {
                    View itemView13 = this.itemView;
                    CheckBox checkBox13 = (CheckBox) itemView13.findViewById(R.id.item_cb);
                    checkBox13.setText("商城码");
                    View itemView56 = this.itemView;
                    LinearLayout linearLayout4 = (LinearLayout) itemView56.findViewById(R.id.code_image_ll);
                    linearLayout4.setVisibility(View.VISIBLE);
                    updateCodeImage(WholesaleTemplateSettingItemAdapter.this, item2, (NetworkImageView) itemView56.findViewById(R.id.code_iv));
                    break;
                }
                // The custom text is shown first, the cursor is then moved to its end, and only
                // then is the new watcher added. Because of this order, setting the text does not
                // write it back into the item.
                case "customRemark": {
                    View layout = this.itemView;
                    CheckBox itemCheckBox = (CheckBox) layout.findViewById(R.id.item_cb);
                    itemCheckBox.setText("自定义备注");
                    View layoutView = this.itemView;
                    RelativeLayout custom = (RelativeLayout) layoutView.findViewById(R.id.custom_rl);
                    custom.setVisibility(View.VISIBLE);
                    View itemLay = this.itemView;
                    ((EditText)itemLay.findViewById(R.id.custom_et)).setText(item2.getAttribute());
                    View itemLayout = this.itemView;
                    EditText edit = (EditText)itemLayout.findViewById(R.id.custom_et);
                    View item7 = this.itemView;
                    // Putting the cursor at the end lets the user keep typing after the existing
                    // text.
                    edit.setSelection(((EditText)item7.findViewById(R.id.custom_et)).length());
                    View itemView7 = this.itemView;
                    EditText et = (EditText)itemView7.findViewById(R.id.custom_et);
                    // The new watcher is stored in customWatcher at the same moment it is added,
                    // so the next bind can remove it.
                    et.addTextChangedListener((TextWatcher)(customWatcher = new CustomRemarkWatcher(item2)));
                    break;
                }
                // Same steps as customRemark, with its own caption and watcher class.
                case "customRemark1": {
                    View layouts = this.itemView;
                    CheckBox n = (CheckBox) layouts.findViewById(R.id.item_cb);
                    n.setText("自定义备注1");
                    View layoutView4 = this.itemView;
                    RelativeLayout rl = (RelativeLayout) layoutView4.findViewById(R.id.custom_rl);
                    rl.setVisibility(View.VISIBLE);
                    View editTextView1 = this.itemView;
                    ((EditText)editTextView1.findViewById(R.id.custom_et)).setText(item2.getAttribute());
                    View view1 = this.itemView;
                    EditText da = (EditText)view1.findViewById(R.id.custom_et);
                    View itemView6 = this.itemView;
                    da.setSelection(((EditText)itemView6.findViewById(R.id.custom_et)).length());
                    View itemView8 = this.itemView;
                    ((EditText)itemView8.findViewById(R.id.custom_et)).addTextChangedListener((TextWatcher)(customWatcher = new CustomRemark1Watcher(item2)));
                    break;
                }
                // Same steps as customRemark, with its own caption and watcher class.
                case "customRemark2": {
                    View layouts1 = this.itemView;
                    CheckBox n1 = (CheckBox) layouts1.findViewById(R.id.item_cb);
                    n1.setText("自定义备注2");
                    View layoutView5 = this.itemView;
                    RelativeLayout rl1 = (RelativeLayout) layoutView5.findViewById(R.id.custom_rl);
                    rl1.setVisibility(View.VISIBLE);
                    View itemView5 = this.itemView;
                    ((EditText)itemView5.findViewById(R.id.custom_et)).setText(item2.getAttribute());
                    View lay = this.itemView;
                    EditText ed = (EditText)lay.findViewById(R.id.custom_et);
                    View view4 = this.itemView;
                    ed.setSelection(((EditText)view4.findViewById(R.id.custom_et)).length());
                    View editTextView2 = this.itemView;
                    ((EditText)editTextView2.findViewById(R.id.custom_et)).addTextChangedListener((TextWatcher)(customWatcher = new CustomRemark2Watcher(item2)));
                    break;
                }
                case "printTime":
                case "purchasePrintTime": {
                    View itemView40 = this.itemView;
                    CheckBox checkBox40 = (CheckBox) itemView40.findViewById(R.id.item_cb);
                    checkBox40.setText("打印时间");
                    break;
                }
                case "purchaseTime": {
                    View itemView45 = this.itemView;
                    CheckBox checkBox45 = (CheckBox) itemView45.findViewById(R.id.item_cb);
                    checkBox45.setText("制单时间");
                    break;
                }
                case "originator": {
                    View itemView46 = this.itemView;
                    CheckBox checkBox46 = (CheckBox) itemView46.findViewById(R.id.item_cb);
                    checkBox46.setText("制单人");
                    break;
                }
                case "totalDebtAmount": {
                    View itemView59 = this.itemView;
                    CheckBox checkBox59 = (CheckBox) itemView59.findViewById(R.id.item_cb);
                    checkBox59.setText("总欠款");
                    break;
                }
                case "purchaseDebtAmount": {
                    View itemView60 = this.itemView;
                    CheckBox checkBox1 = (CheckBox) itemView60.findViewById(R.id.item_cb);
                    checkBox1.setText("本单欠款");
                    break;
                }
                // debtAmount uses the same caption as totalDebtAmount.
                case "debtAmount": {
                    View itemView25 = this.itemView;
                    CheckBox checkBox25 = (CheckBox) itemView25.findViewById(R.id.item_cb);
                    checkBox25.setText("总欠款");
                    break;
                }
                case "orderStaff": {
                    View itemView29 = this.itemView;
                    CheckBox checkBox29 = (CheckBox) itemView29.findViewById(R.id.item_cb);
                    checkBox29.setText("开单员");
                    break;
                }
                case "orderRemark":
                case "purchaseOrderRemark": {
                    View itemView30 = this.itemView;
                    CheckBox checkBox30 = (CheckBox) itemView30.findViewById(R.id.item_cb);
                    checkBox30.setText("订单备注");
                    break;
                }
                case "customerName": {
                    View itemView31 = this.itemView;
                    CheckBox checkBox31 = (CheckBox) itemView31.findViewById(R.id.item_cb);
                    checkBox31.setText("客户名称");
                    break;
                }
                case "supplierName": {
                    View itemView48 = this.itemView;
                    CheckBox checkBox48 = (CheckBox) itemView48.findViewById(R.id.item_cb);
                    checkBox48.setText("供应商名称");
                    break;
                }
                case "customerAddress": {
                    View itemView32 = this.itemView;
                    CheckBox checkBox32 = (CheckBox) itemView32.findViewById(R.id.item_cb);
                    checkBox32.setText("客户地址");
                    break;
                }
                case "supplierAddress": {
                    View itemView49 = this.itemView;
                    CheckBox checkBox49 = (CheckBox) itemView49.findViewById(R.id.item_cb);
                    checkBox49.setText("供应商地址");
                    break;
                }
                case "customerTel": {
                    View itemView33 = this.itemView;
                    CheckBox checkBox33 = (CheckBox) itemView33.findViewById(R.id.item_cb);
                    checkBox33.setText("客户电话");
                    break;
                }
                case "supplierTel": {
                    View itemView50 = this.itemView;
                    CheckBox checkBox50 = (CheckBox) itemView50.findViewById(R.id.item_cb);
                    checkBox50.setText("供应商电话");
                    break;
                }
                case "customerRemark": {
                    View itemView34 = this.itemView;
                    CheckBox checkBox34 = (CheckBox) itemView34.findViewById(R.id.item_cb);
                    checkBox34.setText("客户备注");
                    break;
                }
                case "orderTime": {
                    View itemView35 = this.itemView;
                    CheckBox checkBox35 = (CheckBox) itemView35.findViewById(R.id.item_cb);
                    checkBox35.setText("下单时间");
                    break;
                }
                case "orderNo":
                case "purchaseOrderNo": {
                    View itemView36 = this.itemView;
                    CheckBox checkBox36 = (CheckBox) itemView36.findViewById(R.id.item_cb);
                    checkBox36.setText("订单号");
                    break;
                }
                case "storageWareHouse": {
                    View itemView37 = this.itemView;
                    CheckBox checkBox37 = (CheckBox) itemView37.findViewById(R.id.item_cb);
                    checkBox37.setText("入库仓");
                    break;
                }
                // For a key not listed here, this switch sets no caption and shows no section. The
                // row only gets the checkbox state and the hidden sections from the reset above.
                default:
                    break;
            }
            // When the width field already has focus, such as on a rebind after a row tap while
            // editing, no focus change will come to add the watcher, so it is added here. This
            // runs after the switch's setText, so that text is not written back.
            if (widthEt.hasFocus()) {
                widthEt.addTextChangedListener(watcher);
            }
        }

        /**
         * Copies the field's whole text into the item's attribute after every change. An emptied
         * field stores an empty string.
         */
        private final class CustomRemarkWatcher implements TextWatcher {

            private final WholesalePrintTemplateItem item;

            CustomRemarkWatcher(WholesalePrintTemplateItem item) {
                this.item = item;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The item is fixed when the watcher is created, so edits go to the item that was
                // bound when the watcher was attached.
                item.setAttribute(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        }

        /**
         * Behaves exactly like CustomRemarkWatcher and is used for the customRemark1 row.
         */
        private final class CustomRemark1Watcher implements TextWatcher {

            private final WholesalePrintTemplateItem item;

            CustomRemark1Watcher(WholesalePrintTemplateItem item) {
                this.item = item;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replaces the attribute with the full current text, the same way
                // CustomRemarkWatcher does.
                item.setAttribute(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        }

        /**
         * Behaves exactly like CustomRemarkWatcher and is used for the customRemark2 row.
         */
        private final class CustomRemark2Watcher implements TextWatcher {

            private final WholesalePrintTemplateItem item;

            CustomRemark2Watcher(WholesalePrintTemplateItem item) {
                this.item = item;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Replaces the attribute with the full current text, the same way
                // CustomRemarkWatcher does.
                item.setAttribute(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        }

    }

    /**
     * Static entry point that the ViewHolder uses to reach the adapter's private image loader.
     */
    public static final void updateCodeImage(WholesaleTemplateSettingItemAdapter adapter,
                                       WholesalePrintTemplateItem item,
                                       NetworkImageView view) {
        adapter.loadItemImage(item, view);
    }
    /**
     * For code image rows, the item's attribute holds the image reference and its width chooses
     * where the image comes from.
     */
    private final void loadItemImage(WholesalePrintTemplateItem item, NetworkImageView view) {
        // With an empty attribute nothing is loaded, and the view is cleared of any image it
        // last showed.
        if (!TextUtils.isEmpty(item.getAttribute())) {
            // A width above zero means the attribute is a local file path. Zero or less means it
            // is a server path. For example, width 1 decodes the file directly, while width 0
            // builds a URL.
            if (item.getWidth().compareTo(BigDecimal.ZERO) > 0) {
                // The view is marked as showing a local image before the decoded bitmap is set on
                // it.
                view.setLocalImage(true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes every fourth pixel in each direction. A 1200 by 1200 file
                // therefore decodes to 300 by 300, using one sixteenth of the memory.
                options.inSampleSize = 4;
                view.setImageBitmap(BitmapFactory.decodeFile(item.getAttribute(), options));
            } else {
                // The server image address is the order base URL followed by the path that
                // ImageUrlUtils builds from the attribute. It is loaded through the app's shared
                // image loader.
                String imagePath = ImageUrlUtils.buildImagePath(item.getAttribute());
                view.setImageUrl(ApiUrls.getOrderUrl() + imagePath, ManagerApp.getImageLoader());
            }
        } else {
            // Both the URL and the bitmap are cleared, so a recycled row does not keep showing
            // another item's code image.
            view.setImageUrl(null, ManagerApp.getImageLoader());
            view.setImageBitmap(null);
        }
    }

    /**
     * Used by the click listeners inside the adapter. Returns null when no listener has been set.
     */
    public static final ImageClickListener getImageClickListener(WholesaleTemplateSettingItemAdapter adapter) {
        return adapter.imageClickListener;
    }

    /**
     * Used by the width watcher when an edit happens. Returns null when no listener has been set.
     */
    public static final WidthUpdateListener getWidthUpdateListener(WholesaleTemplateSettingItemAdapter adapter) {
        return adapter.widthUpdateListener;
    }


    /**
     * Receives the adapter position of the row whose code image area was tapped, as captured when
     * that row was bound.
     */
    public interface ImageClickListener {
        void onImageClick(int position);
    }

    /**
     * Called after each width edit the user types while the field has focus, once the new width is
     * stored in the item.
     */
    public interface WidthUpdateListener {
        void onWidthChanged();

    }
}
