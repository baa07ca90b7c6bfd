/*
 * Finds one product and sets its amount from the current user's basket promotions. findProduct
 * loads the discounts for the current time. buildFilter and collectRule turn their basket lines
 * into a PromotionResult of uid lists, and the matching products are searched in the database.
 * Each product found is wrapped with quantity one, and the basket lines set its amount. A line
 * with a serial targets a single product, scope id 0 covers all products, and other lines match by
 * product, category and tag lists. A product leaves the working map once priced, so the first line
 * that reaches it decides its amount.
 */
package app.sale.promotion;

import app.checkout.discount3.ItemLoader;
import app.checkout.promotion.BasketLine;
import app.checkout.promotion.ItemCollectionDiscount;
import app.checkout.promotion.PromotionScope;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductTagMappingDao;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionFilter {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static PromotionFilter INSTANCE = new PromotionFilter();

    private PromotionFilter() {

    }

    public static PromotionFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Searches for at most one product from offset 0 and returns null when none is found. A
     * positive productUid replaces the promotion rules when the filter is built.
     */
    public Product findProduct(long productUid) {
        Integer userId = RamState.userOption.getUserId();
        Date date = new Date();
        List<ItemCollectionDiscount> discountList = ItemLoader.getInstance().loadBasketItems(userId, date, false);
        List<SdkProduct> sdkProducts = queryProducts(discountList, 0, 1, productUid);
        List<Product> products = buildProductList(sdkProducts, discountList);
        return products.size() > 0 ? products.get(0) : null;
    }

    /**
     * A stopped result means some rule covers every product, so the search runs with both uid
     * lists empty. Otherwise the category uids are mapped through the tag-mapping DAO and merged
     * into tagList. If both lists are then empty, no query runs and an empty list is returned.
     */
    private List<SdkProduct> queryProducts(List<ItemCollectionDiscount> discountList, int offset, int size, long productUid) {
        PromotionResult result = buildFilter(discountList, productUid);
        List<SdkProduct> sdkProducts;
        if (result.isStopped())
            return ProductDao.getInstance().searchProducts(offset, size, new ArrayList<Long>(), new ArrayList<Long>());
        List<Long> tagList = result.getTagUids();
        List<Long> productList = result.getProductUids();
        List<Long> categoryList = result.getCategoryUids();
        categoryList = ProductTagMappingDao.getInstance().queryProductUidsByTagUids(categoryList);
        tagList.addAll(categoryList);
        if (tagList.isEmpty() && productList.isEmpty()) {
            sdkProducts = new ArrayList<>();
        } else {
            sdkProducts = ProductDao.getInstance().searchProducts(offset, size, tagList, productList);
        }
        return sdkProducts;
    }

    /**
     * Each product starts with quantity ONE and is indexed by uid. Tags for all of them are loaded
     * in one query. Lines are applied in discount order, and the method returns early once every
     * product has been priced and removed from productMap.
     */
    private List<Product> buildProductList(List<SdkProduct> sdkProductList, List<ItemCollectionDiscount> discounts) {
        List<Product> productList = new ArrayList<>();
        Map<Long, Product> productMap = new HashMap<>();
        for (SdkProduct sdkProduct : sdkProductList) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            productList.add(product);
            productMap.put(sdkProduct.getUid(), product);
        }
        Map<Long, List<Long>> tagMap = loadProductTags(productMap);
        for (ItemCollectionDiscount discount : discounts) {
            for (BasketLine basketLine : discount.getItems()) {
                applyPromotionItem(basketLine, productMap, tagMap);
                if (productMap.isEmpty())
                    return productList;
            }
        }
        return productList;
    }

    /**
     * With productUid above 0, only that uid goes into tagUids and the discounts are ignored.
     * Otherwise lines are collected in order until one marks the filter stopped, and then both
     * loops break.
     */
    private PromotionResult buildFilter(List<ItemCollectionDiscount> discounts, long productUid) {
        PromotionResult filter = new PromotionResult();
        if (productUid > 0) {
            filter.getTagUids().add(productUid);
        } else {
            for (ItemCollectionDiscount discount : discounts) {
                List<BasketLine> items = discount.getItems();
                for (BasketLine line : items) {
                    collectRule(line, filter);
                    if (filter.isStopped())
                        break;
                }
                if (filter.isStopped())
                    break;
            }
        }
        return filter;
    }

    /**
     * Groups the mappings into lists of tag uids keyed by product uid. Products without mappings
     * get no entry, which hasMatchingTag treats as no match.
     */
    private Map<Long, List<Long>> loadProductTags(Map<Long, Product> targetMap) {
        Map<Long, List<Long>> tagMap = new HashMap<>();
        List<SdkProductTagMapping> mappings = ProductTagMappingDao.getInstance()
                .queryMappingsByProductUids(new ArrayList<>(
                        targetMap.keySet()));
        for (SdkProductTagMapping mapping : mappings) {
            long productUid = mapping.getProductUid();
            long tagUid = mapping.getProductTagUid();
            List<Long> tagList = tagMap.get(productUid);
            if (tagList == null) {
                tagList = new ArrayList<>();
                tagMap.put(productUid, tagList);
            }
            tagList.add(tagUid);
        }
        return tagMap;
    }

    /**
     * A serial above 0 prices just that product and removes it; a null from remove is ignored by
     * applyAmount. Scope id 0 prices every remaining product. Other lines reach applyTagRules only
     * when they have targets.
     */
    private void applyPromotionItem(BasketLine basketLine, Map<Long, Product> productMap, Map<Long, List<Long>> tagMap) {
        long productUid = basketLine.getSerial();
        PromotionScope attrs = basketLine.getAttributes();
        if (productUid > 0) {
            Product product = productMap.remove(productUid);
            applyAmount(basketLine, product);
        } else if (attrs.getScopeId() == 0) {
            for (Long id : productMap.keySet()) {
                Product product = productMap.remove(id);
                applyAmount(basketLine, product);
            }
        } else if (!attrs.getTargets().isEmpty()) {
            applyTagRules(basketLine, productMap, tagMap, attrs);
        }
    }

    /**
     * Products named in the line's product, category or tag lists are skipped and stay in the map.
     * Any other product is priced and removed when the scope is unrestricted or when it appears in
     * the excluded product, category or tag lists. Anything else stays for later lines.
     */
    private void applyTagRules(BasketLine basketLine, Map<Long, Product> productMap, Map<Long, List<Long>> tagMap, PromotionScope attrs) {
        boolean unrestricted = attrs.isUnrestricted();
        List<Long> exProductList = attrs.getExcludedProductIds();
        List<Long> productList = attrs.getProductIds();
        List<Long> exCategoryList = attrs.getExcludedCategoryIds();
        List<Long> categoryList = attrs.getCategoryIds();
        List<Long> exTagList = attrs.getExcludedTagIds();
        List<Long> tagList = attrs.getTagIds();
        for (Long id : productMap.keySet()) {
            Product product = productMap.get(id);
            SdkProduct sdkProduct = product.getSdkProduct();
            long productUid = sdkProduct.getUid();
            long categoryUid = sdkProduct.getCategoryUid();
            if ((productList.contains(productUid))
                    || categoryList.contains(categoryUid)
                    || hasMatchingTag(productUid, tagList, tagMap)
            ) {
                continue;
            }
            if (unrestricted) {
                applyAmount(basketLine, product);
                productMap.remove(id);
            } else if (exProductList.contains(productUid)) {
                applyAmount(basketLine, product);
                productMap.remove(id);
            } else if (exCategoryList.contains(categoryUid)) {
                applyAmount(basketLine, product);
                productMap.remove(id);
            } else if (hasMatchingTag(productUid, exTagList, tagMap)) {
                applyAmount(basketLine, product);
                productMap.remove(id);
            }
        }
    }

    /**
     * True when any of the product's loaded tags is in matchTags. An empty matchTags, or a product
     * with no tags, gives false.
     */
    private boolean hasMatchingTag(long productUid, List<Long> matchTags, Map<Long, List<Long>> tagMap) {
        List<Long> tagList = tagMap.get(productUid);
        if (tagList != null && !tagList.isEmpty()) {
            for (Long value : tagList) {
                if (matchTags.contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a count of null or 1, the amount is the sell price times the line amount divided by
     * 100, rounded half up to 6 places. For example, price 20.00 and amount 85 give 17.000000. Any
     * other count takes the line's cost as the amount.
     */
    private void applyAmount(BasketLine basketLine, Product product) {
        if (product == null) return;
        Integer quantity = basketLine.getCount();
        if (quantity == null || quantity == 1) {
            product.setAmount(product.getSdkProduct().getSellPrice()
                    .multiply(basketLine.getAmount())
                    .divide(NumberUtils.ONE_HUNDRED, 6, BigDecimal.ROUND_HALF_UP));
        } else {
            product.setAmount(basketLine.getCost());
        }
    }

    /**
     * A serial above 0 adds that uid to tagUids once. Scope id 0 stops the filter. Lines with
     * targets contribute their lists through collectAll; any other line adds nothing.
     */
    private void collectRule(BasketLine basketLine, PromotionResult filter) {
        long productUid = basketLine.getSerial();
        PromotionScope attrs = basketLine.getAttributes();
        if (productUid > 0) {
            List<Long> productList = filter.getTagUids();
            if (!productList.contains(productUid)) {
                productList.add(productUid);
            }
        } else if (attrs.getScopeId() == 0) {
            filter.setStopped(true);
        } else if (!attrs.getTargets().isEmpty()) {
            collectAll(attrs, filter);
        }
    }

    /**
     * The stop flag is set first, but the three collectors still run, so an unrestricted line's
     * ids are gathered too.
     */
    private void collectAll(PromotionScope attrs, PromotionResult filter) {
        applyStopFlag(attrs, filter);
        collectTags(attrs, filter);
        collectProducts(attrs, filter);
        collectCategories(attrs, filter);
    }

    private void applyStopFlag(PromotionScope attrs, PromotionResult filter) {
        if (attrs.isUnrestricted()) filter.setStopped(true);
    }

    /**
     * Adds excluded product ids to tagUids, skipping any that are also among the line's product
     * ids or already present, so no id is added twice.
     */
    private void collectTags(PromotionScope attrs, PromotionResult filter) {
        List<Long> exProductTagList = attrs.getExcludedProductIds();
        List<Long> productTagList = attrs.getProductIds();
        List<Long> targetProductTagList = filter.getTagUids();
        // 统计在内的
        for (Long id : exProductTagList) {
            if (productTagList.contains(id) || targetProductTagList.contains(id))
                continue;
            targetProductTagList.add(id);
        }
    }

    /**
     * Excluded category ids that are not among the line's category ids go into productUids, once
     * each.
     */
    private void collectProducts(PromotionScope attrs, PromotionResult filter) {
        List<Long> exProductList = attrs.getExcludedCategoryIds();
        List<Long> productList = attrs.getCategoryIds();
        List<Long> targetProductList = filter.getProductUids();
        for (Long id : exProductList) {
            if (productList.contains(id) || targetProductList.contains(id))
                continue;
            targetProductList.add(id);
        }
    }

    /**
     * Excluded tag ids that are not among the line's tag ids go into categoryUids, once each.
     * queryProducts later maps these through the tag-mapping DAO.
     */
    private void collectCategories(PromotionScope attrs, PromotionResult filter) {
        List<Long> exCategoryList = attrs.getExcludedTagIds();
        List<Long> categoryList = attrs.getTagIds();
        List<Long> targetCategoryList = filter.getCategoryUids();
        for (Long id : exCategoryList) {
            if (categoryList.contains(id) || targetCategoryList.contains(id))
                continue;
            targetCategoryList.add(id);
        }
    }
}
