/*
 * Shows the current wholesale customer and the total quantity and amount of the products in the
 * current sale, and sends taps to the customer picker, the hosting main activity's drawer and
 * order tab, or the shopping cart. Nothing is cached here: the customer is read from and written
 * to WholesaleState and the products come from RamState.sessionData, so refresh() rebuilds the
 * three texts from that shared state. It runs when the view is ready, on resume, when the fragment
 * is shown again, after a customer is picked and on each bus RefreshEvent.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.WholesalePopCustomerSelectActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleShoppingCartActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.WholesaleCustomer;

/**
 * 开单（批发主界面第一页）：当前客户、已选商品数与金额；"开单/选商品"进入商品选择页，"购物车"进入购物车结算。
 */
public class WholesaleBillingFragment extends BaseFragment implements View.OnClickListener {

    /** Request code of the customer picker; the picked customer comes back as "wholesaleCustomer". */
    private static final int REQUEST_CUSTOMER = 1012;

    /**
     * Null until onViewCreated binds them; refresh() treats a null customerTv as nothing to draw
     * yet and returns.
     */
    private TextView customerTv;
    private TextView productCountTv;
    private TextView totalAmountTv;

    public static WholesaleBillingFragment newInstance() {
        return new WholesaleBillingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_wholesale_billing, container, false);
        // The bus is registered before the views are bound, so an early RefreshEvent can reach
        // refresh() while these fields are still null.
        registerBus();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customerTv = view.findViewById(R.id.customer_tv);
        productCountTv = view.findViewById(R.id.product_count_tv);
        totalAmountTv = view.findViewById(R.id.total_amount_tv);
        view.findViewById(R.id.menu_iv).setOnClickListener(this);
        view.findViewById(R.id.customer_ll).setOnClickListener(this);
        view.findViewById(R.id.select_product_btn).setOnClickListener(this);
        view.findViewById(R.id.cart_btn).setOnClickListener(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screens opened from here can change the shared sale, so the totals are recomputed on
        // every resume.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A show/hide transaction does not call onResume, so becoming visible again needs its own
        // refresh.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Activity activity = getActivity();
        if (id == R.id.menu_iv) {
            // Each branch that calls into the activity checks its type first; in any other host
            // the tap does nothing.
            if (activity instanceof NewWholesaleMainActivity) {
                ((NewWholesaleMainActivity) activity).openDrawer();
            }
        } else if (id == R.id.customer_ll) {
            Intent intent = new Intent(activity, WholesalePopCustomerSelectActivity.class);
            // The current customer, possibly null, is passed under "customer"; the choice comes
            // back in onActivityResult under REQUEST_CUSTOMER.
            intent.putExtra("customer", WholesaleState.Companion.getWholesaleCustomer());
            startActivityForResult(intent, REQUEST_CUSTOMER);
        } else if (id == R.id.select_product_btn) {
            if (activity instanceof NewWholesaleMainActivity) {
                ((NewWholesaleMainActivity) activity).setNoOrderSelected(true);
                ((NewWholesaleMainActivity) activity).selectOrderTab();
            }
        } else if (id == R.id.cart_btn) {
            // An empty product list shows the car_empty message instead of opening the cart
            // screen.
            if (RamState.sessionData.saleData.productList.isEmpty()) {
                showResourceMessage(R.string.car_empty);
            } else {
                startActivity(new Intent(activity, WholesaleShoppingCartActivity.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the stored customer as it was.
        if (requestCode == REQUEST_CUSTOMER && resultCode == Activity.RESULT_OK && data != null) {
            WholesaleCustomer customer = data.getParcelableExtra("wholesaleCustomer");
            // If the extra is absent, null is stored, and refresh() then shows the no-customer
            // entry.
            WholesaleState.Companion.setWholesaleCustomer(customer);
            refresh();
        }
    }

    /** The cart changed (type 19: recalculated). */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // The redraw is posted to the UI thread since it touches views; once the fragment has no
        // activity the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        if (customerTv == null) {
            return;
        }
        WholesaleCustomer customer = WholesaleState.Companion.getWholesaleCustomer();
        // Without a chosen customer the name comes from WholesaleState's no-customer object.
        if (customer == null) {
            customer = WholesaleState.Companion.getNoCustomer();
        }
        customerTv.setText(customer.getName());

        // With no session data both totals stay zero.
        List<Product> products = RamState.sessionData == null ? null : RamState.sessionData.saleData.productList;
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        // Null quantities and amounts are skipped; e.g. rows (qty 2, amount 10.00) and (qty 3,
        // amount null) give qty 5 and amount 10.00.
        if (products != null) {
            for (Product p : products) {
                if (p.getQty() != null) {
                    qty = qty.add(p.getQty());
                }
                if (p.getAmount() != null) {
                    amount = amount.add(p.getAmount());
                }
            }
        }
        // The quantity is formatted into the wholesale_cart_count text; the amount is shown
        // formatted on its own.
        productCountTv.setText(getString(R.string.wholesale_cart_count, NumberUtils.formatDefault(qty)));
        totalAmountTv.setText(NumberUtils.formatDefault(amount));
    }
}
