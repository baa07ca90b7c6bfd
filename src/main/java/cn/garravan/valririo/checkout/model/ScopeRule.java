package cn.garravan.valririo.checkout.model;

import java.util.List;

/**
 * 适用范围: the products, categories, tags and brands a rule includes and excepts. An exception
 * always wins over an inclusion (see BasketItemScopeFilter).
 */
public interface ScopeRule {

    boolean isIncludeAll();

    List<Long> getIncludeProductUids();

    List<Long> getExceptProductUids();

    List<Long> getIncludeCategoryUids();

    List<Long> getExceptCategoryUids();

    List<Long> getIncludeTagUids();

    List<Long> getExceptTagUids();

    List<Long> getIncludeBrandUids();

    List<Long> getExceptBrandUids();
}
