/*
 * Lets the user edit the conditions for a wholesale report query and returns them to the caller.
 * The conditions are a date range, an order number, a cashier, a customer and a receipt state.
 * onCreate calls readArguments to load the caller's extras into the fields, then initViews to fill
 * and wire the screen. From then on the fields are shared state that every handler updates: the
 * period buttons, the date picker callback, and onActivityResult for the cashier, customer and
 * state selectors. The OK button packs the fields into a result intent under the same keys
 * readArguments reads.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.DateRangeHelper;
import app.util.DeviceUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.DatePickerDialog2;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleCustomer;

import com.andreabaccega.widget.FormEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 批发报表查询条件页面，确定后通过 setResult 返回查询参数
 */
public final class WholesaleDebtDetailSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selects the screen variant, 0 through 6. It sets the title, which of the order number,
     * employee, customer and receipt-state rows are shown, and which extras the OK button returns.
     * It defaults to 0 when the caller passes none.
     */
    private int type;
    private String orderSn;
    /**
     * Both dates are yyyy-MM-dd strings; they are shown as they are and parsed only by
     * getPeriodType.
     */
    private String beginDate;
    private String endDate;
    private SdkCashier selectedCashier;
    private WholesaleCustomer selectedCustomer;
    /**
     * Filled only for type 6, from the wholesale_receipt_state array; queryState is an index into
     * it, both on screen and in the selector result.
     */
    private String[] queryStateArray;
    private int queryState;

    /**
     * Reads the caller's extras under the same keys the OK button writes back, so a caller can
     * pass the previous result straight in to reopen the screen with the same conditions.
     */
    private final void readArguments() {
        this.beginDate = this.getIntent().getStringExtra("argsBeginDate");
        this.endDate = this.getIntent().getStringExtra("argsEndDate");
        this.orderSn = this.getIntent().getStringExtra("argsSn");
        this.type = this.getIntent().getIntExtra("argsType", 0);
        this.selectedCashier = (SdkCashier) this.getIntent().getSerializableExtra("argsSelectCashier");
        this.selectedCustomer = (WholesaleCustomer) this.getIntent().getParcelableExtra("argsSelectCustomer");
        this.queryState = this.getIntent().getIntExtra("argsQueryState", 0);
    }

    private final void initViews() {
        ((ImageView) this.findCachedView(R.id.leftIv)).setOnClickListener(this);
        ImageView rightIv = (ImageView) this.findCachedView(R.id.rightIv);
        // 8 is View.GONE, so the right icon is hidden for every type; the 0 used below is
        // View.VISIBLE.
        rightIv.setVisibility(8);
        // Types 0 and 6 show the order number field, type 4 adds the employee row, type 5 the
        // customer row and type 6 the receipt-state row. Any other value keeps the layout's
        // default title and visibility.
        switch (this.type) {
            case 0:
                TextView titleTv = (TextView) this.findCachedView(R.id.titleTv);
                titleTv.setText(this.getString(R.string.wholesale_debt_detail_search));
                FormEditText order_sn_et = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et.setVisibility(0);
                break;
            case 1:
                TextView titleTv1 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv1.setText(this.getString(R.string.wholesale_supplier_debt_detail_search));
                FormEditText order_sn_et1 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et1.setVisibility(8);
                break;
            case 2:
                TextView titleTv2 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv2.setText(this.getString(R.string.wholesale_sell_summary_analyse_search));
                FormEditText order_sn_et2 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et2.setVisibility(8);
                break;
            case 3:
                TextView titleTv3 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv3.setText(this.getString(R.string.wholesale_sell_analyse_search));
                FormEditText order_sn_et3 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et3.setVisibility(8);
                break;
            case 4:
                TextView titleTv4 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv4.setText(this.getString(R.string.wholesale_employee_analyse_search));
                FormEditText order_sn_et4 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et4.setVisibility(8);
                LinearLayout employee_ll = (LinearLayout) this.findCachedView(R.id.employee_ll);
                employee_ll.setVisibility(0);
                break;
            case 5:
                TextView titleTv5 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv5.setText(this.getString(R.string.wholesale_customer_sale_analyse_search));
                FormEditText order_sn_et5 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et5.setVisibility(8);
                LinearLayout customer_ll = (LinearLayout) this.findCachedView(R.id.customer_ll);
                customer_ll.setVisibility(0);
                break;
            case 6:
                TextView titleTv6 = (TextView) this.findCachedView(R.id.titleTv);
                titleTv6.setText(this.getString(R.string.wholesale_customer_receipt_detail_search));
                FormEditText order_sn_et6 = (FormEditText) this.findCachedView(R.id.order_sn_et);
                order_sn_et6.setVisibility(0);
                LinearLayout receipt_state_ll = (LinearLayout) this.findCachedView(R.id.receipt_state_ll);
                receipt_state_ll.setVisibility(0);
        }
        // Restores the labels for a cashier or customer that the caller preselected.
        if (this.selectedCashier != null) {
            TextView employee_tv = (TextView) this.findCachedView(R.id.employee_tv);
            SdkCashier cashier = this.selectedCashier;
            employee_tv.setText(cashier != null ? cashier.getName() : null);
        }
        if (this.selectedCustomer != null) {
            TextView customer_tv = (TextView) this.findCachedView(R.id.customer_tv);
            WholesaleCustomer customer = this.selectedCustomer;
            customer_tv.setText(customer != null ? customer.getName() : null);
        }
        if (this.type == 6) {
            String[] array = this.getResources().getStringArray(R.array.wholesale_receipt_state);
            this.queryStateArray = array;
            TextView receipt_state_tv = (TextView) this.findCachedView(R.id.receipt_state_tv);
            String[] states = this.queryStateArray;
            // Shows the label at the passed index; queryState defaults to 0, which is the first
            // entry.
            receipt_state_tv.setText(states[this.queryState]);
        }

        ((Button) this.findCachedView(R.id.today_btn)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.month_btn)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.year_btn)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.employee_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.customer_ll)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.receipt_state_ll)).setOnClickListener(this);
        // The year button's listener is registered above, so performClick runs onClick and fills
        // both dates with the year range when either passed date is missing.
        if (this.beginDate != null && this.endDate != null) {
            TextView begin_date_tv = (TextView) this.findCachedView(R.id.begin_date_tv);
            begin_date_tv.setText(this.beginDate);
            TextView end_date_tv = (TextView) this.findCachedView(R.id.end_date_tv);
            end_date_tv.setText(this.endDate);
            // A shortcut button is highlighted only if the passed range matches a day, month or
            // year span; otherwise none is activated.
            Integer periodType = this.getPeriodType();
            if (periodType != null) {
                this.updatePeriodButtons(periodType.intValue());
            }
        } else {
            ((Button) this.findCachedView(R.id.year_btn)).performClick();
        }

        // Prefills the order number and moves the cursor to its end.
        CharSequence charSequence = this.orderSn;
        if (!(charSequence == null || charSequence.length() == 0)) {
            ((FormEditText) this.findCachedView(R.id.order_sn_et)).setText(this.orderSn);
            ((FormEditText) this.findCachedView(R.id.order_sn_et)).setSelection(((FormEditText) this.findCachedView(R.id.order_sn_et)).length());
        }

        TextView begin_date_tv = (TextView) this.findCachedView(R.id.begin_date_tv);
        // Starts with the begin date marked as the one being edited; onClick moves this mark
        // between the two date views.
        begin_date_tv.setActivated(true);
        ((TextView) this.findCachedView(R.id.begin_date_tv)).setOnClickListener(this);
        ((TextView) this.findCachedView(R.id.end_date_tv)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.cancel_btn)).setOnClickListener(this);
        ((Button) this.findCachedView(R.id.ok_btn)).setOnClickListener(this);
    }

    /**
     * which is 0 for the begin date and anything else for the end date. The dialog opens on the
     * current value and writes the chosen date into the field and its label. Picking a date by
     * hand leaves the period buttons as they were.
     */
    private final void pickDate(final int which) {
        BaseDialogFragment dialog = DatePickerDialog2.Companion.create(which == 0 ? this.beginDate : this.endDate);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent intent) {
                // A null intent leaves both dates unchanged.
                if (intent != null) {
                    if (which == 0) {
                        beginDate = intent.getStringExtra("date");
                        TextView begin_date_tv = (TextView) findCachedView(R.id.begin_date_tv);
                        begin_date_tv.setText(WholesaleDebtDetailSearchActivity.this.beginDate);
                    } else {
                        endDate = intent.getStringExtra("date");
                        TextView end_date_tv = (TextView) findCachedView(R.id.end_date_tv);
                        end_date_tv.setText(WholesaleDebtDetailSearchActivity.this.endDate);
                    }
                }

            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.showFromActivity(this);
    }

    /**
     * Activates the button matching periodType and clears the other two; a value matching none of
     * the three periods changes nothing.
     */
    private final void updatePeriodButtons(int periodType) {
        if (periodType == DateRangeHelper.INSTANCE.getPeriodDay()) {
            Button today_btn = (Button) this.findCachedView(R.id.today_btn);
            today_btn.setActivated(true);
            Button month_btn = (Button) this.findCachedView(R.id.month_btn);
            month_btn.setActivated(false);
            Button year_btn = (Button) this.findCachedView(R.id.year_btn);
            year_btn.setActivated(false);
        } else {
            if (periodType == DateRangeHelper.INSTANCE.getPeriodMonth()) {
                Button today_btn1 = (Button) this.findCachedView(R.id.today_btn);
                today_btn1.setActivated(false);
                Button month_btn1 = (Button) this.findCachedView(R.id.month_btn);
                month_btn1.setActivated(true);
                Button year_btn1 = (Button) this.findCachedView(R.id.year_btn);
                year_btn1.setActivated(false);
            } else if (periodType == DateRangeHelper.INSTANCE.getPeriodYear()) {
                Button today_btn2 = (Button) this.findCachedView(R.id.today_btn);
                today_btn2.setActivated(false);
                Button month_btn2 = (Button) this.findCachedView(R.id.month_btn);
                month_btn2.setActivated(false);
                Button year_btn2 = (Button) this.findCachedView(R.id.year_btn);
                year_btn2.setActivated(true);
            }
        }

    }

    /**
     * Classifies the current range by its length in whole days. A span of 0 days is a day period.
     * A span of 27 to 30 days is a month period only when both dates share a month: first to last
     * day of a 31-day month gives 30 days and counts, while two dates 30 days apart across a month
     * boundary give null. A span of 364 or 365 days is a year period, and anything else gives
     * null.
     */
    public final Integer getPeriodType() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = sdf.parse(this.beginDate);
            Date date2 = sdf.parse(this.endDate);
            // 86400000 is the number of milliseconds in a day; integer division drops any partial
            // day.
            long days = (date2.getTime() - date1.getTime()) / 86400000;
            Integer periodType;
            if (days == 0L) {
                periodType = Integer.valueOf(DateRangeHelper.INSTANCE.getPeriodDay());
            } else {
                if (days != 27L && days != 28L && days != 29L && days != 30L) {
                    periodType = days != 364L && days != 365L ? null : Integer.valueOf(DateRangeHelper.INSTANCE.getPeriodYear());
                } else if (date1.getMonth() == date2.getMonth()) {
                    periodType = Integer.valueOf(DateRangeHelper.INSTANCE.getPeriodMonth());
                } else {
                    periodType = null;
                }
            }

            return periodType;
        } catch (ParseException e) {
            // 日期格式异常不做处理，原样抛出
            throw sneakyThrow(e);
        }
    }

    /**
     * The request codes match the three selector launches in onClick: 3002 for the cashier, 1012
     * for the customer and 1017 for the receipt state. -1 is RESULT_OK, so a cancelled selector
     * keeps the previous choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TextView receipt_state_tv;
        if (requestCode == 3002) {
            if (resultCode == -1) {
                // A missing intent clears the cashier, and the label then shows nothing.
                this.selectedCashier = (SdkCashier) (data != null ? data.getSerializableExtra("cashier") : null);
                TextView employee_tv = (TextView) this.findCachedView(R.id.employee_tv);
                SdkCashier cashier = this.selectedCashier;
                employee_tv.setText(cashier != null ? cashier.getName() : null);
            }
        } else {
            if (requestCode == 1012) {
                if (resultCode == -1) {
                    this.selectedCustomer = (WholesaleCustomer) data.getParcelableExtra("wholesaleCustomer");
                    TextView customer_tv = (TextView) this.findCachedView(R.id.customer_tv);
                    WholesaleCustomer customer = this.selectedCustomer;
                    customer_tv.setText(customer != null ? customer.getName() : null);
                }
            } else if (requestCode == 1017 && resultCode == -1) {
                if (data != null) {
                    // Keeps the old index if the selector returns no position.
                    this.queryState = data.getIntExtra("defaultPosition", this.queryState);
                    receipt_state_tv = (TextView) this.findCachedView(R.id.receipt_state_tv);
                    String[] states = this.queryStateArray;
                    receipt_state_tv.setText(states[this.queryState]);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The back arrow and the cancel button both hide the
        // keyboard and close without a result.
        Integer id = v != null ? v.getId() : null;
        if (id == null || id != R.id.leftIv) {
            if (id != null && id == R.id.today_btn) {
                // Each shortcut marks its own button and replaces both dates with
                // DateRangeHelper's start and end for that period.
                this.updatePeriodButtons(DateRangeHelper.INSTANCE.getPeriodDay());
                DateRangeHelper dateRangeHelper = DateRangeHelper.INSTANCE;
                this.beginDate = dateRangeHelper.getStartDate(dateRangeHelper.getPeriodDay());
                this.endDate = dateRangeHelper.getEndDate(dateRangeHelper.getPeriodDay());
                TextView begin_date_tv9 = (TextView) this.findCachedView(R.id.begin_date_tv);
                begin_date_tv9.setText(this.beginDate);
                TextView end_date_tv9 = (TextView) this.findCachedView(R.id.end_date_tv);
                end_date_tv9.setText(this.endDate);
            } else if (id != null && id == R.id.month_btn) {
                this.updatePeriodButtons(DateRangeHelper.INSTANCE.getPeriodMonth());
                DateRangeHelper dateRangeHelper = DateRangeHelper.INSTANCE;
                this.beginDate = dateRangeHelper.getStartDate(dateRangeHelper.getPeriodMonth());
                this.endDate = dateRangeHelper.getEndDate(dateRangeHelper.getPeriodMonth());
                TextView begin_date_tv8 = (TextView) this.findCachedView(R.id.begin_date_tv);
                begin_date_tv8.setText(this.beginDate);
                TextView end_date_tv8 = (TextView) this.findCachedView(R.id.end_date_tv);
                end_date_tv8.setText(this.endDate);
            } else if (id != null && id == R.id.year_btn) {
                this.updatePeriodButtons(DateRangeHelper.INSTANCE.getPeriodYear());
                DateRangeHelper dateRangeHelper = DateRangeHelper.INSTANCE;
                this.beginDate = dateRangeHelper.getStartDate(dateRangeHelper.getPeriodYear());
                this.endDate = dateRangeHelper.getEndDate(dateRangeHelper.getPeriodYear());
                TextView begin_date_tv7 = (TextView) this.findCachedView(R.id.begin_date_tv);
                begin_date_tv7.setText(this.beginDate);
                TextView end_date_tv7 = (TextView) this.findCachedView(R.id.end_date_tv);
                end_date_tv7.setText(this.endDate);
            } else if (id != null && id == R.id.begin_date_tv) {
                // Tapping a date view marks it as active and opens the picker for that date.
                TextView begin_date_tv6 = (TextView) this.findCachedView(R.id.begin_date_tv);
                begin_date_tv6.setActivated(true);
                TextView end_date_tv6 = (TextView) this.findCachedView(R.id.end_date_tv);
                end_date_tv6.setActivated(false);
                this.pickDate(0);
            } else if (id != null && id == R.id.end_date_tv) {
                TextView begin_date_tv5 = (TextView) this.findCachedView(R.id.begin_date_tv);
                begin_date_tv5.setActivated(false);
                TextView end_date_tv5 = (TextView) this.findCachedView(R.id.end_date_tv);
                end_date_tv5.setActivated(true);
                this.pickDate(1);
            } else {
                Intent intent4;
                if (id != null && id == R.id.cancel_btn) {
                    DeviceUtil.hideSoftKeyboard((FormEditText) this.findCachedView(R.id.order_sn_et));
                    this.finishWithCancel();
                } else if (id != null && id == R.id.employee_ll) {
                    intent4 = new Intent(this, WholesalePopCashierSelectActivity.class);
                    intent4.putExtra("cashier", this.selectedCashier);
                    this.startActivityForResult(intent4, 3002);
                } else if (id != null && id == R.id.customer_ll) {
                    intent4 = new Intent(this.activeInstance, WholesalePopCustomerSelectActivity.class);
                    intent4.putExtra("customer", this.selectedCustomer);
                    this.startActivityForResult(intent4, 1012);
                } else if (id != null && id == R.id.receipt_state_ll) {
                    intent4 = new Intent(this, WholesaleSingleSelector.class);
                    intent4.putExtra("title", this.getString(R.string.wholesale_select_receipt_state));
                    // The selector receives the current index and the full state list, and returns
                    // the chosen index as defaultPosition, which onActivityResult reads.
                    intent4.putExtra("defaultPosition", this.queryState);
                    String[] states = this.queryStateArray;

                    intent4.putExtra("value_array", states);
                    this.startActivityForResult(intent4, 1017);
                } else if (id != null && id == R.id.ok_btn) {
                    DeviceUtil.hideSoftKeyboard((FormEditText) this.findCachedView(R.id.order_sn_et));
                    FormEditText order_sn_et = (FormEditText) this.findCachedView(R.id.order_sn_et);
                    // The order number is read from the field even for types that hide it.
                    this.orderSn = order_sn_et.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("argsBeginDate", this.beginDate);
                    intent.putExtra("argsEndDate", this.endDate);
                    intent.putExtra("argsSn", this.orderSn);
                    // Cashier, customer and receipt state are returned only for the type that
                    // shows their row; the dates and order number are returned for every type.
                    if (this.type == 4) {
                        intent.putExtra("argsSelectCashier", this.selectedCashier);
                    }

                    if (this.type == 5) {
                        intent.putExtra("argsSelectCustomer", this.selectedCustomer);
                    }

                    if (this.type == 6) {
                        intent.putExtra("argsQueryState", this.queryState);
                    }

                    // -1 is RESULT_OK.
                    this.setResult(-1, intent);
                    this.finish();
                }
            }
        } else {
            DeviceUtil.hideSoftKeyboard((FormEditText) this.findCachedView(R.id.order_sn_et));
            this.finishWithCancel();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When fromSavedState is set, no layout is inflated and no arguments are read.
        if (!this.fromSavedState) {
            this.setContentView(R.layout.wholesale_activity_debt_detail_search);
            this.registerBus();
            this.readArguments();
            this.initViews();
        }
    }

    private HashMap viewCache;

    /**
     * Looks each view up once and keeps it by id. A null lookup is stored too, but it is retried
     * on the next call because get then returns null.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View viewById = (View) viewCache.get(id);
        if (viewById == null) {
            viewById = findViewById(id);
            viewCache.put(id, viewById);
        }
        return viewById;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
