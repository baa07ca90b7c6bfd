/*
 * Shows a list of products with a check mark on those already in the shared production order, and
 * tapping a row toggles it in or out. showProductList must be called after construction to attach
 * the adapter and click handler to the given ListView. Taps write straight into
 * RamState.getProduceProducts(), so the calling screen only has to close afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

/**
 * 生产单选择商品列表
 */
public class ProduceProductSelector {

    private Context mContext;
    private ListView listView;

    /**
     * Products to show, in the caller's order; tap positions index into this list.
     */
    private List<SdkProduct> products;
    private CommonAdapter adapter;

    public ProduceProductSelector(Context mContext, ListView listView, List<SdkProduct> products) {
        this.mContext = mContext;
        this.listView = listView;
        this.products = products;
    }

    public void showProductList() {
        adapter = new CommonAdapter<SdkProduct>(mContext, products, R.layout.adapter_produce_select_product) {
            @Override
            public void convert(ViewHolder viewHolder, SdkProduct item, int position) {
                bindProductItem(viewHolder, item, position);
            }

            public void bindProductItem(ViewHolder viewHolder, SdkProduct item, int position) {
                viewHolder.setText(R.id.product_name_tv, item.getName());
                viewHolder.setText(R.id.sell_price_tv, AppConstants.currencySymbol + item.getSellPrice().toString());
                viewHolder.setSelect(R.id.check_iv, isProductSelected(item));
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct product = products.get(position);

                // 已选则移除，未选则加入生产单
                ProduceProductVo vo = new ProduceProductVo(product.getUid(), BigDecimal.ONE, product);
                // A fresh entry with quantity one is used both to look up and to add. Finding an
                // existing line therefore relies on ProduceProductVo equality, and re-selecting a
                // removed product starts again at quantity one.
                if (RamState.getProduceProducts().contains(vo)) {
                    RamState.getProduceProducts().remove(vo);
                } else {
                    RamState.getProduceProducts().add(vo);
                }
                // 刷新列表
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * A product counts as selected when any order line holds a product with the same uid. This
     * runs for every row on each redraw.
     */
    private boolean isProductSelected(SdkProduct product) {
        for (ProduceProductVo selectedProductVo : RamState.getProduceProducts()) {
            if (selectedProductVo.getProduct().getUid() == product.getUid()) {
                return true;
            }
        }
        return false;
    }

}
