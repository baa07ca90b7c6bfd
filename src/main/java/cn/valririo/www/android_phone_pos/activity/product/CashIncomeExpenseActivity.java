/*
 * Records a cash income or expense entry. Keyboard key events arrive over the Otto bus as
 * InputEvent, and onKeyboardEvent edits the amount or print-count field chosen by inputMode, while
 * nextInputField cycles focus through amount, style picker, print count and remark.
 * submitCashRecord stores amount, datetime, remark and style text in fields, then sends a tagged
 * request while a loading dialog shows. onHttpRespond later reuses those stored values to queue
 * receipts, save the record locally and update the cashier total, so it depends on
 * submitCashRecord having run first.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.dao.CashIncomeExpenseRecordDao;
import app.data.dao.CashIncomeExpenseStyleDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.print.receipt.CashIncomeExpensePrintJob;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.DeviceUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.CashIncomeExpenseRecord;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 现金收入支出
 */

public class CashIncomeExpenseActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.expense_tv)
    TextView expenseTv;
    @Bind(R.id.expense_indicator)
    View expenseIndicator;
    @Bind(R.id.income_tv)
    TextView incomeTv;
    @Bind(R.id.income_indicator)
    View incomeIndicator;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.project_tv)
    TextView projectTv;
    @Bind(R.id.project_arrow)
    ImageView projectArrow;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.remark_tv)
    EditText remarkTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    private LoadingDialog loadingDialog;

    private CheckoutKeyboardFragment keyboardFragment;

    private List<SdkSyncIncomeExpenseStyle> styles;

    private int inputMode = 0; // 0：金额，1：支出项目，2：打印份数，3：支出备注

    /**
     * Changed together with the tab visuals in onClick; when true, submitCashRecord negates the
     * amount before sending.
     */
    private boolean isExpense = true;

    /**
     * Set in submitCashRecord from printTv, with empty text meaning 0, and read in onHttpRespond
     * as the number of receipts to queue.
     */
    private int printCount = 0;

    /**
     * Signed value sent to the server, e.g. 25 typed as an expense becomes -25; the same value is
     * reused for receipts, the local record and the cashier total.
     */
    private BigDecimal amount;

    /**
     * Null until a style comes back from the selector; once set, its uid is sent as typeUid and
     * its content is printed on receipts.
     */
    private SdkSyncIncomeExpenseStyle selectedStyle;

    /**
     * Captured once at submit so the server, the receipts and the local record all carry the same
     * timestamp.
     */
    private String datetime;

    private String remark = "";

    private String styleContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_income_expense);
        ButterKnife.bind(this);

        // The keyboard, HTTP and loading handlers below receive events only after this
        // registration.
        registerBus();

        titleTv.setText(R.string.cash_income_expense);
        // A selected field means the next digit replaces its text instead of appending, so the
        // amount starts ready to be overwritten.
        moneyTv.setSelected(true);

        keyboardFragment = CheckoutKeyboardFragment.newInstance(getString(R.string.next));
        getFragmentManager().beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();

        setExpenseSelected(true);

        // Only styles with enable equal to 1 are offered. With none, the project row shows the
        // none text and the arrow is hidden; nextInputField still opens the selector from amount
        // mode.
        styles = CashIncomeExpenseStyleDao.getInstance().query("enable=?", new String[]{"1"});
        if (styles.size() == 0) {
            projectTv.setText(R.string.cash_income_expense_none);
            projectArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the tabs mutually exclusive: exactly one of expense and income is activated with its
     * indicator shown. This changes visuals only, and callers set isExpense themselves.
     */
    private void setExpenseSelected(boolean selected) {
        if (selected) {
            expenseTv.setActivated(true);
            expenseIndicator.setVisibility(View.VISIBLE);
            incomeTv.setActivated(false);
            incomeIndicator.setVisibility(View.GONE);
        } else {
            expenseTv.setActivated(false);
            expenseIndicator.setVisibility(View.GONE);
            incomeTv.setActivated(true);
            incomeIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.error("chl", ">>>>>>>>>>>>>onDestroy????");
        // Hides any soft keyboard that nextInputField opened for the remark field.
        DeviceUtil.hideSoftInput(remarkTv);
        super.onDestroy();

    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {

        // The tag is matched with contains, so any loading event whose tag includes
        // add_cash_record counts, and a callback code of 1 closes the screen.
        if (event.getTag().contains("add_cash_record")) {
            /**
             * 新增现金收入支出记录
             */
            if (event.getCallBackCode() == 1) {
                finish();
            }
        }
    }

    @OnClick({R.id.expense_tv, R.id.income_tv, R.id.money_tv, R.id.print_tv, R.id.project_arrow, R.id.commit_btn, R.id.remark_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_btn:
                submitCashRecord();
                break;
            case R.id.expense_tv:
                setExpenseSelected(true);
                isExpense = true;
                break;
            case R.id.income_tv:
                setExpenseSelected(false);
                isExpense = false;
                break;
            case R.id.money_tv:
                // The amount and print-count modes flip selection on both fields, so only the
                // active field is in replace-on-next-key state.
                inputMode = 0;
                moneyTv.setSelected(true);
                printTv.setSelected(false);
                break;
            case R.id.project_arrow:
                inputMode = 1;
                // Passes the current choice to the selector; the picked style comes back through
                // onActivityResult.
                ActivityNavigator.openCashIncomeExpenseSelector(this, selectedStyle);
                break;
            case R.id.print_tv:
                inputMode = 2;
                printTv.setSelected(true);
                moneyTv.setSelected(false);
                break;
            case R.id.remark_tv:
                inputMode = 3;
                break;
        }
    }

    /**
     * 利用键盘进行各输入框间切换
     */
    public void nextInputField() {
        // Cycles 0 amount, 1 style, 2 print count, 3 remark, then back to 0; each step sets the
        // new mode and prepares that field.
        switch (inputMode) {
            case 0:
                inputMode = 1;
                ActivityNavigator.openCashIncomeExpenseSelector(this, selectedStyle);
                break;
            case 1:
                inputMode = 2;
                printTv.setSelected(true);
                moneyTv.setSelected(false);
                break;
            case 2:
                inputMode = 3;
                // Moves the cursor to the end of any existing remark before the soft keyboard
                // opens, so typing appends.
                String remarkText = remarkTv.getText().toString();

                if (!TextUtils.isEmpty(remarkText) && remarkText.length() > 0) {
                    remarkTv.setSelection(remarkText.length());
                }
                DeviceUtil.showSoftInput(remarkTv);
                break;
            case 3:
                inputMode = 0;
                moneyTv.setSelected(true);
                printTv.setSelected(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 119 is read. A null selectedStyle extra keeps
        // the previous choice and label.
        if (requestCode == 119 && resultCode == RESULT_OK) {
            SdkSyncIncomeExpenseStyle style = (SdkSyncIncomeExpenseStyle) data.getSerializableExtra("selectedStyle");
            if (style != null) {
                selectedStyle = style;
                projectTv.setText(style.getContent());
            }
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        String text;
        switch (event.getType()) {
            case 4:
                String input = event.getData();
                // The print count is edited in mode 2; every other mode, including 1 and 3, edits
                // the amount.
                TextView tv = moneyTv;
                switch (inputMode) {
                    case 0:
                        tv = moneyTv;
                        break;
                    case 2:
                        tv = printTv;
                        break;
                }

                if (input.equals("OK")) {
                    // 回车
                    nextInputField();
                } else if (input.equals("DEL")) {
                    // 删除
                    if (tv.length() > 0) {
                        // DEL drops the last character, e.g. 12.5 becomes 12., and an empty field
                        // stays unchanged.
                        text = tv.getText().subSequence(0, tv.length() - 1).toString();
                        tv.setText(text);
                    }
                } else if (input.equals("ALL_DEL")) {
                    // 清空
                    tv.setText("");
                } else {
                    // The print count takes whole numbers only, and the amount takes at most one
                    // point: with 12. shown, another point is ignored.
                    if (inputMode == 2 && input.equals(".")) {
                        // 打印份数全是整数，屏蔽小数位
                        return;
                    }

                    if (inputMode != 2 && tv.getText().toString().contains(".") && input.equals(".")) {
                        // 金额只允许一个小数点
                        return;
                    }

                    String del = "";
                    // A selected field is replaced by the first key and then deselected, and later
                    // keys append, e.g. selected 0, then 7 gives 7, then 5 gives 75.
                    if (tv.isSelected()) {
                        del = input;
                        tv.setSelected(false);
                    } else {
                        del = tv.getText() + input;
                    }

                    // A leading point gets a zero prefix, so .5 becomes 0.5 and parses. moneyTv is
                    // activated only when the parsed value is nonzero.
                    if (del.startsWith(".")) {
                        del = "0" + del;
                        if (Float.parseFloat(del) == 0f) {
                            moneyTv.setActivated(false);
                        } else {
                            moneyTv.setActivated(true);
                        }
                    } else {
                        if (Float.parseFloat(del) == 0f) {
                            moneyTv.setActivated(false);
                        } else {
                            moneyTv.setActivated(true);
                        }
                    }
                    tv.setText(del);
                }
                break;
        }
    }

    private void submitCashRecord() {
        // A null or zero amount stops submission with a prompt, and nothing is sent.
        amount = NumberUtils.parseDecimal(moneyTv.getText().toString());
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
            showToastRes(R.string.input_cash);
            return;
        }
        if (isExpense) {
            amount = BigDecimal.ZERO.subtract(amount);
        }
        SdkCashier sdkCashier = RamState.cashierData.getLoginCashier();
        // Without a logged-in cashier the method returns with no message and no dialog.
        if (sdkCashier == null) {
            return;
        }

        long typeUid = 0;
        if (selectedStyle != null) {
            typeUid = selectedStyle.getUid();
            styleContent = selectedStyle.getContent();
        }
        remark = remarkTv.getText().toString();
        // Empty text means no receipts; the keyboard handler rejects points in this field, so
        // parseInt sees whole numbers.
        if (TextUtils.isEmpty(printTv.getText())) {
            printCount = 0;
        } else {
            printCount = Integer.parseInt(printTv.getText().toString());
        }
        datetime = DateUtil.getDateTimeStr();

        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/incomeExpenses/addRecord");
        // Builds on a copy of the shared cached values, so the per-record entries leave that
        // shared map unchanged. payMethodCode is fixed at 1.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierUid", sdkCashier.getUid());
        params.put("amount", amount);
        params.put("datetime", datetime);
        params.put("remark", remark);
        params.put("payMethodCode", 1);
        params.put("typeUid", typeUid);
        // The same tag links the request, the entry in requestTags checked in onHttpRespond, and
        // the loading dialog.
        String cashIncomeExpenseRecordTag = logTag + "add_cash_record";
        ApiRequest<Map<String, Object>> httpRequest = new ApiRequest<>(url, params, null, cashIncomeExpenseRecordTag);

        ManagerApp.getRequestQueue().add(httpRequest);
        addRequestTag(cashIncomeExpenseRecordTag);

        loadingDialog = LoadingDialog.newInstance(cashIncomeExpenseRecordTag, ViewUtil.getString(R.string.cash_income_expense_requesting));
        loadingDialog.show(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();

        Logger.printChunked("respondTag = " + respondTag + ", isSuccess = " + respondData.isSuccess());

        // Responses for every screen arrive on the shared bus, so any tag not in requestTags is
        // ignored.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        if (respondData.isSuccess()) {
            /**
             * 新增现金收入支出
             */
            if (respondTag.equals(logTag + "add_cash_record")) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(respondTag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ViewUtil.getString(R.string.cash_income_expense_success));
                BusProvider.getInstance().post(loadingEvent);

                // 小票打印
                if (printCount > 0) {
                    for (int i = 0; i < printCount; i++) {
                        CashIncomeExpensePrintJob job = new CashIncomeExpensePrintJob(datetime, styleContent, amount, remark);
                        BusService.getInstance().enqueue(job);
                    }
                }

                // Stores the record locally with payment method 1 and style uid 0 when no style
                // was chosen, then passes the signed amount to saveIncomeExpenseAmount.
                CashIncomeExpenseRecord record = new CashIncomeExpenseRecord(RamState.cashierData.getLoginCashier().getUid(),
                        amount, 1, datetime, remark, selectedStyle == null ? 0 : selectedStyle.getUid());
                CashIncomeExpenseRecordDao.getInstance().insert(record);

                RamState.cashierData.saveIncomeExpenseAmount(amount);
            }
        } else {
            // With no Volley error, the error messages go out as a status 2 event. Otherwise the
            // dialog is dismissed here and a network warning is shown.
            if (respondData.getVolleyError() == null) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(respondTag);
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(respondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                showToastRes(R.string.net_error_warning);
            }
        }
    }
}
