/*
 * Fills a label template from the application settings and from the product held in the product
 * and sdkProduct fields. When a label spec is configured, its width and height are read first. A
 * spec of type 10001 is handled as one JSON string that passes through a chain of replacements and
 * is returned followed by a "finish" entry. Any other type is parsed into PriceLabelPrintItem
 * entries whose texts are set by key and read back through getPriceLabelItems. The gap, black-line
 * and reverse-print settings come straight from AppSettings.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.hardware.printer.BasePrinter;
import app.checkout.sale.SellingManager;
import app.sale.promotion.PromotionFilter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import app.util.ProductFactory;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.TemplateSizeCalculator;
import app.util.NumberUtils;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkProduct;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 标签打印
 */
public class LabelPrinter extends LabelPrintTemplate {
    /**
     * Supplies the base unit name for the unit, sellPrice and customerPrice keys, so it must be
     * non-null when a template contains any of those keys.
     */
    private Product product;
    /**
     * Every item key except storeName, printeDate and unit reads this field, so it must be
     * non-null for templates that use those other keys.
     */
    private SdkProduct sdkProduct;

    /**
     * Set only by fillLabelItems, so it stays null until a spec whose type is not 10001 has been
     * printed.
     */
    private List<PriceLabelPrintItem> priceLabelItems;

    public LabelPrinter() {
    }

    @Override
    public boolean getReversePrint() {
        return AppSettings.labelReversePrint;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // 标签
        if (AppSettings.labelSpec != null) {
            // 标签的宽和高
            int[] labelSizes = TemplateSizeCalculator.getLabelSize(AppSettings.labelSpec);
            // The calculator returns the width at index 0 and the height at index 1.
            labelWidth = labelSizes[0];
            labelHeight = labelSizes[1];
            String labelJson = AppSettings.labelSpec.getTemplateJson();
            // Spec type 10001 takes the JSON-string path: printType is set to 1, and the template
            // text is rewritten by the common, web-order, extra-field, product and sdkProduct
            // replacements, in that order.
            if (AppSettings.labelSpec.getSpecType() == 10001) {
                printType = 1;
                List<String> printStrings = new LinkedList<>();
                labelJson = commonReplace(labelJson);
                labelJson = webOrderClear(labelJson);
                labelJson = replaceExtraFields(labelJson);
                labelJson = productReplace(product, labelJson);
                labelJson = sdkProductReplace(sdkProduct, labelJson);

                printStrings.add(labelJson);

                // The literal "finish" is the second and last entry, after the filled JSON.
                printStrings.add("finish");
                return printStrings;
            }

            // For any other spec type, the items are filled in place and the method returns null.
            // Callers read the result through getPriceLabelItems. When no label spec is set, the
            // method returns null without doing anything.
            fillLabelItems(labelJson);
        }

        return null;
    }

