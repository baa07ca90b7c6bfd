/*
 * A popup where the cashier types how many customer points to spend, with a live preview of the
 * money they are worth. onCreate reads the starting value and limits from the Intent, puts a
 * number keyboard into keyboard_fl, and sets up two paths. The text watcher writes each edit into
 * the shared RamState sale data and triggers a discount recalculation. The bus handler
 * onCaculateEvent then shows the resulting amount. The keyboard's confirm checks the limits and
 * returns the chosen points as the "usePoint" extra. The watcher is attached before the initial
 * setText, so the starting value also goes through the recalculation.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import cn.valririo.www.otto.CaculateEvent;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

public class PopPointExMoneyActivity extends PopBaseActivity {
    TextView cancelBtn;

    TextView pointEt;
    TextView exMoneyTv;
    TextView currencyTv;
    FrameLayout keyboardFl;
    LinearLayout rootRl;

    /**
     * Starting point value; it comes from the "usePoint" extra, or from the session's applied
     * customer points when that extra is 0.
     */
    private float usedPoint;
    /**
     * Upper bound for typed points; it stays 0 when no "maxPoint" extra is given, which rejects
     * any positive input.
     */
    private float maxPoint;
    private BigDecimal maxMoney;
    /**
     * Floor for maxMoney in the confirm check; being zero, it only rejects a negative maxMoney.
     */
    private BigDecimal minMoney = BigDecimal.ZERO;
    /**
     * Set just before the watcher trims over-limit text, so the echoed change from that trim is
     * skipped once.
     */
    private boolean suppressWatcher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_point_ex_money);
        ButterKnife.bind(this);
        registerBus();

        currencyTv.setText(AppConstants.currencySymbol);

        usedPoint = getIntent().getFloatExtra("usePoint", 0);
        BigDecimal maxPointBd = (BigDecimal) getIntent().getSerializableExtra("maxPoint");
        if (maxPointBd != null) {
            maxPoint = maxPointBd.floatValue();
        }
        maxMoney = (BigDecimal) getIntent().getSerializableExtra("maxMoney");

        // Without a passed value but with a point cap, the dialog opens with the points already
        // applied in the session's discount result.
        if (usedPoint == 0 && maxPoint > 0) {
            usedPoint = RamState.sessionData.saleData.discountResult.getCustomerInfo().getPointInfo().getAppliedCustomerPoint().floatValue();
        }

        NumberKeyboardFragment numberKeyboardFragment = NumberKeyboardFragment.newInstance();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit() schedules the transaction rather than running it at once; the listener and
        // input view can still be set on the fragment object right after.
        fragmentTransaction.add(R.id.keyboard_fl, numberKeyboardFragment, numberKeyboardFragment.getClass().getName()).commit();

        numberKeyboardFragment.setOnInputListener(new NumberKeyboardFragment.OnInputListener() {
            @Override
            public void onInput(String number) {
                String pointNum = pointEt.getText().toString();
                float inputPoint;
                try {

                    // The text is parsed again here rather than trusting the watcher, because
                    // confirm can be pressed at any time.
                    inputPoint = Float.parseFloat(pointNum);
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text counts as 0 points.
                    inputPoint = 0;
                    e.printStackTrace();
                }

                // Example: maxPoint 100 and input 150 show the message with 100, and the dialog
                // stays open.
                if (maxPoint < inputPoint) {
                    showShortMessage(getString(R.string.beyond_customer_point, NumberUtils.formatPoint(maxPoint)));
                    return;
                }

                // A second cap comes from the points the discount result already applied; with 80
                // applied, an input of 90 is refused and the message shows 80.
                float appliedPoint = RamState.sessionData.saleData.discountResult.getAppliedCustomerPoint().floatValue();
                if (appliedPoint < inputPoint) {
                    showShortMessage(getString(R.string.beyond_customer_point, NumberUtils.formatPoint(appliedPoint)));
                    return;
                }

                if (maxMoney != null && maxMoney.compareTo(minMoney) < 0) {
                    showShortMessage(getString(R.string.order_max_ex_money, NumberUtils.formatMoney(maxMoney)));
                    return;
                }

                // The points go back as a float "usePoint" extra with RESULT_OK.
                Intent data = new Intent();
                data.putExtra("usePoint", inputPoint);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        numberKeyboardFragment.setInputView(pointEt);

        pointEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!suppressWatcher) {
                    String pointStr = s.toString();
                    Logger.debug("TextWatcher input = " + pointStr);
                    BigDecimal point = NumberUtils.parseDecimal(pointStr);

                    // Example: maxPoint 50 and typed "505" shows the warning, and the text is cut
                    // back to "50".
                    if (point.floatValue() > maxPoint) {
                        PopPointExMoneyActivity.this.showShortMessage(getString(R.string.beyond_customer_point, NumberUtils.formatPoint(maxPoint)));
                        // The trimming below triggers this watcher again; skip that call
                        suppressWatcher = true;

                        if (pointStr.length() > 0) {
                            PopPointExMoneyActivity.this.pointEt.setText(pointStr.substring(0, pointStr.length() - 1));
                        }

                        return;
                    }
                    // payPoint is stored before the sign check, so even a negative value is
                    // written to the session.
                    RamState.sessionData.saleData.payPoint = point;

                    // A negative value switches point mode off and skips recalculation.
                    if (point.compareTo(BigDecimal.ZERO) < 0) {
                        RamState.sessionData.saleData.pointMode = 0;
                        return;
                    }

                    RamState.sessionData.saleData.pointMode = 1;

                    // Recalculation runs only for non-negative values, after pointMode is set to
                    // 1.
                    RamState.sessionData.recalculateDiscount();
                } else {
                    // Clears the flag so only the one change caused by the trim is skipped.
                    suppressWatcher = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Because the watcher is already attached, this pushes the initial value (for example
        // "12.5") through the session update and recalculation.
        pointEt.setText(usedPoint + "");
    }

    public void onClick(View v) {
        // Cancel still reports RESULT_OK, but with a usePoint of 0.
        if (v.getId() == R.id.cancel_btn) {
            Intent data = new Intent();
            data.putExtra("usePoint", 0f);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.debug("PayPointExFragment onCaculateEvent appliedMoneyFromCustomerPoint = " + RamState.sessionData.saleData.serviceAmount);
        exMoneyTv.setText(NumberUtils.formatMoney(RamState.sessionData.saleData.serviceAmount));
    }
}
