package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.common.util.ActivityNavigator;
import app.customer.StockFlowApi;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkStockFlowDetail;

/**
 * 按进货单打价签：列出最近 7 天的货流单（服务器），点一张即选择其中的商品打价签
 * (LabelPrintProductSelectActivity, source "flow").
 */
public class LabelPrintStockFlowListActivity extends BaseActivity {

    private static final int DAYS = 7;

    private final List<SdkStockFlowDetail> flows = new ArrayList<>();
    private ListView flowLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_stock_flow_list);
        registerBus();

        flowLs = findViewById(R.id.flow_ls);
        flowLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flowLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.openLabelPrintProductByFlow(LabelPrintStockFlowListActivity.this,
                    LabelPrintProductSelectActivity.FROM_FLOW, flows.get(position));
            }
        });

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -DAYS);
        String requestTag = tag + "queryStockFlowPages";
        StockFlowApi.queryStockFlowPages(0, 100, format.format(start.getTime()), format.format(end.getTime()), requestTag);
        addTag(requestTag);
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!(tag + "queryStockFlowPages").equals(respondData.getTag())) {
            return;
        }
        dismissLoading();
        if (!respondData.isSuccess()) {
            showShortMessage(respondData.getAllErrorMessage());
            return;
        }
        flows.clear();
        SdkStockFlowDetail[] result = (SdkStockFlowDetail[]) respondData.getResult();
        List<String> rows = new ArrayList<>();
        if (result != null) {
            for (SdkStockFlowDetail detail : result) {
                flows.add(detail);
                String company = detail.getOperatorUserCompany() == null ? "" : detail.getOperatorUserCompany();
                rows.add(detail.getCreatedDateTime() + "  " + company);
            }
        }
        flowLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
