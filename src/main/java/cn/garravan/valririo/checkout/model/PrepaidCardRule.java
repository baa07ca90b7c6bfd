/*
 * Holds a stored-value card rule and its scope as a serializable bean that implements ScopeRule,
 * so scope filters can read a card rule like any other scope. The getters hand out the fields' own
 * lists and the setters store whatever list they are given. Nothing here checks the lists against
 * each other or against includeAll.
 */
package cn.garravan.valririo.checkout.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 储值卡规则: a stored-value card rule and the goods its balance may pay for. The scope lists are
 * kept as given; with includeAll set every item not excepted is covered.
 */
public class PrepaidCardRule implements ScopeRule, Serializable {

    /**
     * The serialization id is fixed, so serialized instances stay readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private BigDecimal sellPrice;
    /**
     * includeAll starts as true, so a new rule covers every item until it is set false.
     */
    private boolean includeAll = true;
    /**
     * The eight scope lists start out empty rather than null, so a rule whose setters are never
     * called can be iterated without null checks.
     */
    private List<Long> includeProductUids = new ArrayList<>();
    private List<Long> exceptProductUids = new ArrayList<>();
    private List<Long> includeCategoryUids = new ArrayList<>();
    private List<Long> exceptCategoryUids = new ArrayList<>();
    private List<Long> includeTagUids = new ArrayList<>();
    private List<Long> exceptTagUids = new ArrayList<>();
    private List<Long> includeBrandUids = new ArrayList<>();
    private List<Long> exceptBrandUids = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    @Override
    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    @Override
    public List<Long> getIncludeProductUids() {
        // Returns the field's own list: adding to or removing from it changes this rule's scope.
        return includeProductUids;
    }

    public void setIncludeProductUids(List<Long> includeProductUids) {
        // Stores the given list itself, including null, so the caller's later changes to it reach
        // the rule. The same holds for every list setter below.
        this.includeProductUids = includeProductUids;
    }

    @Override
    public List<Long> getExceptProductUids() {
        return exceptProductUids;
    }

    public void setExceptProductUids(List<Long> exceptProductUids) {
        this.exceptProductUids = exceptProductUids;
    }

    @Override
    public List<Long> getIncludeCategoryUids() {
        return includeCategoryUids;
    }

    public void setIncludeCategoryUids(List<Long> includeCategoryUids) {
        this.includeCategoryUids = includeCategoryUids;
    }

    @Override
    public List<Long> getExceptCategoryUids() {
        return exceptCategoryUids;
    }

    public void setExceptCategoryUids(List<Long> exceptCategoryUids) {
        this.exceptCategoryUids = exceptCategoryUids;
    }

    @Override
    public List<Long> getIncludeTagUids() {
        return includeTagUids;
    }

    public void setIncludeTagUids(List<Long> includeTagUids) {
        this.includeTagUids = includeTagUids;
    }

    @Override
    public List<Long> getExceptTagUids() {
        return exceptTagUids;
    }

    public void setExceptTagUids(List<Long> exceptTagUids) {
        this.exceptTagUids = exceptTagUids;
    }

    @Override
    public List<Long> getIncludeBrandUids() {
        return includeBrandUids;
    }

    public void setIncludeBrandUids(List<Long> includeBrandUids) {
        this.includeBrandUids = includeBrandUids;
    }

    @Override
    public List<Long> getExceptBrandUids() {
        return exceptBrandUids;
    }

    public void setExceptBrandUids(List<Long> exceptBrandUids) {
        this.exceptBrandUids = exceptBrandUids;
    }
}
