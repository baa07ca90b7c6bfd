/*
 * Holds one commission scheme entry of a sales guider, naming its rule source type and a guider
 * type; SdkSaleGuider keeps a list of these. It has accessors only, with no logic.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkSchemeCommission implements Serializable {

    private static final long serialVersionUID = 5292874713797948602L;
    private String commissionRuleSourceType;
    private String guiderType;

    public String getCommissionRuleSourceType() {
        return commissionRuleSourceType;
    }

    public String getGuiderType() {
        return guiderType;
    }

    public void setCommissionRuleSourceType(String commissionRuleSourceType) {
        this.commissionRuleSourceType = commissionRuleSourceType;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }
}
