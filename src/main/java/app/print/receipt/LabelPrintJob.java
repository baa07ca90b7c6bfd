/*
 * Turns one label product into printer lines by filling the placeholders of the label template
 * held in AppSettings. The constructor copies the template's size into global print settings.
 * toPrintStrings then loads the template text and calls buildPrintLines, which substitutes store,
 * footnote, product, price, attribute and clothing values, splits the result into non-empty lines
 * and closes the block with a "finish" line. clothesFill, getEndDate and getUnitName each supply
 * single values, and when multiPrint is set the block is repeated once for each extra unit of
 * quantity.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.ClothingAttributeDao;
import cn.valririo.www.database.ProductTagMappingDao;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.TemplateSizeCalculator;

import app.log.Logger;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeForClothing;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @describe 标签打印
 */
public class LabelPrintJob extends ReceiptPrinterBase {

    private String storeName;
    private String templateText;
    private LabelPrintProduct labelProduct;

    /**
     * When true, buildPrintLines appends the filled label once per unit of the product quantity
     * instead of only once.
     */
    private boolean multiPrint;

    public LabelPrintJob(LabelPrintProduct labelProduct, boolean multiPrint) {
        this.labelProduct = labelProduct;
        this.uid = labelProduct.getUid();
        this.cnt = labelProduct.getPrintNum();
        // Writes the template's width and height into global AppSettings fields, so any later code
        // reading printLineWidth or printLineHeight sees this label's size; the template is read
        // when the job is constructed, not when it prints.
        int[] twoIntegers = TemplateSizeCalculator.getTemplateSize(AppSettings.labelTemplate);
        AppSettings.printLineWidth = twoIntegers[0];
        AppSettings.printLineHeight = twoIntegers[1];
        this.multiPrint = multiPrint;
    }

