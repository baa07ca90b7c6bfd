/*
 * Models a stock-taking plan from the cloud as a tree: each plan holds its child plans plus lists
 * of participants and scopes, and those records name their plan by uid. Fields are stored and
 * returned as given, and no method copies the lists or Dates. No method links children to parents
 * or checks that the uids of nested records match this plan's uid, so a caller that builds or
 * walks the tree must keep those uids in step itself.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;
import java.util.List;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingplan.
 */
public class SyncStockTakingPlan extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Primitive, so if the parent uid is never set it reads 0 rather than null.
     */
    private long parentPlanUid;
    private String planName;
    private int planType;
    private int status;
    /**
     * Boxed Long, like adjustDataCount below, so both can hold null, which the primitive int and
     * long fields cannot.
     */
    private Long createCashierUid;
    /**
     * The Date fields keep the caller's instances, so changing a returned Date changes this plan's
     * value too.
     */
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Date lastUpdateTime;
    private Long adjustDataCount;
    /**
     * Holds plans of this same type, so plans can nest to any depth. The list reference is kept as
     * given, so changes made through the getter's result change this plan.
     */
    private List<SyncStockTakingPlan> childrenPlans;
    private List<SyncStockTakingPlanParticipant> participants;
    private List<SyncStockTakingPlanScope> scopes;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getParentPlanUid() {
        return parentPlanUid;
    }

    public void setParentPlanUid(long parentPlanUid) {
        this.parentPlanUid = parentPlanUid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getCreateCashierUid() {
        return createCashierUid;
    }

    public void setCreateCashierUid(Long createCashierUid) {
        this.createCashierUid = createCashierUid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Long getAdjustDataCount() {
        return adjustDataCount;
    }

    public void setAdjustDataCount(Long adjustDataCount) {
        this.adjustDataCount = adjustDataCount;
    }

    public List<SyncStockTakingPlan> getChildrenPlans() {
        return childrenPlans;
    }

    public void setChildrenPlans(List<SyncStockTakingPlan> childrenPlans) {
        this.childrenPlans = childrenPlans;
    }

    public List<SyncStockTakingPlanParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<SyncStockTakingPlanParticipant> participants) {
        this.participants = participants;
    }

    public List<SyncStockTakingPlanScope> getScopes() {
        return scopes;
    }

    public void setScopes(List<SyncStockTakingPlanScope> scopes) {
        this.scopes = scopes;
    }
}