    /**
     * 根据模板配置构建打印内容
     *
     * @param labelJson 标签模板配置
     */
    private void fillLabelItems(String labelJson) {
        // The anonymous TypeToken subclass keeps the generic list type, which Gson needs in order
        // to build PriceLabelPrintItem elements instead of plain maps.
        Type type = new TypeToken<List<PriceLabelPrintItem>>() {
        }.getType();

        priceLabelItems = JsonHelper.getGson().fromJson(labelJson, type);
        for (PriceLabelPrintItem item : priceLabelItems) {
            // Items without a key keep the text from the template, as do items whose key matches
            // no case below.
            if (item.getKey() == null) {
                continue;
            }

            switch (item.getKey()) {
                case "storeName":
                    String shopName = "";
                    // The template text is replaced only when a logged-in user has a non-empty
                    // company name; otherwise the template text stays as it is.
                    if (RamState.user != null) {
                        shopName = RamState.user.getCompany();
                    }
                    if (!TextUtils.isEmpty(shopName)) {
                        item.setText(shopName);
                    }
                    break;
                case "barcode":
                    // The barcode is wrapped in the fixed marker text "BR###" and "###".
                    item.setText("BR###" + sdkProduct.getBarcode() + "###");
                    break;
                case "productBrand":
                    String brandName = "";
                    // A positive brand uid is looked up directly and the first match is used. A
                    // null or non-positive uid falls back to the brand linked to the product uid;
                    // for example, brandUid 0 goes to getBrandByProductUid. If neither lookup
                    // finds a brand, the text is set to empty.
                    if (sdkProduct.getBrandUid() != null && sdkProduct.getBrandUid() > 0) {
                        List<SdkProductBrand> brandList = ProductBrandDao.getInstance().queryBrands("uid=?", new String[]{sdkProduct.getBrandUid() + ""});
                        if (brandList.size() > 0) {
                            brandName = brandList.get(0).getName();
                        }
                    } else {
                        SdkProductBrand productBrand = ProductBrandDao.getInstance().getBrandByProductUid(sdkProduct.getUid());
                        if (productBrand != null) {
                            brandName = productBrand.getName();
                        }
                    }

                    item.setText(brandName);
                    break;
                case "productName":
                    item.setText(sdkProduct.getName());
                    break;
                case "supplier":
                    String supplierName = "";
                    // A product with no supplier gets an empty text.
                    if (sdkProduct.getSdkSupplier() != null) {
                        supplierName = sdkProduct.getSdkSupplier().getName();
                    }
                    item.setText(supplierName);
                    break;
                case "description":
                    item.setText(sdkProduct.getDescription());
                    break;
                case "specifications":
                    item.setText(SellingManager.getSpecifications(sdkProduct));
                    break;
                case "printeDate":
                    item.setText(DateUtil.getDateStr());
                    break;
                case "unit":
                    // The unit comes from product, not from sdkProduct.
                    item.setText(product.getBaseUnitName());
                    break;
                case "sellPrice":
                    // The price is first passed through ProductFactory.getUnitPrice with the base
                    // unit name, then formatted.
                    item.setText(NumberUtils.format(ProductFactory.getUnitPrice(product.getBaseUnitName(),
                            sdkProduct.getSellPrice())).toString());
                    break;
                case "customerPrice":
                    // The customer price is converted and formatted the same way as the sell
                    // price.
                    item.setText(NumberUtils.format(ProductFactory.getUnitPrice(product.getBaseUnitName(),
                            sdkProduct.getCustomerPrice())).toString());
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
                    // The artNo key reads attribute4.
                    item.setText(sdkProduct.getAttribute4());
                    break;
                case "shelfLife":
                    item.setText(sdkProduct.getShelfLife() + "");
                    break;
                case "productionDate":
                    item.setText(sdkProduct.getProductionDate());
                    break;
                case "specialPrice":
                    // The text is cleared first so that, when no promotion product or amount is
                    // found, the label shows an empty text rather than the template's text.
                    item.setText("");
                    // The special price is the product's promotion price, as on product labels.
                    Product pmProduct = PromotionFilter.getInstance().findProduct(sdkProduct.getUid());
                    BigDecimal specialPrice = pmProduct != null ? pmProduct.getAmount() : null;
                    if (specialPrice != null) {
                        item.setText(NumberUtils.format(specialPrice).toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public List<PriceLabelPrintItem> getPriceLabelItems() {
        return priceLabelItems;
    }

    @Override
    public int getLabelGap() {
        return AppSettings.labelGap;
    }

    @Override
    public boolean getLabelBline() {
        return AppSettings.labelBline;
    }

    @Override
    public int getLabelBlineHeight() {
        return AppSettings.labelBlineHeight;
    }

    @Override
    public int getLabelBlineMargin() {
        return AppSettings.labelBlineMargin;
    }

    @Override
    public int getLabelMargin() {
        // The margin is fixed at 1, unlike the other label settings, which come from AppSettings.
        return 1;
    }
}
