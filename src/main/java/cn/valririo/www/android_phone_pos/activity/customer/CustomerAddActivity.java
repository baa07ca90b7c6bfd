/*
 * Collects a new customer's details on a form, validates them and posts them to the customer add
 * endpoint, then reacts to the reply that arrives on the event bus. onCreate binds the views,
 * fills the credit and sex spinners, prepares NFC foreground dispatch, and splits the configured
 * customer attributes into two groups. Fixed attributes mark built-in fields as required, and
 * custom attributes become inflated input rows. A card number can come from an NFC tag, from a
 * keyboard or scanner InputEvent, or from typing. submitForm builds an SdkCustomer and sends it.
 * onHttpRespond turns the reply into a LoadingEvent, and onLoadingEvent then closes the screen,
 * optionally after handing the customer to the shared sale state or opening its recharge screen.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.cart.NetworkUtil;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CustomerHelper;
import app.data.dao.UserCustomerAttributeDao;
import app.data.dao.CustomerManagementDb;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.CodecUtils;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.util.TagReader;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.OptionAdapter;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerAddActivity extends BaseActivity {

    @Bind(R.id.card_num_et)
    FormEditText cardNumEt;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.psw_et)
    FormEditText pswEt;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.expiryDate_tv)
    TextView expiryDateTv;
    @Bind(R.id.addr_et)
    FormEditText addrEt;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.exp_clear_iv)
    ImageView expClearIv;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.credit_sp)
    Spinner creditSp;
    @Bind(R.id.credit_down_iv)
    ImageView creditDownIv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.creditlimit_et)
    FormEditText creditlimitEt;
    @Bind(R.id.creditlimit_ll)
    LinearLayout creditlimitLl;
    @Bind(R.id.content_ll)
    LinearLayout content_ll;
    @Bind(R.id.sex_sp)
    Spinner sex_sp;
    @Bind(R.id.sex_iv)
    ImageView sex_iv;

    @Bind(R.id.sex_str_tv)
    TextView sex_str_tv;
    @Bind(R.id.birthday_str_tv)
    TextView birthday_str_tv;
    @Bind(R.id.qq_str_tv)
    TextView qq_str_tv;
    @Bind(R.id.email_str_tv)
    TextView email_str_tv;
    @Bind(R.id.addr_str_tv)
    TextView addr_str_tv;
    @Bind(R.id.remark_str_tv)
    TextView remark_str_tv;

    //多属性
    private ArrayList<SyncUserCustomerAttribute> customAttributes;
    /**
     * Holds the configured attributes whose key does not contain "attribute". It is filled in
     * onCreate, and both onCreate and submitForm read getIsRequire from it to decide which
     * built-in fields are mandatory. It is never null once onCreate has run.
     */
    private ArrayList<SyncUserCustomerAttribute> fixedAttributes;

    /**
     * Stays null until the category request succeeds. onFirstFocus uses the null to decide whether
     * to fetch, and the value is passed to the category picker as its choices.
     */
    private SdkCustomerCategory[] categories;

    /**
     * A new dialog is created for each add request. The failure branches of onHttpRespond dismiss
     * the current one.
     */
    private LoadingDialog loadingDialog;

    /**
     * The customer last built by submitForm. The duplicate-phone retry resends this same object,
     * and postCustomerEvent and the recharge intent also pass it on.
     */
    private SdkCustomer customer;
    /**
     * In wholesale mode this starts as a placeholder with uid 0. Because it is non-null,
     * submitForm then sends guider uid 0 instead of leaving the value unset.
     */
    private SdkGuider guider;
    /**
     * A null value means no category was chosen. submitForm then sends category uid 0 and the
     * default discount.
     */
    private SdkCustomerCategory category;

    public static String[] sexOptions;
    public static String[] creditOptions;

    //卡片信息
    private String cardNumber;
    /**
     * Time in milliseconds of the last accepted InputEvent. Events that arrive less than 500 ms
     * later are ignored.
     */
    private long lastInputTime = 0;

    /**
     * The three NFC fields below are set only when isNfcAvailable is true in onCreate. onResume
     * checks nfcPendingIntent against null before it enables dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechLists;

    /**
     * Runs validation in three layers: the fields' own validators, the required fixed attributes,
     * and the custom rows. It sends a request only if every check passed. Without a network
     * connection it shows the error screen and returns before any validation runs.
     */
    private void submitForm() {
        DeviceUtil.hideSoftInput(cardNumEt);
        if (!NetworkUtil.isNetworkConnected()) {
            NetworkErrorHandler.getInstance().showFromActivity(this);
            return;
        }

        // validate
        boolean checkResult = cardNumEt.testValidity();
        Logger.printChunked("checkResult = " + checkResult);
        // Combining with &= instead of returning at the first failure means testValidity runs on
        // every field, so all invalid fields show their error markers at the same time.
        checkResult &= nameEt.testValidity();
        Logger.printChunked("checkResult = " + checkResult);
        checkResult &= telEt.testValidity();
        Logger.printChunked("checkResult = " + checkResult);
        // Optional fields are validated only when something was typed. An empty optional field
        // passes here unless a required fixed attribute rejects it below.
        if (pswEt.length() > 0) {
            checkResult &= pswEt.testValidity();
            Logger.printChunked("qq checkResult = " + checkResult);
        }
        if (qqEt.length() > 0) {
            checkResult &= qqEt.testValidity();
            Logger.printChunked("qq checkResult = " + checkResult);
        }
        if (emailEt.length() > 0) {
            checkResult &= emailEt.testValidity();
            Logger.printChunked("email checkResult = " + checkResult);
        }
        if (addrEt.length() > 0) {
            checkResult &= addrEt.testValidity();
            Logger.printChunked("checkResult = " + checkResult);
        }
        if (remarkEt.length() > 0) {
            checkResult &= remarkEt.testValidity();
            Logger.printChunked("checkResult = " + checkResult);
        }

        if (creditlimitEt.length() > 0) {
            checkResult &= creditlimitEt.testValidity();
            Logger.printChunked("checkResult = " + checkResult);
        }

        String notNullStr = getResources().getString(R.string.have_to_input);
        // Only attributes marked required add checks. Each key maps to one built-in field, and a
        // key that matches no case is skipped. Sex at spinner position 0 fails, and a toast
        // reports it because a spinner has no error marker.
        for (SyncUserCustomerAttribute syncUserCustomerAttribute : fixedAttributes) {
            if (syncUserCustomerAttribute.getIsRequire() == 1) {
                switch (syncUserCustomerAttribute.getAttributeKey()) {
                    case "address":
                        if (addrEt.length() == 0) {
                            checkResult &= false;
                            addrEt.setError(notNullStr);
                        }
                        break;
                    case "birthday":
                        if (birthdayTv.length() == 0) {
                            checkResult &= false;
                            birthdayTv.setError(notNullStr);
                        }
                        break;
                    case "qq":
                        if (qqEt.length() == 0) {
                            checkResult &= false;
                            qqEt.setError(notNullStr);
                        }
                        break;
                    case "remark":
                        if (remarkEt.length() == 0) {
                            checkResult &= false;
                            remarkEt.setError(notNullStr);
                        }
                        break;
                    case "email":
                        if (emailEt.length() == 0) {
                            checkResult &= false;
                            emailEt.setError(notNullStr);
                        }
                        break;
                    case "sex":
                        if (sex_sp.getSelectedItemPosition() == 0) {
                            checkResult &= false;
                            showToastRes(R.string.have_to_select_sex);
                        }
                        break;
                }
            }
        }
        //多属性
        if (ListUtils.isNotEmpty(customAttributes)) {
            // Each custom row is found by the tag that addCustomAttributeViews set to the
            // attribute key, so that method must already have run for every entry in
            // customAttributes.
            for (SyncUserCustomerAttribute syncUserCustomerAttribute : customAttributes) {
                View view = content_ll.findViewWithTag(syncUserCustomerAttribute.getAttributeKey());
                FormEditText formEditText = view.findViewById(R.id.info_et);
                checkResult &= formEditText.testValidity();
            }
        }
        // On any failure nothing is sent and the error markers stay visible. On success a fresh
        // customer with id 0 replaces the previous one.
        if (checkResult) {
            //save and new
            customer = new SdkCustomer(0L);

            // Gets a timestamp-based uid from NumberUtils, so each submission creates a new
            // customer object with its own uid.
            customer.setUid(NumberUtils.generateTimestampId());
            customer.setNumber(cardNumEt.getText().toString());
            customer.setName(nameEt.getText().toString());
            customer.setTel(telEt.getText().toString());
            // The category supplies both its uid and its discount. Without a category, uid 0 and
            // NumberUtils.DEFAULT_DISCOUNT are used.
            if (category != null) {
                customer.setSdkCustomerCategory(category);
                customer.setCustomerCategoryUid(category.getUid());
                customer.setDiscount(category.getDiscount());
            } else {
                customer.setSdkCustomerCategory(null);
                customer.setCustomerCategoryUid(0L);
                customer.setDiscount(NumberUtils.DEFAULT_DISCOUNT);
            }
            String dateStr = birthdayTv.getText().toString();
            // An empty birthday is sent as null instead of an empty string.
            customer.setBirthday(StringUtil.isEmpty(dateStr) ? null : dateStr);
            // Credit is stored as the spinner index, so the order of the option array defines the
            // stored values.
            customer.setCredit(creditSp.getSelectedItemPosition());
            int position = sex_sp.getSelectedItemPosition();
            // Maps spinner position to the stored value. Position 0 gives null, position 1 gives 1
            // − 1 = 0, and position 2 gives 1 − 2 = −1.
            customer.setSex(position == 0 ? null : (short) (1 - position));
            customer.setCreatedDate(DateUtil.getNow());

            String expiryDateStr = expiryDateTv.getText().toString();
            // The picker writes yyyy-MM-dd, and a time of " 00:00:00" is appended so the server
            // receives a full date-time. An empty expiry is sent as null.
            if (!StringUtil.isEmpty(expiryDateStr)) {
                expiryDateStr = expiryDateStr + " 00:00:00";
                customer.setExpiryDate(expiryDateStr);
            } else {
                customer.setExpiryDate(null);
            }

            customer.setQq(qqEt.getText().toString());
            customer.setEmail(emailEt.getText().toString());
            customer.setAddress(addrEt.getText().toString());
            customer.setRemarks(remarkEt.getText().toString());

            customer.setName(nameEt.getText().toString());
            customer.setPassword(pswEt.getText().toString());
            // A new customer starts enabled with zero points and a zero balance.
            customer.setEnable(1);
            customer.setPoint(BigDecimal.ZERO);
            customer.setMoney(BigDecimal.ZERO);
            if (guider != null) {
                customer.setGuiderUid(guider.getUid());
            }

            // Only wholesale mode attaches the credit limit. The credit spinner listener clears
            // the limit text for any selection other than position 1, so in that case an empty
            // string is parsed.
            if (RamState.isWholesaleIndustry()) {
                SdkCustomerExt sdkCustomerExt = new SdkCustomerExt();
                String creditLimit = creditlimitEt.getText().toString();
                sdkCustomerExt.setCreditLimit(NumberUtils.parseDecimal(creditLimit));
                customer.setExtInfo(sdkCustomerExt);
            }

            //多属性
            if (ListUtils.isNotEmpty(customAttributes)) {
                // Only non-empty values are included, keyed by attribute key. A custom attribute
                // left blank is therefore absent from the map rather than present with an empty
                // value.
                HashMap<String, String> customerArchives = new HashMap<>(30);
                for (SyncUserCustomerAttribute syncUserCustomerAttribute : customAttributes) {
                    final String key = syncUserCustomerAttribute.getAttributeKey();
                    View attributeRow = content_ll.findViewWithTag(key);
                    FormEditText formEditText = attributeRow.findViewById(R.id.info_et);
                    String value = formEditText.getText().toString();
                    if (StringUtil.isNotEmpty(value)) {
                        customerArchives.put(key, value);
                    }

                }
                customer.setCustomerArchives(customerArchives);

            }
            //request
            requestAddCustomer(customer, false);
        }
    }

    /**
     * Copies the cached common parameters into a new map so the shared map is not modified, then
     * adds the customer and the ignoreSamePhone flag. The tag is registered through addRequestTag
     * because onHttpRespond ignores replies whose tag it did not register. allowSamePhone is true
     * only on the retry from the duplicate-phone dialog.
     */
    private void requestAddCustomer(SdkCustomer customer, boolean allowSamePhone) {
        String url = ApiUrls.buildApiUrl("auth/pad/customer/add/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("sdkCustomer", customer);
        params.put("ignoreSamePhone", allowSamePhone ? 1 : 0);
        String tag = logTag + "addCustomer";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);

        //loading
        if (RamState.hasCashierAuth(1376285462371437378L)) {
            String[] buttonTexts = new String[]{
                    ViewUtil.getString2(R.string.customer_go_back_main),
                    ViewUtil.getString2(R.string.customer_go_to_recharge),
                    "NONE"};
            loadingDialog = LoadingDialog.newInstanceWithOptions(tag, ViewUtil.getString2(R.string.customer_add_ing), 4, buttonTexts);
        } else {
            loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.customer_add_ing));
        }
        loadingDialog.showFromActivity(activeInstance);
    }

    /**
     * Fetches categories only while none are loaded, so returning focus after a successful load
     * sends no new request.
     */
    @Override
    protected boolean onFirstFocus() {
        if (categories == null) {
            requestCustomerCategories();
        }

        return super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 44 carries a category picked in the category screen. Request code 41
        // carries a guider picked in GuiderChooseActivity.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            category = (SdkCustomerCategory) data.getSerializableExtra("category");
            updateCategoryText();
        }

        if (requestCode == 41 && resultCode == Activity.RESULT_OK) {
            guider = (SdkGuider) data.getSerializableExtra("singleGuider");
            // A null guider or one with uid 0 resets to the placeholder, so guiderTv shows the
            // null_str text and submitForm later sends uid 0.
            if (guider != null && guider.getUid() != 0) {
                guiderTv.setText(guider.getName());
            } else {
                guider = new SdkGuider(0L);
                guider.setName(getString(R.string.null_str));
                guider.setJobNumber(getString(R.string.null_str));
                guiderTv.setText(getString(R.string.null_str));
            }
        }
    }

    @OnClick({R.id.ctg_tv, R.id.birthday_tv, R.id.expiryDate_tv, R.id.action_tv, R.id.exp_clear_iv, R.id.birthday_clear_iv, R.id.guider_tv})
    public void onClick(View view) {
        String dateStr;
        switch (view.getId()) {
            // Opens the category picker with the current choice and the loaded list. The list may
            // still be null if the request has not returned yet.
            case R.id.ctg_tv:
                ActivityNavigator.openCustomerCategory(this, category, categories);
                break;
            case R.id.birthday_tv:
                dateStr = birthdayTv.getText().toString();
                int year = 1990;
                int monthOfYear = 0;
                int dayOfMonth = 1;
                // Saved text in yyyy-MM-dd form is split on '-'. One is subtracted from the month
                // because DatePickerDialog counts months from 0. With no saved text the hard-coded
                // year, month 0 and day 1 are used.
                if (!StringUtil.isEmpty(dateStr)) {
                    String dateParts[] = dateStr.split("-");
                    year = Integer.parseInt(dateParts[0]);
                    monthOfYear = Integer.parseInt(dateParts[1]) - 1;
                    dayOfMonth = Integer.parseInt(dateParts[2]);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        DecimalFormat yearFmt = new DecimalFormat("0000");
                        DecimalFormat fmt = new DecimalFormat("00");
                        // Zero-pads the picked values back into yyyy-MM-dd. For example, month
                        // index 2 and day 5 become "-03-05". The clear icon is shown so the value
                        // can be removed again.
                        birthdayTv.setText(yearFmt.format(year) + "-" + fmt.format(monthOfYear + 1) + "-" + fmt.format(dayOfMonth));
                        birthdayClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, monthOfYear, dayOfMonth);
                datePickerDialog.setTitle(ViewUtil.getString2(R.string.set_birthday));
                datePickerDialog.show();
                break;
            case R.id.expiryDate_tv:
                dateStr = expiryDateTv.getText().toString();
                int expiryYear = 2015;
                int expiryMonthOfYear = 0;
                int expiryDayOfMonth = 1;
                if (!StringUtil.isEmpty(dateStr)) {
                    String dateParts[] = dateStr.split("-");
                    expiryYear = Integer.parseInt(dateParts[0]);
                    expiryMonthOfYear = Integer.parseInt(dateParts[1]) - 1;
                    expiryDayOfMonth = Integer.parseInt(dateParts[2]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    expiryYear = calendar.get(Calendar.YEAR);
                    expiryMonthOfYear = calendar.get(Calendar.MONTH);
                    expiryDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    expiryYear++;
                }
                DatePickerDialog expiryDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        DecimalFormat yearFmt = new DecimalFormat("0000");
                        DecimalFormat fmt = new DecimalFormat("00");
                        expiryDateTv.setText(yearFmt.format(year) + "-" + fmt.format(monthOfYear + 1) + "-" + fmt.format(dayOfMonth));
                        expClearIv.setVisibility(View.VISIBLE);
                    }
                }, expiryYear, expiryMonthOfYear, expiryDayOfMonth);
                expiryDatePickerDialog.setTitle(ViewUtil.getString2(R.string.set_expiry_date));
                expiryDatePickerDialog.show();
                break;

            case R.id.action_tv:
                // Rapid repeat taps are dropped before submitForm, adding to the click debouncing
                // on the view itself.
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                submitForm();
                break;

            // The clear buttons empty their date field and hide themselves, so a cleared date is
            // sent as null.
            case R.id.exp_clear_iv:
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;
            case R.id.birthday_clear_iv:
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;

            case R.id.guider_tv:
                // Opens the guider chooser in single-select mode with the current guider
                // preselected. The result returns through onActivityResult with code 41.
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                intent.putExtra("singleGuider", guider);
                intent.putExtra("singleSelect", true);
                ActivityNavigator.launchGuiderChoose(this, intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind so the views exist. registerBus lets
        // the @Subscribe methods below receive events.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ButterKnife.bind(this);
        registerBus();

        // Wholesale mode hides the category row and shows the guider row with a placeholder
        // guider. Other modes keep the category row and leave guider null.
        if (RamState.isWholesaleIndustry()) {
            ctgLl.setVisibility(View.GONE);
            guiderLl.setVisibility(View.VISIBLE);
            if (guider == null) {
                guider = new SdkGuider(0L);
                guider.setName(getString(R.string.null_str));
                guider.setJobNumber(getString(R.string.null_str));
            }
        }

        titleTv.setText(R.string.customer_add);
        actionTv.setText(R.string.ok);

        //option
        creditOptions = getResources().getStringArray(R.array.optional);
        OptionAdapter creditAdapter = new OptionAdapter(creditOptions);
        creditSp.setAdapter(creditAdapter);
        creditSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only wholesale mode at credit position 1 shows and focuses the limit field.
                // Every other selection clears it, so a stale limit is never sent.
                if (RamState.isWholesaleIndustry() && position == 1) {
                    creditlimitEt.requestFocus();
                    creditlimitLl.setVisibility(View.VISIBLE);
                } else {
                    creditlimitEt.setText("");
                    creditlimitLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sexOptions = getResources().getStringArray(R.array.sex_option);
        OptionAdapter sexAdapter = new OptionAdapter(sexOptions);
        sex_sp.setAdapter(sexAdapter);
        sex_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        needsM1Card = true;
        hardwareFocusEnabled = true;
        addrEt.setFilters(StringUtil.getInputFilters());
        remarkEt.setFilters(StringUtil.getInputFilters());


        // The pending intent targets this activity with SINGLE_TOP so a tag brings this instance's
        // onNewIntent instead of a new instance. The tech lists accept tags that expose
        // MifareClassic or NfcA.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (isNfcAvailable()) {
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    CustomerAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            ndef.addCategory("*/*");
            nfcIntentFilters = new IntentFilter[]{ndef};
            nfcTechLists = new String[][]{
                    new String[]{MifareClassic.class.getName()},
                    new String[]{NfcA.class.getName()}
            };
        }


        //多属性
        customAttributes = UserCustomerAttributeDao.getInstance().query(null, null);
        //固定属性
        fixedAttributes = new ArrayList<>(6);
        // Attributes whose key lacks "attribute" count as fixed. removeAll then leaves only the
        // custom ones in customAttributes.
        for (SyncUserCustomerAttribute syncUserCustomerAttribute : customAttributes) {
            if (!syncUserCustomerAttribute.getAttributeKey().contains("attribute")) {
                fixedAttributes.add(syncUserCustomerAttribute);
            }
        }

        customAttributes.removeAll(fixedAttributes);
        //多属性排序
        Collections.sort(customAttributes, new Comparator<SyncUserCustomerAttribute>() {
            @Override
            public int compare(SyncUserCustomerAttribute o1, SyncUserCustomerAttribute o2) {
                String key1 = o1.getAttributeKey();
                String key2 = o2.getAttributeKey();
                // Sorts by key length first, then alphabetically. This puts "attribute2" before
                // "attribute10", which a plain string comparison would reverse.
                if (key1.length() != key2.length()) {
                    return key1.length() - key2.length();
                } else {
                    return key1.compareTo(key2);
                }
            }
        });

        //添加多属性条目
        if (ListUtils.isNotEmpty(customAttributes)) {
            // The custom rows must be added here because submitForm later finds each one by its
            // tag.
            addCustomAttributeViews();
        }
        // Required fixed attributes get an asterisk prefixed to their label, matching the checks
        // that submitForm applies to the same keys.
        for (SyncUserCustomerAttribute syncUserCustomerAttribute : fixedAttributes) {
            if (syncUserCustomerAttribute.getIsRequire() == 1) {
                final String key = syncUserCustomerAttribute.getAttributeKey();
                switch (key) {
                    case "address":
                        addr_str_tv.setText("*" + addr_str_tv.getText().toString());
                        break;
                    case "birthday":
                        birthday_str_tv.setText("*" + birthday_str_tv.getText().toString());
                        break;
                    case "qq":
                        qq_str_tv.setText("*" + qq_str_tv.getText().toString());
                        break;
                    case "remark":
                        remark_str_tv.setText("*" + remark_str_tv.getText().toString());
                        break;
                    case "email":
                        email_str_tv.setText("*" + email_str_tv.getText().toString());
                        break;
                    case "sex":
                        sex_str_tv.setText("*" + sex_str_tv.getText().toString());
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (requestTags.contains(tag)) {
            dismissLoading();

            if (respondData.isSuccess()) {
                //添加成功
                if (tag.contains("addCustomer")) {
                    //button click是否跳转至充值界面 给外部分发
                    final LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setStatus(1);
                    if (RamState.hasCashierAuth(1376285462371437378L)) {
                        event.setType(4);
                    } else {
                        event.setType(0);
                    }
                    event.setMsg(ViewUtil.getString2(R.string.add_customer_success));
                    BusProvider.getInstance().post(event);
                    return;
                }

                if (tag.contains("getCustomerCategories")) {
                    // Adds the default category to the server list, then preselects the category
                    // whose uid matches the first stored management record's client default. When
                    // there is no record or no match, category keeps its current value.
                    categories = CustomerHelper.withDefaultCategory(
                            (SdkCustomerCategory[]) respondData.getResult(), null);
                    List<SyncCustomerManagement> customerManagementList = CustomerManagementDb.getInstance().query(null, null);
                    if (ListUtils.isNotEmpty(customerManagementList)) {
                        Long defaultCategoryUid = customerManagementList.get(0).getDefaultCategoryUidForClient();
                        for (SdkCustomerCategory sdkCustomerCategory : categories) {
                            if (defaultCategoryUid != null) {
                                if (sdkCustomerCategory.getUid() == defaultCategoryUid) {
                                    category = sdkCustomerCategory;
                                    updateCategoryText();
                                    break;
                                }
                            }
                        }
                    }
                    return;
                }
            } else {
                // A network error shows the error screen, or a toast when the activity is not
                // resumed. Error code 2017 asks for confirmation and, on OK, resends the same
                // customer with ignoreSamePhone set to 1. Any other error posts status 2 with the
                // server message.
                if (tag.contains("addCustomer")) {
                    if (respondData.getVolleyError() != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        if (resumed) {
                            NetworkErrorHandler.getInstance().showFromActivity(this);
                        } else {
                            showToastRes(R.string.net_error_warning);
                        }
                    } else if (respondData.getErrorCode() != null && respondData.getErrorCode() == 2017) {
                        //有重复手机号的会员
                        loadingDialog.dismissAllowingStateLoss();
                        if (resumed) {
                            WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsg(respondData.getAllErrorMessage());
                            warningDialog2.setOkText(getString(R.string.continue_add));
                            warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onOpened() {

                                }

                                @Override
                                public void onCancelled() {

                                }

                                @Override
                                public void onResult(Intent intent) {
                                    requestAddCustomer(customer, true);
                                }
                            });
                            warningDialog2.showFromActivity(this);
                        } else {
                            showToastText(respondData.getAllErrorMessage());
                        }


                    } else {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(2);
                        event.setType(0);
                        event.setMsg(respondData.getAllErrorMessage());
                        BusProvider.getInstance().post(event);
                    }
                }
            }
        }
    }

    /**
     * Used only for one app name. It requires a MifareClassic tech, turns the tag's four-byte ID
     * into a 10-digit decimal card number and writes it into cardNumEt.
     */
    private void readMifareTag(Tag tag, Intent intent) {
        String[] techList = tag.getTechList();
        boolean haveMifareClassic = false;
        for (String tech : techList) {
            if (tech.indexOf("MifareClassic") >= 0) {
                haveMifareClassic = true;
                break;
            }
        }

        if (haveMifareClassic) {
            MifareClassic tagNfc = MifareClassic.get(tag);
            try {
                tagNfc.connect();
                // The ID bytes are converted to uppercase hex, parsed as a long, and narrowed to
                // int, so only the low 32 bits are kept.
                int cardIdInt = (int) Long.parseLong(CodecUtils.toHexUpper(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)), 16);
                Logger.error("chl", "before === " + cardIdInt);
                // reverse the byte order of the id, read it as an unsigned number and left-pad it to 10 digits
                int reversedId = (cardIdInt << 24) & 0xff000000
                        | ((cardIdInt >> 24) & 0xff)
                        | ((cardIdInt >> 8) & 0xff00)
                        | ((cardIdInt << 8) & 0xff0000);
                // Example: ID bytes 01 02 03 04 give cardIdInt 0x01020304, which reverses to
                // 0x04030201. Reading the hex as a long yields 67305985, and the long keeps a
                // reversed value with the top bit set positive.
                cardNumber = "" + Long.parseLong(Integer.toHexString(reversedId), 16);
                // Pads with leading zeros to 10 digits. For example, 67305985 has 8 digits and
                // becomes "0067305985". Longer results are left unchanged.
                if (cardNumber.length() < 10) {
                    StringBuilder dd = new StringBuilder();
                    for (int i = 0; i < 10 - cardNumber.length(); i++) {
                        dd.append("0");
                    }
                    cardNumber = dd.toString() + cardNumber;
                }
                if (!TextUtils.isEmpty(cardNumber)) {
                    Logger.error("onNewIntent", "data=" + cardNumber);
                    // The field is written only when the number differs, which avoids resetting
                    // the cursor for a repeated tap of the same card.
                    if (!cardNumEt.getText().toString().equals(cardNumber)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardNumEt.setText(cardNumber);
                                if (cardNumEt.length() > 0) {
                                    cardNumEt.setSelection(cardNumEt.length());
                                }
                            }
                        });
                    }
                }
                Logger.error("chl", "data === " + cardNumber);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (tagNfc != null) {
                        tagNfc.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error("chl", "不支持MifareClassic");
        }
    }

    /**
     * Inflates one row per custom attribute. Required attributes use the forced-input layout and
     * get an asterisk on the header text. Each row is tagged with its attribute key so it can be
     * found later, and rows are appended in sorted order at a fixed height.
     */
    private void addCustomAttributeViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (SyncUserCustomerAttribute syncUserCustomerAttribute : customAttributes) {
            View view;
            if (syncUserCustomerAttribute.getIsRequire() == 1) {
                view = layoutInflater.inflate(R.layout.ll_customer_attribute_force_input, content_ll, false);
            } else {
                view = layoutInflater.inflate(R.layout.ll_customer_attribute, content_ll, false);

            }
            view.setTag(syncUserCustomerAttribute.getAttributeKey());
            TextView textView = view.findViewById(R.id.header_tv);
            FormEditText formEditText = view.findViewById(R.id.info_et);

            String attributeValue = syncUserCustomerAttribute.getAttributeValue();
            if (syncUserCustomerAttribute.getIsRequire() == 1) {
                attributeValue = "*" + attributeValue;
            }
            textView.setText(attributeValue);
            int height = ViewUtil.getDimenPixelSize(R.dimen.customer_add_ll_height);
            content_ll.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
    }

    /**
     * The reply is handled in onHttpRespond under the tag registered here. A progress message is
     * shown until that reply arrives.
     */
    private void requestCustomerCategories() {
        String tag = logTag + "getCustomerCategories";
        CustomerHelper.getCustomerCategories(tag);
        addRequestTag(tag);

        showLoadingRes(R.string.get_customer_category);
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        // Input is ignored while the activity is not resumed.
        if (!resumed) {
            return;
        }
        final String barcode = inputEvent.getData();
        int type = inputEvent.getType();
        // Accepts types 0, 1 and 5 only while no M1 card read is active and at least 500 ms have
        // passed. Events at 1000 ms and 1300 ms keep only the first. The timestamp is updated even
        // when the barcode turns out to be empty.
        if ((type == 1 || type == 5 || type == 0) && (!m1CardActive && (System.currentTimeMillis() - lastInputTime) >= 500)) {
            lastInputTime = System.currentTimeMillis();
            if (barcode != null && !barcode.equals("") && !cardNumEt.getText().toString().equals(barcode)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardNumEt.setText(barcode);
                        if (cardNumEt.length() > 0) {
                            cardNumEt.setSelection(cardNumEt.length());
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // A callback code of 1 on the add tag hands the customer to the sale state and closes the
        // screen.
        if (loadingEvent.getTag().equals(logTag + "addCustomer") && loadingEvent.getCallBackCode() == 1) {
            postCustomerEvent();

            finish();
        }


        if (loadingEvent.getTag().equals(logTag + "addCustomer")) {
            // Action 6 also hands the customer on and closes. Action 7 first hands it on, then
            // opens the customer detail screen with target 1 for recharging, and closes this
            // screen.
            switch (loadingEvent.getActionCode()) {
                case 6:
                    postCustomerEvent();
                    finish();
                    break;
                case 7:
                    // postCustomerEvent returns early in the wholesale industry, so the extra
                    // carries the newly added customer directly rather than the sale state.
                    postCustomerEvent();

                    //打开充值页面
                    Intent intent = new Intent(activeInstance, CustomerDetailActivityNew.class);
                    intent.putExtra("sdkCustomer", customer);
                    intent.putExtra("target", 1);
                    ActivityNavigator.startIntentRequest28(this, intent);

                    finish();
                    return;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.error("onNewIntent", "NFC onNewIntent!!!");
        super.onNewIntent(intent);
        // Tags arrive here because of the SINGLE_TOP foreground dispatch. One app name reads the
        // raw MifareClassic ID; all others use TagReader, and a non-empty result fills cardNumEt
        // only if it differs.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if ("PDA".equals(AppSettings.appName)) {
                readMifareTag(tag, intent);
                return;
            }
            String data = TagReader.readTagData(tag);
            cardNumber = data;
            if (!TextUtils.isEmpty(data)) {
                Logger.error("onNewIntent", "data=" + data);
                if (!cardNumEt.getText().toString().equals(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardNumEt.setText(cardNumber);
                            if (cardNumEt.length() > 0) {
                                cardNumEt.setSelection(cardNumEt.length());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is turned off on pause and turned back on in onResume, so tags are
        // captured only while the screen is in front.
        if (isNfcAvailable()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNfcAvailable()) {
            if (nfcPendingIntent != null) {
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
            }
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        DeviceUtil.hideSoftInput(cardNumEt);
        super.onTitleLeftClick(v);
    }

    /**
     * Shows the category as name and formatted discount separated by '/'. Does nothing while no
     * category is chosen.
     */
    private void updateCategoryText() {
        if (category != null) {
            ctgTv.setText(category.getName() + "/" + NumberUtils.formatDefault(category.getDiscount()));
        }
    }

    /**
     * Outside wholesale mode, makes the new customer the current sale customer, resets its coupon,
     * tag, pass-product and shopping-card lists, and posts CustomerEvent type 15 so listeners
     * refresh.
     */
    private void postCustomerEvent() {
        if (RamState.isWholesaleIndustry()) {
            return;
        }
        RamState.sessionData.saleData.customerCoupons = new ArrayList<>();
        RamState.sessionData.saleData.customer = customer;
        RamState.sessionData.saleData.customerTagMappings = new ArrayList<>();
        RamState.sessionData.saleData.checkedPassProducts = new ArrayList<>();
        RamState.sessionData.saleData.shoppingCards = new ArrayList<>();
        RamState.sessionData.saleData.originalCustomer = customer;
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(15);
        BusProvider.getInstance().post(customerEvent);
    }

    /**
     * True only when an adapter exists, is switched on, and the app name is not one specific name,
     * compared ignoring case.
     */
    public boolean isNfcAvailable() {
        return nfcAdapter != null && nfcAdapter.isEnabled() && !AppSettings.appName.equalsIgnoreCase("chinaums");
    }
}
