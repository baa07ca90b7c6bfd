/*
 * Builds, loads and saves the print templates and paper settings for sale documents (template type
 * 0) and purchase documents. Local data comes from the template and template-info tables through
 * the two DAOs; when those tables hold nothing, defaults are parsed from named files read through
 * AssetReader. The save methods do not write the local tables; they merge the fields over
 * ApiUrls.CachedValues, sign them and queue a request. buildTemplate splits table rows into
 * header, body and footer lists and pins the total-quantity column to a fixed body position, and
 * localizeTemplateItems can then overwrite body attributes with Chinese display names.
 */
package app.common.util;

import app.data.dao.SyncRetailTemplateInfoDao;
import app.data.dao.WholesaleTemplateDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.AssetReader;
import app.util.CryptoUtil;
import app.json.JsonHelper;

import cn.garravan.valririo.sync.entity.SyncRetailTemplate;
import cn.garravan.valririo.sync.entity.SyncRetailTemplateInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.WholesalePrintPaperPage;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印模板管理类
 */
@SuppressWarnings("ConstantConditions")
public final class WholesalePrintManager {

    /**
     * Sole instance; the private constructor stops other code from creating more, and the class
     * keeps no fields, so each call works only from its arguments, the tables and the defaults.
     */
    public static final WholesalePrintManager instance = new WholesalePrintManager();

    private WholesalePrintManager() {
    }

    /**
     * 默认打印模板
     */
    public final WholesalePrintTemplate getTemplate(final int templateType) {
        String templateJson;
        // Type 0 reads the sale default, and every other value, not only 1, reads the purchase
        // default.
        if (templateType == 0) {
            templateJson = AssetReader.readString(ManagerApp.getInstance(), "sale_default_template");
        } else {
            templateJson = AssetReader.readString(ManagerApp.getInstance(), "purchase_default_template");
        }
        final WholesalePrintTemplate template = JsonHelper.getInstance().fromJson(
                templateJson, WholesalePrintTemplate.class);
        return template;
    }

    /**
     * 纸张配置
     */
    public final WholesalePrintPaperSetting getPaperSetting() {
        // Parses the printSetting default again on every call; nothing is cached.
        final String json = AssetReader.readString(ManagerApp.getInstance(), "printSetting");
        return JsonHelper.getInstance().fromJson(json, WholesalePrintPaperSetting.class);
    }