    /**
     * 服装打印替换
     */
    private String clothesFill(String str, SdkProduct product) {
        // Each tag placeholder is looked up by product uid and the numeric id of its
        // TagAttributeType; all six lookups run even when the template contains none of these
        // placeholders.
        ProductTagMappingDao productTagMappingDao = ProductTagMappingDao.getInstance();
        str = str.replace("#{年份}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.year.getValue()))
                .replace("#{性别}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.sex.getValue()))
                .replace("#{季节}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.season.getValue()))
                .replace("#{款式}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.style.getValue()))
                .replace("#{系列}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.series.getValue()))
                .replace("#{材质}", productTagMappingDao.getTagValue(product.getUid(), TagAttributeType.texture.getValue()));

        // Only the first clothing-attribute row for the product is used, and any null or empty
        // field in it is printed as blank text.
        List<SdkProductAttributeForClothing> attributeForClothingList = ClothingAttributeDao.getInstance().query("productUid=?", new String[]{product.getUid() + ""});

        if (ListUtils.isNotEmpty(attributeForClothingList)) {
            SdkProductAttributeForClothing attributeForClothing = attributeForClothingList.get(0);
            String material = attributeForClothing.getMaterial();
            str = str.replace("#{面料成分}", TextUtils.isEmpty(material) ? "" : material);
            String originalPlace = attributeForClothing.getOriginalPlace();
            str = str.replace("#{产地}", TextUtils.isEmpty(originalPlace) ? "" : originalPlace);
            String stc = attributeForClothing.getSTC();
            str = str.replace("#{安全技术类别}", TextUtils.isEmpty(stc) ? "" : stc);
            String performStandard = attributeForClothing.getPerformStandard();
            str = str.replace("#{执行标准}", TextUtils.isEmpty(performStandard) ? "" : performStandard);
        } else {
            // With no clothing row, the four clothing placeholders are still cleared so no raw
            // #{...} markers reach the printer.
            str = str.replace("#{面料成分}", "").replace("#{产地}", "")
                    .replace("#{安全技术类别}", "").replace("#{执行标准}", "");
        }

        return str;
    }

    /**
     * 获取保质期截至日
     *
     * @param shelfLife 保质期天数
     * @return 截至日
     */
    private String getEndDate(int shelfLife) {
        // Adds shelfLife days to the current time in milliseconds and formats the resulting date;
        // for example, 3 days adds 3 × 86,400,000 ms.
        return DateUtil.formatDate(System.currentTimeMillis() + shelfLife * 60 * 60 * 24 * 1000L);
    }

    /**
     * 获取单位名称
     *
     * @param sdkProduct 商品
     * @return 单位名称
     */
    private String getUnitName(SdkProduct sdkProduct) {
        // Returns an empty string when the product, its base unit or that unit's sync record is
        // missing, so #{单位} is never filled with null.
        if (sdkProduct != null && sdkProduct.getBaseUnit() != null && sdkProduct.getBaseUnit().getSyncProductUnit() != null) {
            return sdkProduct.getBaseUnit().getSyncProductUnit().getName();
        }

        return "";
    }

    private List<String> buildPrintLines() {
        ArrayList<String> result = new ArrayList<>();
        // The store name and the footnote are resolved only when the template contains their
        // placeholders.
        boolean containStoreName = templateText.contains("#{店名}");
        String storeNameContent = "";
        if (containStoreName) {
            SdkUser user = RamState.user;
            storeNameContent = user == null ? "" : user.getCompany();
            // The logged-in user's company is the default, and a non-empty storeName takes
            // precedence over it.
            if (!TextUtils.isEmpty(storeName)) {
                storeNameContent = storeName;
            }
        }

        boolean containFootNote = templateText.contains("#{尾注}");
        String footNoteContent = "";
        if (containFootNote) {
            // Starts from the localized receipt message and switches to the user option's label
            // message only when that message is neither null nor empty.
            footNoteContent = getResourceString(R.string.table_receipt_msg);

            SyncUserOption syncUserOption = RamState.userOption;
            if (syncUserOption != null) {
                String labelMessage = syncUserOption.getLabelMessage();
                Logger.printChunked("XXXXX lableStr = " + labelMessage);
                if (labelMessage != null && !labelMessage.equals("")) {
                    footNoteContent = labelMessage;
                }
            }
        }

        if (labelProduct != null) {
            Product product = labelProduct.getProduct();
            if (product != null) {
                String printTemplate = templateText;
                List<String> productResult = new LinkedList<>();
                BigDecimal qty = product.getQty();
                // A missing quantity counts as one, which keeps the total, the subtotal and the
                // repeat count defined.
                if (qty == null) {
                    qty = BigDecimal.ONE;
                }
                SdkProduct sdkProduct = product.getSdkProduct();
                // Every placeholder is handled by plain String.replace, so each occurrence in the
                // template is substituted and unknown placeholders stay as written.
                String replacedBasicMarkStoreName = printTemplate.replace("#{店名}", storeNameContent)
                        .replace("#{尾注}", footNoteContent);
                List<SdkProductAttribute> sdkProductAttributes = product.getTags();
                BigDecimal totalAmount = BigDecimal.ZERO;
                StringBuilder composeTags = new StringBuilder();
                if (ListUtils.isNotEmpty(sdkProductAttributes)) {
                    int size = sdkProductAttributes.size();
                    // Tag names are joined with commas and no trailing comma; for example, tags A
                    // and B give "A,B" for #{口味}.
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute sdkProductAttribute = sdkProductAttributes.get(i);
                        BigDecimal tagPrice = NumberUtils.parseDecimal(sdkProductAttribute.getOriginalAttributeValue());
                        if (tagPrice.compareTo(BigDecimal.ZERO) != 0) {
                            totalAmount = totalAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(qty));
                        }
                        composeTags.append(sdkProductAttribute.getAttributeName());
                        if (i != size - 1) {
                            composeTags.append(",");
                        }
                    }
                }

                // #{保质期} prints the raw day count, while #{新保质期} below becomes an expiry date only
                // for a positive shelf life and is blank otherwise.
                replacedBasicMarkStoreName = replacedBasicMarkStoreName.replace("#{口味}", composeTags.toString())
                        .replace("#{保质期}", sdkProduct.getShelfLife() + "");

                //如果保质期大于0，添加新保质期内容
                if (sdkProduct.getShelfLife() > 0) {
                    replacedBasicMarkStoreName = replacedBasicMarkStoreName.replace("#{新保质期}", getEndDate(sdkProduct.getShelfLife()));
                } else {
                    replacedBasicMarkStoreName = replacedBasicMarkStoreName.replace("#{新保质期}", "");
                }

                // Price fields get the currency symbol as a prefix. #{总价} is quantity times sell
                // price, so quantity 2 at price 5 prints the symbol followed by the formatted 10.
                // #{小计} is the product amount passed with the quantity to
                // NumberUtils.divideScaled.
                replacedBasicMarkStoreName = replacedBasicMarkStoreName.replace("#{当前日期}", DateUtil.getCurrentDate())
                        .replace("#{商品名称}", sdkProduct.getName() == null ? "" : sdkProduct.getName())
                        .replace("#{数量}", NumberUtils.formatDefault(qty))
                        .replace("#{总价}", AppConstants.currencySymbol + NumberUtils.formatAmount(qty.multiply(sdkProduct.getSellPrice())))
                        .replace("#{价格}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()))
                        .replace("#{单价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()))
                        .replace("#{小计}", AppConstants.currencySymbol + NumberUtils.formatAmount(NumberUtils.divideScaled(product.getAmount(), qty)))
                        .replace("#{批发价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice2()))
                        .replace("#{会员价}", AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getCustomerPrice()))
                        .replace("#{折后价}", AppConstants.currencySymbol + NumberUtils.formatAmount(product.getPriceAfterDiscount()))
                        .replace("#{折扣}", NumberUtils.formatPrice(product.getPromotionDiscount()))
                        .replace("#{货号}", sdkProduct.getAttribute4() == null ? "" : sdkProduct.getAttribute4())
                        .replace("#{spu}", sdkProduct.getAttribute5() == null ? "" : sdkProduct.getAttribute5());

                String color = sdkProduct.getAttribute1();
                String size = sdkProduct.getAttribute2();
                String colorResult;
                String sizeResult;
                // A colour or size of "y" or "n", in either case, prints blank; for example,
                // attribute1 "Y" leaves #{颜色} empty while #{自定义1} below still shows "Y".
                if (color == null || color.equalsIgnoreCase("y") || color.equalsIgnoreCase("n")) {
                    colorResult = "";
                } else {
                    colorResult = color;
                }

                if (size == null || size.equalsIgnoreCase("y") || size.equalsIgnoreCase("n")) {
                    sizeResult = "";
                } else {
                    sizeResult = size;
                }

                // #{条码} gets the bare barcode, whereas #{商品条码} and #{条形码} wrap it in BR### and ###
                // markers.
                replacedBasicMarkStoreName = replacedBasicMarkStoreName.replace("#{颜色}", colorResult)
                        .replace("#{尺码}", sizeResult)
                        .replace("#{自定义1}", sdkProduct.getAttribute1() == null ? "" : sdkProduct.getAttribute1())
                        .replace("#{自定义2}", sdkProduct.getAttribute2() == null ? "" : sdkProduct.getAttribute2())
                        .replace("#{商品规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6())
                        .replace("#{拼音码}", sdkProduct.getPinyin() == null ? "" : sdkProduct.getPinyin())
                        .replace("#{生产日期}", (sdkProduct.getProductionDate() == null ? "" : sdkProduct.getProductionDate()))
                        .replace("#{单位}", getUnitName(sdkProduct))
                        .replace("#{商品描述}", sdkProduct.getDescription() == null ? "" : sdkProduct.getDescription())
                        .replace("#{条码}", sdkProduct.getBarcode())
                        .replace("#{商品条码}", "BR###" + sdkProduct.getBarcode() + "###")
                        .replace("#{条形码}", "BR###" + sdkProduct.getBarcode() + "###")
                        .replace("#{打印日期}", DateUtil.getCurrentDateTime())
                        .replace("#{供应商}", (sdkProduct.getSdkSupplier() != null && sdkProduct.getSdkSupplier().getName() != null ? sdkProduct.getSdkSupplier().getName() : ""))
                        .replace("#{备注}", product.getRemarks() != null ? product.getRemarks() : "");

                // Clothing fields are filled last, after all the generic placeholders.
                replacedBasicMarkStoreName = clothesFill(replacedBasicMarkStoreName, sdkProduct);

                // The filled text is split on newlines and empty lines are dropped; for example,
                // "A\n\nB" yields the two lines A and B.
                if (replacedBasicMarkStoreName.contains("\n")) {
                    String[] splitLines = replacedBasicMarkStoreName.split("\\n");
                    for (String tempLine : splitLines) {
                        if (!TextUtils.isEmpty(tempLine)) {
                            productResult.add(tempLine);
                        }
                    }
                } else {
                    productResult.add(replacedBasicMarkStoreName);
                }

                // The "finish" line closes this label's block and is also carried into every
                // repeated copy, since it is the last line copied.
                productResult.add("finish");

                result.addAll(productResult);

                // The repeat count is the quantity's integer part minus one. Quantity 3 adds two
                // copies, giving three labels in all, while quantity 1, or 1.9 truncated to 1,
                // adds none.
                if (multiPrint) {
                    //重复打印部分
                    int printTimes = qty.intValue() - 1;
                    // Each pass builds a fresh list from productResult and appends it to result.
                    for (int l = 0; l < printTimes; l++) {
                        List<String> newProductStrings = new LinkedList<>();
                        for (String labelLine : productResult) {
                            newProductStrings.add(labelLine);
                            if (newProductStrings.equals("finish")) {
                                break;
                            }
                        }
                        result.addAll(newProductStrings);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        SdkLabelPrintingTemplate template = AppSettings.labelTemplate;
        // Without a label template in AppSettings the method returns null rather than an empty
        // list. templateText must be set here before buildPrintLines runs, because that method
        // reads it without a check.
        if (template != null) {
            templateText = template.getTemplate();

            List<String> result = new ArrayList<>();
            result.addAll(buildPrintLines());

            return result;
        }

        return null;
    }

    /**
     * Maps each clothing tag kind to the numeric tag type id that clothesFill passes to
     * ProductTagMappingDao.
     */
    public enum TagAttributeType {
        year(10008), sex(10009), season(10005), style(10004), series(10010), texture(10003);

        private int value;

        TagAttributeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

}
