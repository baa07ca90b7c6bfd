/*
 * Supplies a list view with one row per customer, showing name, phone number and balance prefixed
 * by the app currency symbol. getView reuses recycled row views and keeps a CustomerViewHolder in
 * each view's tag. It rebinds a row only when that row now shows a different customer object.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    /**
     * Held by reference, so later changes to the caller's list appear on the next getCount or
     * getView call; positions index straight into it.
     */
    private List<SdkCustomer> customers;
    private Context context;

    public CustomerAdapter(Context context, List<SdkCustomer> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id moves with the row if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hys_adapter_pop_customer_choose, parent, false);
        }

        CustomerViewHolder holder = (CustomerViewHolder) view.getTag();
        if (holder == null) {
            holder = new CustomerViewHolder();
        }

        SdkCustomer customer = customers.get(position);
        // Compares by identity, not equals: a recycled row showing a different customer object is
        // rebound, while one still holding the same object is left untouched. Each rebind also
        // runs initViews again, finding the three text views anew.
        if (holder.customer == null || holder.customer != customer) {
            holder.initViews(view);
            holder.bind(position, customer);
            view.setTag(holder);
        }
        return view;
    }

    private class CustomerViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView balanceView;
        public SdkCustomer customer;

        public void initViews(View view) {
            nameView = view.findViewById(R.id.name_tv);
            phoneView = view.findViewById(R.id.phone_tv);
            balanceView = view.findViewById(R.id.balance_tv);
        }

        public void bind(int position, SdkCustomer customer) {
            this.customer = customer;
            nameView.setText(customer.getName());
            phoneView.setText(customer.getTel());
            balanceView.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(customer.getMoney()));
        }
    }
}
