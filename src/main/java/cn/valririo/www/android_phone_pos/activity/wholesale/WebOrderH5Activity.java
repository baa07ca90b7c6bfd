package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.ApiUrls;

/**
 * 网店订单（H5 页面，request 147）："orderNo" 打开某张网单，为空时打开订单列表。
 * The page is the shop's order service site (ApiUrls.OrderServiceUrl) shown in the common web
 * screen; the order number travels as the "orderNo" query parameter.
 */
public class WebOrderH5Activity extends CommWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String base = ApiUrls.OrderServiceUrl;
        if (!TextUtils.isEmpty(base)) {
            Uri.Builder builder = Uri.parse(base).buildUpon();
            String orderNo = getIntent().getStringExtra("orderNo");
            if (!TextUtils.isEmpty(orderNo)) {
                builder.appendQueryParameter("orderNo", orderNo);
            }
            getIntent().putExtra(ARGS_URL, builder.build().toString());
        }
        getIntent().putExtra(ARGS_TITLE, getString(R.string.web_order));
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(base)) {
            showShortMessage(R.string.web_order_not_configured);
        }
    }
}
