/*
 * Lists products in a cursor-backed list, one row per cursor position, where a row stands for a
 * whole group when the product carries a group code in attribute5. newView inflates a row and
 * stores a ViewHolder2 of its child views as the view's tag. bindView then reads the product from
 * the cursor, gathers its display group and hands that group to the holder. The holder takes
 * image, name and prices from the first product of the group and builds a stock line summed across
 * the whole group with buildStockText. Images load through the app's shared Volley image loader,
 * and the image view's tag keeps the last relative path so the same picture is not requested
 * again.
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

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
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
 * 显示商品的CursorAdapter
 */
public class MainProductAdapter extends CursorAdapter {

    /**
     * Data-access singleton, used both to map a cursor row to a Product and to query the other
     * members of a group.
     */
    private ProductDao productBll;


    public MainProductAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        productBll = ProductDao.getInstance();
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the returned row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.wholesale_adapter_main_product, parent, false);
        ViewHolder2 holder = new ViewHolder2();
        holder.bindViews(convertView);
        // bindView reads this holder back from the tag instead of searching the view tree on every
        // bind.
        convertView.setTag(holder);
        return convertView;
    }


    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row's position before calling
        // bindView.
        Product product = productBll.readProductModel(cursor);
        List<SdkProduct> products = findDisplayProducts(product);
        ViewHolder2 holder = (ViewHolder2) convertView.getTag();
        // bindProducts and buildStockText both read index 0, so an empty group falls back to the
        // row's own product.
        if (products.isEmpty()) {
            products.add(product.getSdkProduct());
        }
        holder.bindProducts(products);
    }

    /**
     * 查找用来显示到界面上的商品
     */
    private List<SdkProduct> findDisplayProducts(Product product) {
        List<SdkProduct> displayProducts = new ArrayList<>();
        // 若有分组货号，则查找所有同分组货号的商品，显示为分组商品
        String groupCode = product.getSdkProduct().getAttribute5();
        if (!TextUtils.isEmpty(groupCode)) {
            // Only enabled products are returned, so the row's own product may be missing, and the
            // list can be empty; bindView covers the empty case.
            displayProducts = productBll.queryProducts("attribute5=? AND enable=1", new String[]{groupCode});
            // 将启用分组基准商品放到最前面显示
            for (SdkProduct sdkProduct : displayProducts) {
                // Only the first product whose attribute7 is "1" is moved; the rest keep the order
                // the query returned.
                if ("1".equals(sdkProduct.getAttribute7())) {
                    displayProducts.remove(sdkProduct);
                    displayProducts.add(0, sdkProduct);
                    // Leaving the loop right after changing the list stops the for-each iterator
                    // from advancing over a modified list, which standard Java lists reject with
                    // ConcurrentModificationException.
                    break;
                }
            }
        } else {
            // 若没有分组货号，则显示该商品
            displayProducts.add(product.getSdkProduct());
        }
        return displayProducts;
    }

    /**
     * 根据库存构建显示库存的显示
     */
    private String buildStockText(List<SdkProduct> displayProducts) {
        // Units counted in multiples of the reference unit, keyed by uid so products sharing a
        // unit list it once.
        Map<Long, SdkProductUnit> caseStockUnitMap = new HashMap<>();
        // Stock of products whose smallest unit differs from the reference unit, summed per unit
        // object, so grouping follows SdkProductUnit's own equality.
        Map<SdkProductUnit, BigDecimal> itemStockMap = new HashMap<>();
        BigDecimal itemStock = BigDecimal.ZERO;

        // 分组商品需要统一库存的“基准商品单位”
        SdkProductUnit baseProductUnit = displayProducts.get(0).getBaseUnit();
        for (SdkProduct sdkProduct : displayProducts) {
            SdkProductUnit unit = sdkProduct.getBaseUnit();
            // A product without a base unit adds nothing to the stock text.
            if (unit == null) {
                continue;
            }
            // 若商品的基准单位是最小单位且不同于基准商品单位，则单独统计
            if (unit.getCaseItemProductQuantity().compareTo(BigDecimal.ONE) == 0 && (baseProductUnit == null || unit.getSyncProductUnit().getUid() != baseProductUnit.getSyncProductUnit().getUid())) {
                // 统计最小单位的商品数量
                BigDecimal stock = itemStockMap.get(unit) != null ? itemStockMap.get(unit).add(sdkProduct.getStock()) : sdkProduct.getStock();
                itemStockMap.put(unit, stock);
            } else {
                // 获得不同单位
                caseStockUnitMap.put(unit.getSyncProductUnit().getUid(), unit);
                // Converts this product's stock into the reference unit and adds it to one running
                // total shared by all such products.
                BigDecimal baseUnitStock = sdkProduct.getWholesaleBaseUnitQty(sdkProduct.getStock(), unit, baseProductUnit);
                itemStock = itemStock.add(baseUnitStock);
            }
        }
        // 获得所有的商品规格
        List<SdkProductUnit> caseUnits = new ArrayList<>(caseStockUnitMap.values());
        // The breakdown below follows the order given by SdkProductUnit's compareTo, and each
        // unit's remainder passes on to the next unit.
        Collections.sort(caseUnits);
        StringBuilder builder = new StringBuilder();
        builder.append(AndroidUtil.getString(R.string.wholesale_product_stock));
        BigDecimal extraStock = itemStock;
        for (SdkProductUnit caseUnit : caseUnits) {
            // Example: with a total of 25 and units of 12 then 1, the first pass gives 2 remainder
            // 1 and the second gives 1 remainder 0, so the text shows 2 of the first unit and 1 of
            // the second. A case quantity of zero makes this throw ArithmeticException.
            BigDecimal[] stocks = extraStock.divideAndRemainder(caseUnit.getCaseItemProductQuantity());
            BigDecimal caseStock = stocks[0];
            // 如果有最小商品单位，则需转换为标准单位
            Iterator<Map.Entry<SdkProductUnit, BigDecimal>> iterator = itemStockMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<SdkProductUnit, BigDecimal> entry = iterator.next();
                // Separately counted stock in a unit with the same uid is added straight onto this
                // unit's count.
                if (entry.getKey().getSyncProductUnit().getUid() == caseUnit.getSyncProductUnit().getUid()) {
                    // 转换为标准单位
                    caseStock = caseStock.add(entry.getValue());
                    // Removing through the iterator keeps the entry out of the final loop and
                    // avoids changing the map behind the iterator.
                    iterator.remove();
                }
            }
            extraStock = stocks[1];
            builder.append(NumberUtils.format(caseStock));
            builder.append(caseUnit.getSyncProductUnit().getName());
        }
        // 若还有未转换的最小位商品单位的商品
        Set<Map.Entry<SdkProductUnit, BigDecimal>> itemStockSet = itemStockMap.entrySet();
        // Entries that were not merged are appended as they are, in HashMap iteration order, which
        // is not defined.
        for (Map.Entry<SdkProductUnit, BigDecimal> entry : itemStockSet) {
            SdkProductUnit unit = entry.getKey();
            builder.append(NumberUtils.format(entry.getValue()));
            builder.append(unit.getSyncProductUnit().getName());
        }
        return builder.toString();
    }


    /**
     * 加载商品图片
     */
    private void loadProductImage(SdkProduct sdkProduct, final ViewHolder2 holder) {
        SdkProductImage productImage = null;
        List<SdkProductImage> imgList = ProductImageDao.getInstance().queryImages("barcode=?", new String[]{sdkProduct.getBarcode()});
        // The first image is the fallback; the loop does not stop at a match, so the last cover
        // image with a path replaces it.
        if (imgList.size() > 0) {
            productImage = imgList.get(0);
            productImage.setPath(ImageUrlUtils.formatPath(productImage.getPath()));
            for (SdkProductImage pi : imgList) {
                if (!TextUtils.isEmpty(pi.getPath()) && pi.getIsCover() == 1) {
                    pi.setPath(ImageUrlUtils.formatPath(pi.getPath()));
                    productImage = pi;
                }
            }
        }

        // The tag holds the relative path last requested for this recycled view, not the full URL.
        String oldImageUrl = (String) holder.img.getTag();
        holder.img.setDefaultImageResId(R.drawable.wholesale_product_bg_default);
        holder.img.setErrorImageResId(R.drawable.wholesale_product_bg_default);
        String newImageUrl = productImage != null ? productImage.getPath() : null;
        // Clearing both the image and the tag shows the default drawable and makes sure the next
        // product with a picture triggers a load.
        if (StringUtil.isNullOrEmpty(newImageUrl)) {
            holder.img.setImageUrl(null, ManagerApp.getImageLoader());
            holder.img.setTag(null);
        } else if (StringUtil.isNullOrEmpty(oldImageUrl) || !oldImageUrl.equals(newImageUrl)) {
            // Reached only when the path differs from the tag; an unchanged path skips both
            // branches, so rebinding the same product does not restart the download.
            String imgUrl = ApiUrls.getStoreImageUrl() + newImageUrl;
            Logger.log("MainProductAdapter imgUrl = " + imgUrl);
            holder.img.setImageUrl(imgUrl, ManagerApp.getImageLoader());
            holder.img.setTag(newImageUrl);
        }
    }

    /**
     * Holds the row's child views so each bind skips findViewById.
     */
    private class ViewHolder2 {
        NetworkImageView img;
        TextView nameTv;
        TextView stockTv;
        TextView wholesalePriceTv;
        TextView sellPriceTv;

        void bindViews(View convertView) {
            img = (NetworkImageView) convertView.findViewById(R.id.img);
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            stockTv = (TextView) convertView.findViewById(R.id.stock_tv);
            wholesalePriceTv = (TextView) convertView.findViewById(R.id.wholesale_price_tv);
            sellPriceTv = (TextView) convertView.findViewById(R.id.sell_price_tv);
        }

        void bindProducts(List<SdkProduct> displayProducts) {
            // The list must not be empty, which bindView ensures; picture, name and prices come
            // from this first product alone.
            SdkProduct sdkProduct = displayProducts.get(0);
            // 加载商品图片
            loadProductImage(sdkProduct, this);
            nameTv.setText(sdkProduct.getName());
            // 统计所有商品库存
            String stockText = buildStockText(displayProducts);
            stockTv.setText(stockText);
            // 商批价（批发价）
            BigDecimal wholesalePrice = sdkProduct.getSellPrice2();
            // 零售价
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            // The "/unit name" suffix is shared by both prices and is left empty when the product
            // has no base unit.
            String baseUnitName = baseUnit != null ? "/" + baseUnit.getSyncProductUnit().getName() : "";
            wholesalePriceTv.setText("￥" + NumberUtils.format(wholesalePrice) + baseUnitName);
            sellPriceTv.setText("￥" + NumberUtils.format(sellPrice) + baseUnitName);
        }
    }
}
