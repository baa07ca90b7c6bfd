/*
 * Pairs a rule uid with a rule user id. Both are primitive numbers that default to 0 when not set,
 * never null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class MatchSceneMarketingRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private long ruleUid;
    private int ruleUserId;

    public MatchSceneMarketingRule() {
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public int getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }
}
