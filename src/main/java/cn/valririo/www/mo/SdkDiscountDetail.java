/*
 * Records how one discount rule applied: the rule uid, its type as a string, its rate and amount,
 * a credential amount, and a total for each of the two amounts. Every field has a plain getter and
 * setter, and nothing here relates the fields to one another. Callers must therefore keep the
 * amounts, the rate and the totals consistent themselves.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkDiscountDetail implements Serializable {
    /**
     * A fixed serialization id; keep it unchanged when editing fields so that data serialized
     * under it can still be read.
     */
    private static final long serialVersionUID = 8431239426989165L;
    private long discountRuleUid;       //折扣规则uid
    /**
     * The BigDecimal fields start as null, so check them before calling arithmetic methods on
     * them.
     */
    private BigDecimal discountAmount;               //折扣额
    private BigDecimal discountRate;                 //折扣率
    private String discountType;                   //折扣规则类型
    private BigDecimal credentialAmount;             //折扣凭证金额
    private BigDecimal discountTotalAmount;          //折扣折扣总额
    private BigDecimal credentialTotalAmount;        //折扣凭证总额

    public BigDecimal getCredentialAmount() {
        return credentialAmount;
    }

    public BigDecimal getCredentialTotalAmount() {
        return credentialTotalAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setCredentialAmount(BigDecimal credentialAmount) {
        this.credentialAmount = credentialAmount;
    }

    public void setCredentialTotalAmount(BigDecimal credentialTotalAmount) {
        this.credentialTotalAmount = credentialTotalAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
}
