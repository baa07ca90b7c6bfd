/*
 * A full-screen fragment that collects a package count, a weight and a platform-packaging flag for
 * a delivery. The setters must run before the view is created, since onCreateView reads fee and
 * deliverName to fill the quantity field and the title. Either button reports to the listener, if
 * one is set, and then leaves through the activity's back handling.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 外卖发货的打包信息（件数、重量、是否平台打包），opened over the order screen by
 * DeliveryFeeHelper when weighing is on. OK reports the values to the {@link PackagingListener};
 * closing reports quantity -1 (nothing to send). Created with {@code Companion.newInstance()}.
 */
public class PackagingCallbacks extends BaseFragment {

    public interface PackagingListener {
        void onPackagingConfirmed(BigDecimal totalNum, BigDecimal totalWeight, boolean isPackage);

        /** The same answer under the name DeliveryFeeHelper uses. */
        default void onResult(BigDecimal totalNum, BigDecimal totalWeight, boolean isPackage) {
            // Forwards to onPackagingConfirmed, so implementers need only that one method.
            onPackagingConfirmed(totalNum, totalWeight, isPackage);
        }
    }

    public static final Factory Companion = new Factory();

    public static final class Factory {
        public PackagingCallbacks newInstance() {
            return new PackagingCallbacks();
        }
    }

    /**
     * Starts at one, so the quantity field shows 1 when setFee is never called or only receives
     * null.
     */
    private BigDecimal fee = BigDecimal.ONE;
    private String deliverName;
    private PackagingListener listener;

    /** The quantity prefilled (the order's item count). */
    public void setFee(BigDecimal fee) {
        if (fee != null) {
            this.fee = fee;
        }
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public void setListener(PackagingListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_packaging, container, false);
        ((TextView) contentView.findViewById(R.id.title_tv)).setText(deliverName);
        final EditText qtyEt = contentView.findViewById(R.id.qty_et);
        final EditText weightEt = contentView.findViewById(R.id.weight_et);
        final CheckBox packageCb = contentView.findViewById(R.id.package_cb);
        // Shown through NumberUtils.formatDefault and read back through parseDecimal on OK.
        qtyEt.setText(NumberUtils.formatDefault(fee));

        contentView.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads no field: the close button sends minus one with zero weight and no
                    // packaging.
                    listener.onPackagingConfirmed(NumberUtils.MINUS_ONE, BigDecimal.ZERO, false);
                }
                getActivity().onBackPressed();
            }
        });
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal qty = NumberUtils.parseDecimal(qtyEt.getText().toString().trim());
                // A zero or negative count, such as "0" or "-2", keeps the fragment open with an
                // error message and reports nothing.
                if (qty.signum() <= 0) {
                    showResourceMessage(R.string.qty_error);
                    return;
                }
                // The weight has no range check, so any parsed value, zero included, is passed on.
                BigDecimal weight = NumberUtils.parseDecimal(weightEt.getText().toString().trim());
                if (listener != null) {
                    listener.onPackagingConfirmed(qty, weight, packageCb.isChecked());
                }
                // Runs after the listener, so the listener gets the values while this fragment is
                // still shown.
                getActivity().onBackPressed();
            }
        });
        return contentView;
    }
}
