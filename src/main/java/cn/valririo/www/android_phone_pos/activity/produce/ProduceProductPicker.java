/*
 * Lists the given products with name, currency-prefixed sell price and a check mark showing
 * whether each is in the shared produce list held by RamState. Tapping a row adds or removes that
 * product there, then redraws. Nothing is bound until setupList is called after construction.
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

public class ProduceProductPicker {
    private ListView listView;
    private List<SdkProduct> products;
    private Context context;
    private CommonAdapter adapter;

    public ProduceProductPicker(Context context, ListView listView, List<SdkProduct> products) {
        this.context = context;
        this.listView = listView;
        this.products = products;
    }

    /**
     * Scans the shared produce list for an entry whose product uid matches, so each row bind costs
     * one pass over that list.
     */
    private boolean isInProduceList(SdkProduct product) {
        for (ProduceProductVo produceProductVo : RamState.getProduceProducts()) {
            if (produceProductVo.getProduct().getUid() == product.getUid()) {
                return true;
            }
        }

        return false;
    }

    // 初始化商品列表
    public void setupList() {
        // The check state is recomputed from RamState on every bind, so no selection state is kept
        // in this class.
        adapter = new CommonAdapter<SdkProduct>(context, products, R.layout.adapter_produce_select_product) {
            @Override
            public void convert(ViewHolder holder, SdkProduct sdkProduct, int position) {
                holder.setText(R.id.product_name_tv, sdkProduct.getName());
                holder.setText(R.id.sell_price_tv, AppConstants.currencySymbol + sdkProduct.getSellPrice().toString());
                holder.setSelect(R.id.check_iv, isInProduceList(sdkProduct));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same products list given to the adapter.
                SdkProduct product = products.get(position);

                //将商品加入到生产商品集合中
                ProduceProductVo produceProductVo = new ProduceProductVo(product.getUid(), BigDecimal.ONE, product);
                if (RamState.getProduceProducts().contains(produceProductVo)) {
                    RamState.getProduceProducts().remove(produceProductVo);
                } else {
                    RamState.getProduceProducts().add(produceProductVo);
                }
                // Rebinds all rows so the check marks follow the change.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
