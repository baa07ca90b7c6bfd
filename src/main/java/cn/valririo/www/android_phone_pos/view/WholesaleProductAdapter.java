/*
 * Binds each product row of a cursor to a list item that stands for the whole group of enabled
 * products sharing the row's attribute5 value. For every row, bindView reads the product, gathers
 * its group with the product marked "1" in attribute7 placed first, and hands that list to the
 * row's holder. The holder takes the name, prices and image from the first product and builds one
 * combined stock text from all of them. Views are inflated once in newView, and their holder is
 * kept as the view's tag for reuse.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.common.util.ViewUtil;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 批发商品Adapter
 */

public class WholesaleProductAdapter extends CursorAdapter {

    private ProductDao productDao;

    public WholesaleProductAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        productDao = ProductDao.getInstance();
    }

    /**
     * 筛选出所有同款商品
     *
     * @param initProduct 初始商品
     * @return 同款商品列表
     */
    private List<SdkProduct> getRelatedProducts(Product initProduct) {
        // A row with an empty attribute5 has no group, so the list holds only its own product. The
        // group query can also return nothing, which bindView handles.
        List<SdkProduct> productList = new ArrayList<>();

        if (!TextUtils.isEmpty(initProduct.getSdkProduct().getAttribute5())) {
            productList = productDao.queryByWhere(
                    "attribute5=? AND enable=1",
                    new String[]{initProduct.getSdkProduct().getAttribute5()});

            //将标记默认的商品排在第一位
            for (SdkProduct sdkProduct : productList) {
                if ("1".equals(sdkProduct.getAttribute7())) {
                    productList.remove(sdkProduct);
                    productList.add(0, sdkProduct);
                    // The break right after the move is required, because continuing the for-each
                    // after changing the list would make its iterator throw
                    // ConcurrentModificationException. Only the first product marked "1" is moved.
                    break;
                }
            }

        } else {
            productList.add(initProduct.getSdkProduct());
        }
        return productList;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productDao.fromCursor(cursor);
        List<SdkProduct> products = getRelatedProducts(product);
        // The holder was stored as the tag in newView, so binding does no view lookups.
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        // Falls back to the row's own product when the group query returns nothing, since bind reads the first product.
        if (products.isEmpty()) {
            products.add(product.getSdkProduct());
        }
        holder.bind(products);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wholesale_adapter_main_product, parent, false);
        ViewHolder2 holder = new ViewHolder2();
        holder.findViews(view);
        view.setTag(holder);
        return view;
    }

    /**
     * 构建同款商品的库存文本
     *
     * @param products 所有同款商品
     */
    private String buildStockText(List<SdkProduct> products) {
        // 参加转换的单位, 按单位uid保存
        HashMap<Long, SdkProductUnit> unitHashMap = new HashMap<>();
        // 将不参加转换的单位存入另一个map
        HashMap<SdkProductUnit, BigDecimal> unconvertible = new HashMap<>();
        // 保存商品转换后的总baseQty
        BigDecimal stockQty = BigDecimal.ZERO;
        // Each product's stock goes to one of two places. A base unit whose case quantity is 1 and
        // that differs from the first product's base unit, or any such unit when the first product
        // has none, is summed per unit in unconvertible. Every other unit is converted through
        // getWholesaleBaseUnitQty against the first product's base unit and added to stockQty.
        // Products with no base unit are skipped.
        for (SdkProduct sdkProduct : products) {
            // 每个同款商品的baseUnit
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            // 第一个同款商品的baseUnit
            SdkProductUnit firstBaseUnit = products.get(0).getBaseUnit();
            if (baseUnit == null) {
                continue;
            }
            if (baseUnit.getCaseItemProductQuantity().compareTo(BigDecimal.ONE) == 0 &&
                    (firstBaseUnit == null ||
                            baseUnit.getSyncProductUnit().getUid() != firstBaseUnit.getSyncProductUnit().getUid())) {
                BigDecimal summedStock = unconvertible.get(baseUnit);
                unconvertible.put(baseUnit, summedStock != null ? summedStock.add(sdkProduct.getStock()) : sdkProduct.getStock());
                continue;
            }
            // 将商品单位加入到map中
            unitHashMap.put(baseUnit.getSyncProductUnit().getUid(), baseUnit);
            // 换算库存后累加
            stockQty = stockQty.add(sdkProduct.getWholesaleBaseUnitQty(sdkProduct.getStock(),
                    baseUnit, firstBaseUnit));
        }
        // 将商品单位排序
        List<SdkProductUnit> unitList = new ArrayList<>(unitHashMap.values());
        // This order decides which unit divides the total first, and it comes from
        // SdkProductUnit's own ordering.
        Collections.sort(unitList);
        StringBuilder stockTextBuilder = new StringBuilder();
        // The text is the stock label followed by number and unit-name pairs, with no separator
        // between them.
        stockTextBuilder.append(ViewUtil.getString2(R.string.wholesale_product_stock));
        // 先构建可参加转换的库存文本
        for (SdkProductUnit productUnit : unitList) {
            // 将商品总库存除以单位的caseItemProductQuantity, 得到以单位表示的商品库存
            BigDecimal[] caseUnit = stockQty.divideAndRemainder(productUnit.getCaseItemProductQuantity());
            // The quotient is the count in this unit, and the remainder carries over to the next
            // unit. For example, a total of 25 with units of 12 and then 1 gives 2 of the first
            // unit, with 1 left over, and then 1 of the second. Any remainder left after the last
            // unit is not printed.
            BigDecimal unitStock = caseUnit[0];
            stockQty = caseUnit[1];
            // 加上不参加转换的同一单位的库存
            Iterator<Map.Entry<SdkProductUnit, BigDecimal>> iterator = unconvertible.entrySet().iterator();
            // Unconvertible stock with the same unit uid is added to this unit's count and then
            // removed, so the loop below does not print it twice.
            while (iterator.hasNext()) {
                Map.Entry<SdkProductUnit, BigDecimal> entry = iterator.next();
                SdkProductUnit baseUnit = entry.getKey();
                if (baseUnit.getSyncProductUnit().getUid() == productUnit.getSyncProductUnit().getUid()) {
                    unitStock = unitStock.add(entry.getValue());
                    iterator.remove();
                }
            }
            // 库存文本
            stockTextBuilder.append(NumberUtils.formatDefault(unitStock))
                    .append(productUnit.getSyncProductUnit().getName());
        }
        // 后构建不可参加转换的库存文本
        Set<Map.Entry<SdkProductUnit, BigDecimal>> entrySet = unconvertible.entrySet();
        // Only units with no convertible counterpart remain here, and they are printed after the
        // converted units in HashMap order.
        for (Map.Entry<SdkProductUnit, BigDecimal> entry : entrySet) {
            SdkProductUnit key = entry.getKey();
            stockTextBuilder.append(NumberUtils.formatDefault(entry.getValue()))
                    .append(key.getSyncProductUnit().getName());
        }
        return stockTextBuilder.toString();
    }

    /**
     * Holds a row's child views, which findViews looks up once and bind fills on every call.
     */
    private class ViewHolder2 {
        NetworkImageView image;
        TextView nameView;
        TextView stockView;
        TextView wholesalePriceView;
        TextView sellPriceView;

        void findViews(View view) {
            image = (NetworkImageView) view.findViewById(R.id.img);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            stockView = (TextView) view.findViewById(R.id.stock_tv);
            wholesalePriceView = (TextView) view.findViewById(R.id.wholesale_price_tv);
            sellPriceView = (TextView) view.findViewById(R.id.sell_price_tv);
        }

        void bind(List<SdkProduct> productList) {
            // After getRelatedProducts this is the group's default product, so it supplies the
            // image, name and prices, while the stock text covers the whole list.
            SdkProduct sdkProduct = productList.get(0);
            loadProductImage(sdkProduct, this);

            nameView.setText(sdkProduct.getName());

            String stockText = buildStockText(productList);
            stockView.setText(stockText);

            // sellPrice2 is shown as the wholesale price and sellPrice as the retail price. Both
            // get a "/unit name" suffix only when a base unit exists.
            BigDecimal wholesalePrice = sdkProduct.getSellPrice2();
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            String baseUnitName = "";
            if (baseUnit != null) {
                baseUnitName = "/" + baseUnit.getSyncProductUnit().getName();
            }
            wholesalePriceView.setText("￥" + NumberUtils.formatDefault(wholesalePrice) + baseUnitName);
            sellPriceView.setText("￥" + NumberUtils.formatDefault(sellPrice) + baseUnitName);
        }

    }

    /**
     * Picks the image for the product's barcode: the first one by default, replaced by the last
     * cover image that has a non-empty path. The image is loaded only when its path differs from
     * the one stored in the view's tag.
     */
    private void loadProductImage(SdkProduct sdkProduct, ViewHolder2 holder) {
        List<SdkProductImage> productImgs = ProductImageDao.getInstance()
                .queryByWhere("barcode=?", new String[]{sdkProduct.getBarcode()});
        SdkProductImage productImage = null;
        if (productImgs.size() > 0) {
            productImage = productImgs.get(0);
            productImage.setPath(ImageUrlUtils.toFullPath(productImage.getPath()));
            for (SdkProductImage image : productImgs) {
                if (!TextUtils.isEmpty(image.getPath())) {
                    if (image.getIsCover() == 1) {
                        image.setPath(ImageUrlUtils.toFullPath(image.getPath()));
                        productImage = image;
                    }
                }
            }
        }

        // The tag holds the path last loaded into this possibly recycled view, so an unchanged
        // image is not requested again.
        String oldPath = (String) holder.image.getTag();
        holder.image.setDefaultImageResId(R.drawable.wholesale_product_bg_default);
        holder.image.setErrorImageResId(R.drawable.wholesale_product_bg_default);
        String path = null;
        if (productImage != null) {
            path = productImage.getPath();
        }
        if (StringUtil.isBlank(path)) {
            // A null URL drops any earlier request and leaves the default image showing. Clearing
            // the tag makes the next real path load.
            holder.image.setImageUrl(null, ManagerApp.getImageLoader());
            holder.image.setTag(null);
        } else {
            if (StringUtil.isBlank(oldPath) || !oldPath.equals(path)) {
                // The stored path is relative, so the store image base URL is put in front of it.
                String imgUrl = ApiUrls.getStoreImageUrl() + path;
                Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
                holder.image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.image.setTag(path);
            }
        }
    }
}
