/*
 * Serializable record of one appointment held as plain get/set pairs: its number and time window,
 * the customer's contact details, the service object, the money split into total, prepaid and
 * rest, int status and pickup codes, and the payments made against it. No method computes or
 * checks anything, so callers must keep the amounts and times consistent themselves.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.AppointmentPayment;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Appointment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * appointAmount, prepayAount and restAmount are stored independently, and nothing here keeps
     * restAmount equal to appointAmount minus prepayAount. For example, setting 100 and 30 leaves
     * restAmount null until a caller sets 70.
     */
    private BigDecimal appointAmount;
    private String appointmentNo;
    private int beReservedorUid;
    /**
     * Date-times are kept as the strings given, with no format parsed or validated here. Checking
     * that beginDateTime comes before endDateTime is left to the caller.
     */
    private String beginDateTime;
    private String createdDatetime;
    private String customerAddress;
    private String customerName;
    private String customerTel;
    private String endDateTime;
    /**
     * pickupType, serviceObjectSex and status are bare ints whose codes this class does not
     * define, and each reads 0 until set.
     */
    private int pickupType;
    private BigDecimal prepayAount;
    private String remarks;
    private BigDecimal restAmount;
    private String serviceObjectName;
    private int serviceObjectSex;
    private String serviceObjectTypeName;
    private int status;
    /**
     * uid is a long while beReservedorUid is an int, so ids beyond the int range fit only in uid.
     */
    private long uid;
    /**
     * Null until setPayments is called, because the class never creates an empty list.
     */
    private List<AppointmentPayment> payments;

    public Appointment() {
    }

    public BigDecimal getAppointAmount() {
        return appointAmount;
    }

    public void setAppointAmount(BigDecimal appointAmount) {
        this.appointAmount = appointAmount;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public int getBeReservedorUid() {
        return beReservedorUid;
    }

    public void setBeReservedorUid(int beReservedorUid) {
        this.beReservedorUid = beReservedorUid;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public BigDecimal getPrepayAount() {
        return prepayAount;
    }

    public void setPrepayAount(BigDecimal prepayAount) {
        this.prepayAount = prepayAount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getRestAmount() {
        return restAmount;
    }

    public void setRestAmount(BigDecimal restAmount) {
        this.restAmount = restAmount;
    }

    public String getServiceObjectName() {
        return serviceObjectName;
    }

    public void setServiceObjectName(String serviceObjectName) {
        this.serviceObjectName = serviceObjectName;
    }

    public int getServiceObjectSex() {
        return serviceObjectSex;
    }

    public void setServiceObjectSex(int serviceObjectSex) {
        this.serviceObjectSex = serviceObjectSex;
    }

    public String getServiceObjectTypeName() {
        return serviceObjectTypeName;
    }

    public void setServiceObjectTypeName(String serviceObjectTypeName) {
        this.serviceObjectTypeName = serviceObjectTypeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Returns the stored list itself, so adding to it changes this appointment's payments.
     */
    public List<AppointmentPayment> getPayments() {
        return payments;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setPayments(List<AppointmentPayment> payments) {
        this.payments = payments;
    }
}
