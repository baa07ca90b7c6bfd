/*
 * Holds the five views of one discard list row: an image plus name, reason, quantity and original
 * stock texts, each filled by id through the matching ViewBinder.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.TextView;

import butterknife.Bind;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.android.volley.toolbox.NetworkImageView;

class DiscardProductAdapter$ViewHolder {
    @Bind(R.id.discard_qty_tv)
    TextView discardQtyTv;
    @Bind(R.id.discard_reason_tv)
    TextView discardReasonTv;
    @Bind(R.id.img)
    NetworkImageView img;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.original_stock_tv)
    TextView originalStockTv;

}
