/*
 * Lets the user choose tags for one customer and saves the choice to the server. onCreate reads
 * the customer and its current tag mappings from the intent and loads all tags. onFirstFocus
 * builds a CustomerTagGroupAdapter over that same mapping list, so every tap in the adapter edits
 * customerTags directly and then triggers refreshSelectedTags. The action button checks required
 * groups and posts the tag uids. The response arrives on the bus and either returns the edited
 * list as the activity result or reports the error.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.dao.CustomerTagTable;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.LinearItemDecoration;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerTagEditActivity extends BaseActivity {
    private SdkCustomer customer;
    private List<CustomerTagMapping> customerTags;
    private List<SyncCustomerTag> tagList;
    private LayoutInflater inflater;
    @Bind(R.id.action_tv)
    TextView actionTv;
    private CustomerTagGroupAdapter adapter;
    @Bind(R.id.tag_rcv)
    RecyclerView tag_rcv;
    private Drawable divider;
    @Bind(R.id.selected_tag_pl)
    PredicateLayout selected_tag_pl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tag_edit);
        ButterKnife.bind(this);
        // Registered here so onHttpResponse receives the ApiRespondData events posted for requests
        // started later.
        registerBus();
        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        customerTags = (List<CustomerTagMapping>) getIntent().getSerializableExtra("customerTags");
        // Unless ListUtils.isNotEmpty accepts the extra, a fresh ArrayList is used, giving the
        // adapter a list it can add to and remove from.
        if (!ListUtils.isNotEmpty(customerTags)) {
            customerTags = new ArrayList<>();
        }
        Logger.printChunked("customerTagMappings = " + customerTags);
        tagList = CustomerTagTable.getInstance().queryTags(null, null);
    }

    @Override
    protected boolean onFirstFocus() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tag_rcv.setLayoutManager(layoutManager);
        // The null check adds the spacing decoration just once per activity, even if this method
        // runs again.
        if (divider == null) {
            divider = getResources().getDrawable(R.drawable.rc_space);
            tag_rcv.addItemDecoration(new LinearItemDecoration(this, 0, divider));
        }
        // Passes the same list instance, not a copy; the adapter's edits are what pasteTags later
        // sends.
        adapter = new CustomerTagGroupAdapter(this, customerTags);
        adapter.setOnTagsChangedListener(new CustomerTagGroupAdapter.OnTagsChangedListener() {
            @Override
            public void onTagsChanged() {
                refreshSelectedTags();
            }
        });
        tag_rcv.setAdapter(adapter);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshSelectedTags();
        return super.onFirstFocus();
    }

    @OnClick(R.id.action_tv)
    public void onClick() {
        // hasAllRequiredTags shows its own toast when a required group has no selection, and in
        // that case nothing is sent.
        if (adapter.hasAllRequiredTags()) {
            pasteTags();
        }
    }

    private void pasteTags() {
        String urlMain = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/pasteTags");
        Map<String, Object> params = new HashMap(ApiUrls.CachedValues);
        params.put("customerUid", customer.getUid());
        // Example: mappings with tag uids 11 and 12 give tagUids [11, 12], in list order.
        List<Long> tagUids = new ArrayList<>(customerTags.size());
        for (CustomerTagMapping mapping : customerTags) {
            tagUids.add(mapping.getCustomerTagUid());
        }
        params.put("tagUids", tagUids);
        // The tag is recorded with addRequestTag so onHttpResponse can tell this reply from
        // responses to other requests.
        String tag = logTag + "pasteTag";
        ApiRequest request = new ApiRequest(urlMain, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
        showLoading();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        // Events for requests this activity did not start are ignored, and the loading view is
        // left as it is.
        if (!requestTags.contains(data.getTag())) {
            return;
        }
        dismissLoading();
        Logger.printChunked("data.tag = " + data.getTag() + ", isSuccess = " + data.isSuccess());
        if (data.isSuccess()) {
            Intent i = new Intent();
            // Returns the edited mapping list to the caller under the same extra name it was read
            // from.
            i.putExtra("customerTags", (Serializable) customerTags);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            // A Volley error means the request itself failed: the dialog is shown only while
            // resumed is set, otherwise a toast is used. Without one, the server answered with
            // errors, which are shown as text.
            if (data.getVolleyError() != null) {
                if (resumed) {
                    NetworkErrorHandler.newInstance().show(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                showToastText(data.getAllErrorMessage());
            }
        }
    }

    /**
     * Rebuilds the chips of the selected area from scratch, in customerTags order. A mapping whose
     * uid matches no tag in tagList gets no chip. Needs inflater, which onFirstFocus sets before
     * its first call here.
     */
    private void refreshSelectedTags() {
        selected_tag_pl.removeAllViews();
        for (CustomerTagMapping mapping : customerTags) {
            View tagView = inflater.inflate(R.layout.adapter_customer_tag_edit,
                    selected_tag_pl, false);
            TextView tagTv = tagView.findViewById(R.id.tag_tv);
            for (SyncCustomerTag tag : tagList) {
                if (tag.getUid() == mapping.getCustomerTagUid()) {
                    tagTv.setText(tag.getName());
                    tagTv.setActivated(true);
                    selected_tag_pl.addView(tagView);
                    break;
                }
            }
        }
    }
}
