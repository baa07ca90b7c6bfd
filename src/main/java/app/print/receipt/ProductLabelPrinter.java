/*
 * Fills a price label template for one product. When a table label template is configured, each
 * call stores the template's computed width and height in the global print settings and parses the
 * template JSON into a fresh item list. It then sets each item's text from the product, its brand,
 * supplier or promotion, or the logged-in user's company, according to the item key. The method
 * returns null, so callers read the filled items through getItems afterwards; with no template
 * nothing changes and getItems keeps the previous call's list, null before any call.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.BrandDao;
import app.print.wholesale.Printer;
import app.checkout.sale.SellingManager;
import app.sale.promotion.PromotionFilter;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.NumberUtils;
import app.util.TemplateSizeCalculator;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkProduct;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 单个商品的价格标签，按模板 JSON 填充各项内容
 */
public class ProductLabelPrinter extends PrintJob {

    private SdkProduct sdkProduct;

    private Product product;

    /**
     * Filled template items from the latest toPrintStrings call; replaced, not merged, on every
     * call that finds a template.
     */
    private List<PriceLabelPrintItem> items;

    public ProductLabelPrinter(Product product) {
        this.product = product;
        // The product must be non-null; its SDK product is cached here and read for most template
        // keys.
        this.sdkProduct = product.getSdkProduct();
    }

    public List<PriceLabelPrintItem> getItems() {
        return items;
    }

    @Override
    public boolean getReversePrint() {
        // Reverse printing follows the global pending-order setting, not anything about this
        // product.
        return AppSettings.pendingOrderEnabled;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {

        String buff;
        String content;
        String key;
        if (AppSettings.defaultTableLabel != null) {
            // Width comes from index 0 and height from index 1 of the computed sizes; these
            // globals remain set after this call returns.
            int[] sizes = TemplateSizeCalculator.calculateSize(AppSettings.defaultTableLabel);
            AppSettings.printLineWidth = sizes[0];
            AppSettings.printLineHeight = sizes[1];

            content = AppSettings.defaultTableLabel.getTemplateJson();
            Type type = new TypeToken<List<PriceLabelPrintItem>>() {
            }.getType();
            // The TypeToken keeps the generic element type so Gson builds PriceLabelPrintItem
            // objects rather than maps.
            items = JsonHelper.getGson().fromJson(content, type);
            for (PriceLabelPrintItem item : items) {
                // Items without a key keep their template text, as do custom items and keys not
                // handled below.
                if (item.getKey() == null) {
                    continue;
                }
                key = item.getKey();
                switch (key) {
                    case "storeName":
                        buff = "";
                        if (RamState.user != null) {
                            buff = RamState.user.getCompany();
                        }
                        // The store name overrides the template text only when a user is present
                        // and the company is non-empty; otherwise the template's own text stays.
                        if (!TextUtils.isEmpty(buff)) {
                            item.setText(buff);
                        }
                        break;
                    //商品名称
                    case "productName":
                        item.setText(sdkProduct.getName());
                        break;
                    //单位
                    case "unit":
                        item.setText(product.getBaseUnitName());
                        break;
                    //规格
                    case "specifications":
                        item.setText(SellingManager.getProductAttrText(sdkProduct));
                        break;
                    //条码
                    case "barcode":
                        // The barcode is wrapped in fixed marker strings before it is stored as
                        // text.
                        item.setText("BR###" + sdkProduct.getBarcode() + "###");
                        break;
                    //售价
                    case "sellPrice":
                        item.setText(NumberUtils.scaleTwo(sdkProduct.getSellPrice()).toString());
                        break;
                    //会员价
                    case "customerPrice":
                        item.setText(NumberUtils.scaleTwo(sdkProduct.getCustomerPrice()).toString());
                        break;
                    case "attr1":
                        item.setText(sdkProduct.getAttribute1());
                        break;
                    case "attr2":
                        item.setText(sdkProduct.getAttribute2());
                        break;
                    case "attr3":
                        item.setText(sdkProduct.getAttribute3());
                        break;
                    case "artNo":
                        item.setText(sdkProduct.getAttribute4());
                        break;
                    //打印日期
                    case "printeDate":
                        content = DateUtil.getCurrentDate();
                        item.setText(content);
                        break;
                    //保质期
                    case "shelfLife":
                        item.setText(sdkProduct.getShelfLife() + "");
                        break;
                    //生产日期
                    case "productionDate":
                        item.setText(sdkProduct.getProductionDate());
                        break;
                    //描述
                    case "description":
                        item.setText(sdkProduct.getDescription());
                        break;
                    //品牌
                    case "productBrand":
                        String brand = "";
                        // With a positive brand uid, the brand is looked up by that uid and the
                        // first match is used; otherwise the lookup uses the product's own uid.
                        // Either way an empty string is stored when nothing is found.
                        if (sdkProduct.getBrandUid() > 0) {
                            List<SdkProductBrand> brands = BrandDao.getInstance().queryByCondition("uid=?", new String[]{sdkProduct.getBrandUid() + ""});
                            if (brands.size() > 0) {
                                brand = brands.get(0).getName();
                            }
                        } else {
                           SdkProductBrand sdkProductBrand = BrandDao.getInstance().findByUid(sdkProduct.getUid());
                           if (sdkProductBrand != null)  {
                               brand = sdkProductBrand.getName();
                           }
                        }
                        item.setText(brand);
                        break;
                    //供应商
                    case "supplier":
                        // Supplier text is empty when the product has no supplier.
                        buff = "";
                        if (sdkProduct.getSdkSupplier() != null) {
                            buff = sdkProduct.getSdkSupplier().getName();
                        }
                        item.setText(buff);
                        break;
                    case "specialPrice":
                        String special = "";
                        Product pmProduct = PromotionFilter.getInstance().findProduct(sdkProduct.getUid());
                        // Special price is empty unless the promotion filter has this product with
                        // a non-null amount.
                        if (pmProduct != null && pmProduct.getAmount() != null) {
                           special = NumberUtils.scaleTwo(pmProduct.getAmount()).toString();
                        }
                        item.setText(special);
                        break;
                    case "custom":
                        break;
                }
            }
        }
        // Always null; the label content is delivered through the filled items instead.
        return null;
    }

    @Override
    public int getLabelGap() {
        // Fixed gap and margin values for this label type, independent of the template.
        return 2;
    }

    @Override
    public int getLabelMargin() {
        return 1;
    }

}
