/*
 * Records one participant attached to a stock-taking plan, pointing to the plan by
 * stockTakingPlanUid and to the participant by participantUid. It also stores a type, a status,
 * and join and update times. Values go in and out unchanged through paired accessors.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Record the data sync downloads from the cloud API and stores in table stocktakingplanparticipant.
 */
public class SyncStockTakingPlanParticipant extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private long stockTakingPlanUid;
    /**
     * The type and the participant uid below are stored independently, and nothing here checks
     * that they agree.
     */
    private int participantType;
    private long participantUid;
    private int status;
    /**
     * Both Dates are kept by reference and stay null until set.
     */
    private Date joinTime;
    private Date lastUpdateTime;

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

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public int getParticipantType() {
        return participantType;
    }

    public void setParticipantType(int participantType) {
        this.participantType = participantType;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(long participantUid) {
        this.participantUid = participantUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Date joinTime) {
        this.joinTime = joinTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
