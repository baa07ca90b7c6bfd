/*
 * Shows one row per customer with name, number and phone, reusing a recycled row when one is
 * given.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 会员选择弹出列表（同一手机号有多个会员时，自助收银）：会员名、会员号和手机号。
 */
public class CustomerPopAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SdkCustomer> customers;

    public CustomerPopAdapter(Context context, List<SdkCustomer> customers) {
        this.inflater = LayoutInflater.from(context);
        this.customers = customers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return customers == null ? 0 : customers.size();
    }

    @Override
    public SdkCustomer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The customer uid is the row id, so item-click callbacks of the list view receive it.
        return customers.get(position).getUid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts until all three fields are set again below.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.hys_adapter_pop_customer, parent, false);
        SdkCustomer customer = customers.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(customer.getName());
        ((TextView) view.findViewById(R.id.number_tv)).setText(customer.getNumber());
        ((TextView) view.findViewById(R.id.tel_tv)).setText(customer.getTel());
        return view;
    }
}