    /**
     * 纸张设置
     */
    public final void savePaperSetting(final WholesalePrintPaperSetting paperSetting,
                                       final String requestTag) {
        // Only the paper style and the page are sent; the settings in the local type-99 row are
        // left as they are.
        final String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/retail/template/paper/save");
        // Copies the cached common values first, so the puts below change the copy and leave
        // ApiUrls.CachedValues as it was; a key that is also in the cache is overwritten by the
        // setting.
        final Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("paperStyle", paperSetting.getPaperStyle());
        params.put("page", paperSetting.getPage());

        // The signature covers the JSON of the whole map, cached values included, keyed with the
        // account password, so every parameter must be put before this line, and RamState.account
        // must be set.
        final String sign = CryptoUtil.sign(JsonHelper.getInstance().toJson(params), RamState.account.getPassword());
        final Request request = new ApiRequest<>(url, params, null, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        // Sending is asynchronous: the method returns as soon as the request is queued, and no
        // result or error comes back through it.
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 获取纸张设置
     */
    public final WholesalePrintPaperSetting loadPaperSetting() {
        // Paper settings are stored as the template-info row with templateType 99, whose name
        // column holds the page setting as JSON rather than a display name.
        final ArrayList<SyncRetailTemplateInfo> templateInfos = SyncRetailTemplateInfoDao.getInstance()
                .queryList("templateType=?", new String[]{String.valueOf(99)});
        // With several matching rows only the first is used; with none, the asset default is
        // returned.
        if (templateInfos.size() > 0) {
            final SyncRetailTemplateInfo templateInfo = templateInfos.get(0);
            final WholesalePrintPaperPage pageSetting = JsonHelper.getInstance().fromJson(
                    templateInfo.getName(), WholesalePrintPaperPage.class);
            return new WholesalePrintPaperSetting(pageSetting, templateInfo.getPaperStyle());
        } else {
            return getPaperSetting();
        }
    }

    /**
     * 保存打印模板
     */
    public final void saveTemplate(WholesalePrintTemplate template, String requestTag) {
        final String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/retail/template/save");
        // Built and signed the same way as savePaperSetting, so all six template fields, the three
        // item lists included, are covered by the signature.
        final Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("name", template.getName());
        params.put("templateType", template.getTemplateType());
        params.put("paperStyle", template.getPaperStyle());
        params.put("headerList", template.getHeaderList());
        params.put("bodyList", template.getBodyList());
        params.put("footerList", template.getFooterList());

        final String sign = CryptoUtil.sign(JsonHelper.getInstance().toJson(params), RamState.account.getPassword());
        final Request request = new ApiRequest<>(url, params, null, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 加载模板设置
     */
    public final WholesalePrintTemplate loadTemplate(final int templateType) {
        // Passes the rows for the type straight to buildTemplate, which handles an empty result.
        ArrayList<SyncRetailTemplate> templates = WholesaleTemplateDao.getInstance()
                .queryList("templateType=?", new String[]{String.valueOf(templateType)});
        return buildTemplate(templateType, templates);
    }

    /**
     * 通过数据库实体类构建打印模板设置
     */
    public final WholesalePrintTemplate buildTemplate(final int templateType, final List<SyncRetailTemplate> templates) {
        // An empty row list means nothing is stored for this type, so the asset default is
        // returned; the list itself must not be null.
        if (templates.size() > 0) {
            // Name and paper style come from the first info row of the same type, separately from
            // the item rows.
            final ArrayList<SyncRetailTemplateInfo> templateInfos = SyncRetailTemplateInfoDao.getInstance()
                    .queryList("templateType=?", new String[]{String.valueOf(templateType)});

            final String name;
            final String paperStyle;
            if (templateInfos.size() > 0) {
                name = templateInfos.get(0).getName();
                paperStyle = templateInfos.get(0).getPaperStyle();
            } else {
                // Used when no info row exists: the system default template name with paper style
                // "1".
                name = "系统默认模板";
                paperStyle = "1";
            }

            // 首部项
            final ArrayList<WholesalePrintTemplateItem> headerList = new ArrayList<>();
            // 主体项
            final ArrayList<WholesalePrintTemplateItem> bodyList = new ArrayList<>();
            // 尾部项
            final ArrayList<WholesalePrintTemplateItem> footerList = new ArrayList<>();

            // Records whether a total-quantity column was seen and which item it was, so it can be
            // moved into place after the loop.
            boolean isShowTotal = false;
            boolean isShowPurchaseTotal = false;
            WholesalePrintTemplateItem totalItem = null;
            WholesalePrintTemplateItem purchaseTotalItem = null;
            for (SyncRetailTemplate template : templates) {
                final Integer tableType = template.getTableType();
                // Rows with a null table type are skipped; 1 goes to the header, 2 to the body, 0
                // to the footer, and any other value is dropped.
                if (tableType == null) {
                    continue;
                } else if (tableType == 1) {
                    // 首部项
                    headerList.add(new WholesalePrintTemplateItem(template.getAttribute(),
                            template.getFlag(), template.getItem(), template.getWidth()));

                } else if (tableType == 2) {
                    // 主体项
                    final WholesalePrintTemplateItem bodyItem = new WholesalePrintTemplateItem(
                            template.getAttribute(), template.getFlag(), template.getItem(), template.getWidth());
                    // 收款码、商户微信码、门店码不加入
                    if ("paymentCode".equals(template.getItem())) {
                    } else if ("merchantWxCode".equals(template.getItem())) {
                    } else if ("storeCode".equals(template.getItem())) {
                    } else if ("totalQuantity".equals(template.getItem())) {
                        // If several rows carry totalQuantity, each is added, but only the last
                        // one is kept for the move below; purchaseTotalQuantity works the same
                        // way.
                        bodyList.add(bodyItem);
                        totalItem = bodyItem;
                        isShowTotal = true;
                    } else if ("purchaseTotalQuantity".equals(template.getItem())) {
                        bodyList.add(bodyItem);
                        purchaseTotalItem = bodyItem;
                        isShowPurchaseTotal = true;
                    } else {
                        bodyList.add(bodyItem);
                    }
                } else if (tableType == 0) {
                    // 尾部项
                    footerList.add(new WholesalePrintTemplateItem(template.getAttribute(),
                            template.getFlag(), template.getItem(), template.getWidth()));
                }
            }

            // 是否含有[合计数量]
            if (templateType == 0) {
                // A sale template always ends up with totalQuantity at body index 2 and any other
                // type with purchaseTotalQuantity at index 1; a missing column is inserted with an
                // empty attribute, flag 1 and zero width, and a present one is moved there.
                if (!isShowTotal) {
                    // Needs at least two body items already, or ArrayList.add throws
                    // IndexOutOfBoundsException; for example, [goodsNo, productName, price]
                    // becomes [goodsNo, productName, totalQuantity, price].
                    bodyList.add(2, new WholesalePrintTemplateItem("", 1, "totalQuantity", BigDecimal.ZERO));
                } else {
                    // The item is removed before the insert, so index 2 is counted after removal:
                    // [totalQuantity, a, b] becomes [a, b] and then [a, b, totalQuantity]. The
                    // list must still hold at least two items after the removal.
                    int position = bodyList.indexOf(totalItem);
                    if (position > -1) {
                        bodyList.remove(position);
                        bodyList.add(2, totalItem);
                    }
                }
            } else {
                if (!isShowPurchaseTotal) {
                    // Needs at least one body item already; for example, [purchaseGoodsNo,
                    // purchasePrice] becomes [purchaseGoodsNo, purchaseTotalQuantity,
                    // purchasePrice].
                    bodyList.add(1, new WholesalePrintTemplateItem("", 1, "purchaseTotalQuantity", BigDecimal.ZERO));
                } else {
                    int position = bodyList.indexOf(purchaseTotalItem);
                    if (position > -1) {
                        bodyList.remove(position);
                        bodyList.add(1, purchaseTotalItem);
                    }
                }
            }

            // Apart from the moved total column, each list keeps the row order returned by the
            // DAO.
            final WholesalePrintTemplate template = new WholesalePrintTemplate(
                    headerList, bodyList, footerList, name, paperStyle, templateType);
            return template;
        } else {
            // No rows at all: the default is parsed from the assets instead, using the same type
            // split as getTemplate.
            return getTemplate(templateType);
        }
    }

    /**
     * 本地化属性名称
     */
    public final void localizeTemplateItems(WholesalePrintTemplate templateSetting) {
        // Only body items are renamed, and only for types 0 and 1; header and footer items, items
        // of any other type and keys with no matching case keep their attribute, and the passed
        // template is changed in place.
        if (templateSetting.getTemplateType() == 0) {
            for (WholesalePrintTemplateItem templateItem : templateSetting.getBodyList()) {
                // A switch on a String throws NullPointerException when an item key is null, so
                // every body item must have one.
                switch (templateItem.getItem()) {
                    case ("goodsNo"):
                        templateItem.setAttribute("货号");
                        break;
                    case ("productName"):
                        templateItem.setAttribute("商品名");
                        break;
                    case ("barcode"):
                        templateItem.setAttribute("条码");
                        break;
                    case ("price"):
                        templateItem.setAttribute("单价");
                        break;
                    case ("quantity"):
                        templateItem.setAttribute("数量");
                        break;
                    case ("amount"):
                        templateItem.setAttribute("金额");
                        break;
                    case ("conversionRelation"):
                        templateItem.setAttribute("换算关系");
                        break;
                    case ("specification"):
                        templateItem.setAttribute("规格");
                        break;
                    case ("unit"):
                        templateItem.setAttribute("单位");
                        break;
                    case ("brand"):
                        templateItem.setAttribute("品牌");
                        break;
                    case ("remark"):
                        templateItem.setAttribute("备注");
                        break;
                    case ("rowNum"):
                        templateItem.setAttribute("行号");
                        break;
                }
            }
        } else if (templateSetting.getTemplateType() == 1) {
            // Purchase keys carry the purchase prefix, and purchasePrice is labelled as purchase
            // price instead of unit price; brand and remark have no case here.
            for (WholesalePrintTemplateItem templateItem : templateSetting.getBodyList()) {
                switch (templateItem.getItem()) {
                    case ("purchaseGoodsNo"):
                        templateItem.setAttribute("货号");
                        break;
                    case ("purchaseProductName"):
                        templateItem.setAttribute("商品名");
                        break;
                    case ("purchaseBarcode"):
                        templateItem.setAttribute("条码");
                        break;
                    case ("purchasePrice"):
                        templateItem.setAttribute("进价");
                        break;
                    case ("purchaseQuantity"):
                        templateItem.setAttribute("数量");
                        break;
                    case ("purchaseAmount"):
                        templateItem.setAttribute("金额");
                        break;
                    case ("purchaseConversionRelation"):
                        templateItem.setAttribute("换算关系");
                        break;
                    case ("purchaseSpecification"):
                        templateItem.setAttribute("规格");
                        break;
                    case ("purchaseUnit"):
                        templateItem.setAttribute("单位");
                        break;
                    case ("purchaseRowNum"):
                        templateItem.setAttribute("行号");
                        break;
                }
            }
        }
    }

}
