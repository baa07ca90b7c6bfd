/*
 * Shows a list of stores fetched from the server, lets the user mark one and hands it to a
 * StoreSelectListener. onCreateView binds the views through ButterKnife, registers on the event
 * bus and starts loadStores, which records its request tag with addHandlerTag. The reply arrives
 * through onHttpRespond, which removes the current account from the list and builds the adapter.
 * Item clicks set selectedUser and redraw the rows. OK closes the fragment with onBackPressed and
 * then notifies the listener, while cancel and close only go back.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择门店
 */

public class PopupStoreSelector extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned by PopupStoreSelector$$ViewBinder, which is why they are not private, and null
     * again after onDestroyView.
     */
    ImageButton closeIb;
    Button cancelBtn;
    Button okBtn;
    LinearLayout rootRl;
    ListView storeList;

    private StoreAdapter storeAdapter;
    /**
     * Null until the store response arrives; the adapter reads it directly, so initAdapter is
     * called only after it is filled.
     */
    private SyncUser[] stores;
    /**
     * Always one of the objects in stores: getView compares it by reference, bindView by account.
     */
    private SyncUser selectedUser;

    public PopupStoreSelector() {
        animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_store_selector, container, false);
        ButterKnife.bind(this, contentView);

        // Registration has to happen before the request goes out so that onHttpRespond receives
        // the reply from the bus.
        registerBus();

        storeList.setOnItemClickListener(this);
        // runOnUiThread runs the action at once when called on the UI thread, as here, so
        // loadStores starts before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStores();
            }
        });


        Logger.log("PopupGuiderSelector onCreateView");
        return contentView;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                // OK needs a selection; the fragment is popped first and the listener, if set, is
                // called afterwards with the chosen store.
                if (selectedUser != null) {
                    getActivity().onBackPressed();
                    if (listener != null) {
                        listener.onStoreSelected(selectedUser);
                    }
                } else {
                    showResourceMessage(R.string.select_store_first);
                }
                break;
            // Cancel falls through to close: both only go back and never call the listener.
            case R.id.cancel_btn:
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
        }
    }

    private StoreSelectListener listener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes stores directly because the adapter lists stores in array order.
        selectedUser = stores[position];
        // Forces getView on the visible rows so each check icon reflects the new selection.
        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        Logger.log("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        // Unbinding after super clears the view fields once the view hierarchy has been torn down.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        Logger.log("PopupGuiderSelector onResume");
        super.onResume();
    }

    public interface StoreSelectListener {
        void onStoreSelected(SyncUser user);
    }

    private void initAdapter() {
        storeAdapter = new StoreAdapter();
        storeList.setAdapter(storeAdapter);
    }

    class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stores.length;
        }

        @Override
        public Object getItem(int position) {
            return stores[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            // The holder is kept as the view's tag so a recycled view reuses the children it
            // already looked up; it is stored only after its first bindView.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            // bindView, which sets the name and row highlight, runs only when the holder last
            // showed a different position, while the check icon below is updated on every call.
            if (holder.position != position) {
                holder.bindView(position);
                convertView.setTag(holder);
            }

            if (selectedUser == stores[position]) {
                holder.checkIv.setActivated(true);
            } else {
                holder.checkIv.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            /**
             * -1 marks a holder not yet bound to any row, so the first getView for it always
             * binds.
             */
            int position = -1;

            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;

            ViewHolder2(View view) {
                rootLl = (LinearLayout) view.findViewById(R.id.root_ll);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                checkIv = (ImageView) view.findViewById(R.id.check_iv);
            }

            void bindView(int position) {
                Logger.log("bindView position = " + position);
                SyncUser user = stores[position];
                nameTv.setText(user.getCompany());

                // Rows match the selection by account string rather than object identity.
                if (selectedUser != null && user.getAccount().equals(selectedUser.getAccount())) {
                    rootLl.setActivated(true);
                } else {
                    rootLl.setActivated(false);
                }
                this.position = position;
            }
        }
    }

    private void loadStores() {
        showDefaultLoading();
        String url = ApiUrls.buildApiUrl("auth/pad/usergroups/users/get/");
        // Copies the shared cached parameters into a new map so that building this request leaves
        // ApiUrls.CachedValues unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        ApiRequest request = new ApiRequest<SyncUser[]>(url, params, SyncUser[].class, tag + "get-stores");
        ManagerApp.getRequestQueue().add(request);
        // Registers the same tag given to the request so that onHttpRespond accepts this reply.
        addHandlerTag(tag + "get-stores");
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String apiTag = apiRespondData.getTag();
        // The bus delivers every API response, and any whose tag this fragment did not register is
        // ignored before anything else runs.
        if (!handlerTags.contains(apiTag)) {
            return;
        }

        // Hides the loading popup started by loadStores on both success and failure.
        dismissPopup();

        if (apiTag.equals(tag + "get-stores")) {
            if (apiRespondData.isSuccess()) {
                SyncUser[] des = (SyncUser[]) apiRespondData.getResult();
                // Removes the logged-in account, compared without case. With five stores of which
                // one is the current account, the other four are packed to the front and
                // Arrays.copyOf trims the array to length 4.
                stores = new SyncUser[des.length];
                int position = 0;
                for (SyncUser user : des) {
                    if (!user.getAccount().equalsIgnoreCase(RamState.account.getAccount())) {
                        stores[position] = user;
                        position++;
                    }
                }
                stores = Arrays.copyOf(stores, position);
                initAdapter();
            } else {
                // A Volley error means a transport failure: a resumed fragment shows the network
                // error dialog, otherwise a short message appears. Any other failure shows the
                // server's messages, and in every failure case the selector then closes.
                if (apiRespondData.getVolleyError() != null) {
                    if (resumed) {
                        DialogHelper.getInstance().showNetError(this);
                    } else {
                        showResourceMessage(R.string.net_error_warning);
                    }
                } else {
                    showTextMessage(apiRespondData.getAllErrorMessage());
                }


                getActivity().onBackPressed();
            }
        }
    }
}
