/*
 * Holds one record of counts and results: several int click counters, totals, an upload count, a
 * date-time string, a picture id, a ticket uid and two lists of strings. Every field is
 * independent, so nothing here adds clicks into the totals or checks that totalDetectNum matches
 * the size of detectResult.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;
import java.util.List;

public class AiOperateLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The click counters are ints that start at 0, and the setters replace the value rather than
     * add to it, so counting up means reading the current value and setting it plus one.
     */
    private int addClick;
    /**
     * dateTime is stored as text, and no format is enforced here.
     */
    private String dateTime;
    private int deleteClick;
    /**
     * detectResult and replaceDetail are held by reference exactly as given, with no copy on set
     * or get, and they stay null until set.
     */
    private List<String> detectResult;
    private int noCodeClick;
    private int overlayClick;
    private String pictureId;
    private int redetectClick;
    private int replaceClick;
    private List<String> replaceDetail;
    /**
     * ticketUid is a long and reads 0 when unset.
     */
    private long ticketUid;
    private int totalDetectNum;
    private int totalNum;
    /**
     * The class does not fix a unit for totalTime; it and the other totals take any int, including
     * negatives.
     */
    private int totalTime;
    private int uploadCount;

    public AiOperateLog() {
    }

    public int getAddClick() {
        return addClick;
    }

    public void setAddClick(int addClick) {
        this.addClick = addClick;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getDeleteClick() {
        return deleteClick;
    }

    public void setDeleteClick(int deleteClick) {
        this.deleteClick = deleteClick;
    }

    public List<String> getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(List<String> detectResult) {
        this.detectResult = detectResult;
    }

    public int getNoCodeClick() {
        return noCodeClick;
    }

    public void setNoCodeClick(int noCodeClick) {
        this.noCodeClick = noCodeClick;
    }

    public int getOverlayClick() {
        return overlayClick;
    }

    public void setOverlayClick(int overlayClick) {
        this.overlayClick = overlayClick;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public int getRedetectClick() {
        return redetectClick;
    }

    public void setRedetectClick(int redetectClick) {
        this.redetectClick = redetectClick;
    }

    public int getReplaceClick() {
        return replaceClick;
    }

    public void setReplaceClick(int replaceClick) {
        this.replaceClick = replaceClick;
    }

    public List<String> getReplaceDetail() {
        return replaceDetail;
    }

    public void setReplaceDetail(List<String> replaceDetail) {
        this.replaceDetail = replaceDetail;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public int getTotalDetectNum() {
        return totalDetectNum;
    }

    public void setTotalDetectNum(int totalDetectNum) {
        this.totalDetectNum = totalDetectNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }
}
