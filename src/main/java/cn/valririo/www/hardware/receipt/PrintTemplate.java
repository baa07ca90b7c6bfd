/*
 * Fills print templates by replacing "#{...}" placeholders in template text with values from
 * tickets, payments, customers, products, web-order items and app-wide state. It also holds the
 * per-job state that a print queue reads and updates: index, status, retry flag and count, and
 * copies. Concrete templates implement toPrintStrings and chain the protected replace helpers;
 * each helper takes the current text and returns the substituted text. Order matters:
 * ticketReplace ends by blanking the web-order placeholders through webOrderClear, so web-order
 * values must be filled in before it runs. The two address helpers need printUtil and printer
 * assigned first, since they wrap text with printUtil.splitLines and strip printer.lineEndText.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductExtBarcodesDao;
import app.data.dao.RestaurantAreaDao;
import app.data.dao.BrandDao;
import app.sale.promotion.PromotionFilter;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.order.OnlinePayRequests;
import cn.valririo.www.resource.R;
import app.util.DeviceUtil;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.util.StringUtil;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base type for every print job here. Subclasses provide toPrintStrings, and the Cloneable marker
 * lets clone() copy a job through Object.clone.
 */
public abstract class PrintTemplate implements Cloneable {
    /**
     * Possible values of printType. Only subclasses can set printType, because this class has a
     * getter for it but no setter.
     */
    public static final int PRINT_TYPE_TEXT = 0;
    public static final int PRINT_TYPE_IMG = 1;


    /**
     * Sets how many copies are printed; cnt starts at 1.
     */
    public void setCnt(int data) {
        this.cnt = data;
    }

    /**
     * 等待打印<br>
     * 打印中<br>
     * 已打印<br>
     * 正在休息
     */
    public static final int STATUS_WATTING = 0, STATUS_PRINTING = 1, STATUS_PRINTED = 2, STATUS_RESTING = 3;
    public static final int MAX_LENGTH = 1024;

    /**
     * 索引号
     */
    protected long index;

    /**
     * 打印状态
     *
     * 0 等待打印
     * 1 打印中
     * 2 已打印
     * 3 正在休息
     */
    private int status = STATUS_WATTING;

    /**
     * 最大宽度
     */
    protected int maxLineLen = 32;

    /**
     * 工具类
     */
    protected PrintUtil printUtil;

    /**
     * 打印机
     */
    protected BasePrinter printer;

    /**
     * 类型
     */
    protected int printType;

    /**
     * The retry flag and retry count are only stored and read in this class; toString reports
     * retryTime next to the status.
     */
    private boolean retryPrint;
    private int retryTime;
    // 打印张数
    protected int cnt = 1;
    /**
     * Free-form summary text for the job, null until it is set.
     */
    private String printAbstract;
    protected long uid;
    /**
     * Trace flag for the job; it defaults to false and is only stored here.
     */
    protected boolean haveToTrace = false;

    /**
     * Together with the concrete class, the index is the identity that equals compares.
     */
    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only the setter is synchronized, so concurrent writers take turns on the template's monitor
     * while getStatus reads the field directly.
     */
    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    /**
     * In this class the line length only sets the starting capacity of the address builders (twice
     * maxLineLen); the wrapping itself comes from printUtil.splitLines.
     */
    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public boolean isRetryPrint() {
        return retryPrint;
    }

    public void setRetryPrint(boolean retryPrint) {
        this.retryPrint = retryPrint;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Two templates are equal only when they have the exact same runtime class and the same
        // index, so a clone equals its source until one of them gets a new index.
        return obj == null ? false : obj.getClass() == this.getClass() && this.index == ((PrintTemplate) obj).getIndex();
    }

    @Override
    public PrintTemplate clone() {
        // Object.clone makes a shallow copy, so the clone shares the printer, printUtil and
        // printAbstract references with its source; null comes back only if super.clone throws.
        PrintTemplate pt = null;
        try {
            pt = (PrintTemplate) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * Both overloads resolve the string through the ManagerApp singleton's getString; the second
     * also applies the format arguments.
     */
    protected String getResourceString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    protected String getResourceString(int resId, Object... formatArgs) {
        return ManagerApp.getInstance().getString(resId, formatArgs);
    }

    public void setPrinter(BasePrinter printer) {
        this.printer = printer;
    }

    public int getPrintType() {
        return printType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCnt() {
        return cnt;
    }

    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    /**
     * 生成打印内容
     *
     * @param printer 打印机型号
     * @return
     */
    public abstract List<String> toPrintStrings(BasePrinter printer);

    /**
     * Empty hook; it is public and non-final, so a subclass can override it to do work before its
     * strings are built.
     */
    public void prepare() {

    }

    /**
     * Width, height and gap come from the global AppSettings values, so every template reads the
     * same settings unless a subclass overrides these getters.
     */
    public int getLabelWidth() {
        return AppSettings.labelWidth;
    }

    public int getLabelHeight() {
        return AppSettings.labelHeight;
    }

    public int getLabelGap() {
        return AppSettings.labelGap;
    }

    /**
     * Fixed defaults: margin 1, no bottom line, bottom-line height 4 and bottom-line margin 4.
     */
    public int getLabelMargin() {
        return 1;
    }

    public boolean getLabelBline() {
        return false;
    }

    public int getLabelBlineHeight() {
        return 4;
    }

    public int getLabelBlineMargin() {
        return 4;
    }

    public boolean getReversePrint() {
        return AppSettings.reversePrint;
    }

    /**
     * Defaults to the simple class name, which toString also uses.
     */
    public String getName() {
        return this.getClass().getSimpleName();
    }

    public String getPrintAbstract() {
        return printAbstract;
    }

    public void setPrintAbstract(String printAbstract) {
        this.printAbstract = printAbstract;
    }

    /**
     * 最普通的替换
     *
     * @param originContent
     * @return
     */
    protected String commonReplace(String originContent) {
        // RamState.account must be non-null; a missing sdkUser gives an empty store name.
        return originContent.replace("#{店名}", RamState.user == null ? "" : RamState.user.getCompany())
                .replace("#{打印日期无时间}", DateUtil.getCurrentDateStr())
                .replace("#{打印日期}", DateUtil.getCurrentDateTimeStr())
                .replace("#{当前日期}", DateUtil.getCurrentDateStr())
                .replace("#{用户信息}", RamState.account.getAccount());
    }

    /**
     * 交易信息相关替换
     *
     * @param ticket
     * @param remark
     * @param originContent
     * @return
     */
    protected String ticketReplace(Ticket ticket, String remark, String originContent) {
        // The ticket and its SdkTicket must be non-null, because delivery type, serial number,
        // cashier and times are read from them without checks.
        SdkTicket sdkTicket = ticket.getSdkTicket();

        //点送方式
        String deliveryType = "";
        // A positive pickup type wins: 1 gives the self-pickup text, 2 the delivery text, and any
        // other positive value leaves the field empty. Zero or a negative value falls back to the
        // ticket's delivery type object, whose name is used if the object is present.
        int pickupType = ticket.getPickupType();
        if (pickupType > 0) {
            if (pickupType == 1) {
                deliveryType = "自提";
            } else if (pickupType == 2) {
                deliveryType = "配送";
            }
        } else {
            SdkTicketDeliveryType sdkTicketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
            if (sdkTicketDeliveryType != null) {
                deliveryType = sdkTicketDeliveryType.getName();
            }
        }
        String markNo = ticket.getMarkNO();
        // #{单号} is filled from the remark argument, not from the ticket; a null remark gives an
        // empty string.
        originContent = originContent.replace("#{点送方式}", deliveryType).replace("#{单号}", remark == null ? "" : remark);

        //流水号 #{单号}
        String sn = null;
        // The serial number fills both #{单据号} and #{流水号}; a null serial leaves both empty, and a
        // null mark number empties #{牌号}.
        if (ticket.getSdkTicket().getSn() != null) {
            sn = ticket.getSdkTicket().getSn();
        }
        originContent = originContent.replace("#{单据号}", sn != null ? sn : "")
                .replace("#{牌号}", markNo != null ? markNo : "").replace("#{流水号}", sn != null ? sn : "");
        // 支付方式
        if (originContent.contains("#{支付方式}") || originContent.contains("#{付款方式}")) {
            // The payment summary is built only when one of its two placeholders is present, since
            // building it walks every payment and may scan RamState.payMethods.
            String payType = getPayMethodName(ticket);
            originContent = originContent.replace("#{支付方式}", payType).replace("#{付款方式}", payType);
        }
        //收银员
        SdkCashier sdkCashier = sdkTicket.getSdkCashier();
        // With no cashier, the name and job-number placeholders are all emptied.
        originContent = originContent.replace("#{收银员}", sdkCashier != null ? sdkCashier.getName() : "")
                .replace("#{收银员姓名}", sdkCashier != null ? sdkCashier.getName() : "")
                .replace("#{收银员工号}", sdkCashier != null ? sdkCashier.getJobNumber() : "");
        // The sale time defaults to the ticket time. When the ticket has a web order number and
        // that order is found locally, the order's own time is formatted and used for #{下单时间} and
        // #{销售时间}; #{结账时间} and #{时间} keep the ticket time.
        String saleTime = sdkTicket.getDatetime();
        if (!TextUtils.isEmpty(sdkTicket.getWebOrderNo())) {
            ProductOrderAndItems order = OrderDao.getInstance().findByOrderNo(sdkTicket.getWebOrderNo());
            if (order != null) {
                saleTime = DateUtil.formatDateTime(order.getDatetime());
            }
        }

        //下单时间
        originContent = originContent.replace("#{下单时间}", saleTime)
                .replace("#{销售时间}", saleTime)
                .replace("#{结账时间}", sdkTicket.getDatetime())
                .replace("#{时间}", sdkTicket.getDatetime())
                .replace("#{打印时间}", DateUtil.getCurrentDateTimeStr());

        // 按时间预定
        originContent = originContent
                .replace("#{预约时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime())
                .replace("#{到店时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime());

        //人数
        Integer peopleCount = sdkTicket.getPeopleNum();
        // A null, zero or negative people count prints the null_str resource instead of a number.
        if (peopleCount != null && peopleCount > 0) {
            originContent = originContent.replace("#{人数}", "" + peopleCount).replace("#{就餐人数}", "" + peopleCount);
        } else {
            originContent = originContent.replace("#{人数}", getResourceString(R.string.null_str)).replace("#{就餐人数}", getResourceString(R.string.null_str));
        }
        //就餐时长
        originContent = originContent.replace("#{就餐时长}", DateUtil.getMinutesSince(sdkTicket.getDatetime()) + getResourceString(R.string.minute));
        // 清除外卖打印项
        originContent = webOrderClear(originContent);

        // By this point webOrderClear has blanked #{外卖平台}, #{每日序号} and #{订单备注}, and #{预约时间} was
        // filled earlier from the reservation time. Any web-order values therefore have to be
        // substituted before this method runs, or they are lost.
        return originContent;
    }

    /**
     * 获取支付方式的名称
     *
     * @param ticket
     * @return
     */
    private String getPayMethodName(Ticket ticket) {
        // Builds one "name:<currency symbol><amount>" entry per payment, separated by commas, then
        // an optional points-money entry. A null ticket or an empty payment list gives "".
        if (ticket != null) {
            List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
            if (ListUtils.isNotEmpty(payments)) {
                StringBuilder sb = new StringBuilder();
                for (SdkTicketPayment payment : payments) {
                    String payTypeName = payment.getPayMethod();
                    // The four in-store scan methods map to fixed wallet names by a
                    // case-insensitive match on the raw method name; two of them map to the same
                    // resource.
                    if ("alipayInStore".equalsIgnoreCase(payTypeName)) { // 扫码
                        payTypeName = ManagerApp.getInstance().getString(R.string.alipay);
                    } else if ("wxpayInStore".equalsIgnoreCase(payTypeName)) {
                        payTypeName = ManagerApp.getInstance().getString(R.string.wxpay);
                    } else if ("jdpayInStore".equalsIgnoreCase(payTypeName)) {
                        payTypeName = ManagerApp.getInstance().getString(R.string.jdpay);
                    } else if ("posScanJdPay".equalsIgnoreCase(payTypeName)) {
                        payTypeName = ManagerApp.getInstance().getString(R.string.jdpay);
                    } else {
                        // Methods other than the four in-store scan types keep their raw name when
                        // OnlinePayRequests.isLandiErpPayMethod accepts the code. Otherwise they
                        // take the display name of the matching entry in
                        // RamState.payMethods, and code 1 uses the cash resource string.
                        // With no match the raw name stays.
                        Integer code = payment.getPayMethodCode();
                        if (OnlinePayRequests.isLandiErpPayMethod(code)) {
                            payTypeName = payment.getPayMethod();
                        } else {
                            // The loop does not break, so when several entries share the code, the
                            // last match decides the name.
                            for (SdkCustomerPayMethod payMethod : RamState.payMethods) {
                                if (payMethod.getCode().equals(code)) {
                                    if (code.intValue() == 1) {
                                        payTypeName = ManagerApp.getInstance().getString(R.string.pay_type_cash_space);
                                    } else {
                                        payTypeName = payMethod.getDisplayName();
                                    }
                                }
                            }
                        }
                    }
                    // Each payment adds its name, a colon, the currency symbol, the
                    // NumberUtils.formatMoney amount and a comma. For example, payments A of 10
                    // and B of 5 give "A:<symbol><10>,B:<symbol><5>," before trimming.
                    sb.append(payTypeName);
                    sb.append(":");
                    sb.append(AppConstants.currencySymbol);
                    sb.append(NumberUtils.formatMoney(payment.getAmount()));
                    sb.append(",");
                }
                // The points-money entry is added only when the value is non-null and strictly
                // positive.
                BigDecimal pointMoney = ticket.getAppliedMoneyFromCustomerPoint();
                if (pointMoney != null && pointMoney.compareTo(BigDecimal.ZERO) > 0) {
                    sb.append(getResourceString(R.string.point_ex_money_str));
                    sb.append(AppConstants.currencySymbol);
                    // The point money is appended as the BigDecimal's own text, not through
                    // NumberUtils.
                    sb.append(pointMoney);
                    sb.append(",");
                }
                // This branch runs only with at least one payment, and every entry ends in a
                // comma, so removing the last character drops exactly that trailing comma.
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }


    /**
     * 交易相关替换
     *
     * @param ticket
     * @param originContent
     * @return
     */
    protected String afterTicketReplace(Ticket ticket, String originContent) {
        //导购员
        SdkGuider sdkGuider = ticket.getSdkGuider();

        // A guider whose uid is 0 is treated the same as no guider.
        Logger.debug("sdkGuider = " +sdkGuider);
        // With a guider, #{导购员} becomes "name/jobNumber" and #{导购员编号} the job number; without one,
        // they get the null_str and guider_null resources.
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            originContent = originContent.replace("#{导购员}", sdkGuider.getName() + "/" + sdkGuider.getJobNumber()).replace("#{导购员编号}", sdkGuider.getJobNumber());
        } else {
            originContent = originContent.replace("#{导购员编号}", getResourceString(R.string.guider_null)).replace("#{导购员}", getResourceString(R.string.null_str));
        }
        // 订单备注
        String remarks = ticket.getRemark();
        // A non-empty remark is printed after the mark_str prefix; a null or empty remark removes
        // the placeholder.
        if (remarks != null && !remarks.equals("")) {
            originContent = originContent.replace("#{备注}", getResourceString(R.string.mark_str) + remarks).replace("#{备注}\n", getResourceString(R.string.mark_str) + remarks + "\n");
        } else {
            originContent = originContent.replace("#{备注}\n", "").replace("#{备注}", "");
        }

        return originContent;
    }

    /**
     * 替换外卖订单的信息
     *
     * @param ticket
     * @param originContent
     * @return
     */
    protected String ticketWebOrderReplace(Ticket ticket, String originContent) {
        // 派单序号
        originContent = originContent.replace("#{派单序号}", ticket.getDaySeq() == null ? "" : ticket.getDaySeq())
                .replace("#{预约时间}", ticket.getReservationTime() == null ? "" : ticket.getReservationTime())
                .replace("#{外卖平台}", ticket.getOrderSource() != null ? ticket.getOrderSource() : "");
        // ticketReplace clears #{外卖平台} near its end, so this method must run before it for the
        // platform name to appear.
        return originContent;
    }

    /**
     * 仓库及出库方式替换
     *
     * @param ticket
     * @param originContent
     * @return
     */
    protected String warehouseReplace(Ticket ticket, String originContent) {
        // A null warehouse user name prints as empty.
        String warehouseUserName = ticket.getWarehouseUserName();
        String stockFlowTypeName = "";
        originContent = originContent.replace("#{仓库}", warehouseUserName == null ? "" : ticket.getWarehouseUserName());
        // Stock flow type 1 prints the normal billing text, 2 the picking text, and any other
        // value an empty string.
        if (1 == ticket.getStockFlowType()) {
            stockFlowTypeName = ManagerApp.getInstance().getString(R.string.normal_billing);
        } else if (2 == ticket.getStockFlowType()) {
            stockFlowTypeName = ManagerApp.getInstance().getString(R.string.picking_billing);
        }
        return originContent.replace("#{出库方式}", stockFlowTypeName);
    }

    /**
     * 店铺地址替换，地址超出一行时换行打印
     *
     * @param originContent
     * @return
     */
    protected String userAddressReplace(String originContent) {
        // The position found here is the first occurrence of the placeholder; the text before it
        // on the same line is what shares that line with the address.
        String addressPlaceHolder = "#{店址}";
        int addressIndex = originContent.indexOf("#{店址}");
        if (addressIndex > -1) {
            // RamState.user must be non-null whenever the template contains the store address
            // placeholder.
            String userAddress = RamState.user.getAddress();
            if (userAddress != null) {
                // Embedded newlines become spaces so the address wraps as one string, and trimming
                // makes a whitespace-only address count as empty.
                userAddress = userAddress.replace("\n", " ").trim();
                //寻找addressPlaceHolder的位置，在他前面有没有其他内容（其他内容会占用行空间）
                int lineStart = originContent.lastIndexOf("\n", addressIndex) + 1;
                String lineContent = null;
                // lastIndexOf returns -1 when no newline comes before the placeholder, so
                // lineStart is 0 at the start of the text. For a line "Addr:#{店址}", lineContent is
                // "Addr:", so the label is counted in the wrapped width.
                if (lineStart != addressIndex) {
                    lineContent = originContent.substring(lineStart, addressIndex);
                }

                if (!userAddress.equals("")) {
                    StringBuilder addressSb = new StringBuilder(maxLineLen * 2);
                    // The label and the address are normalized together and split into printer
                    // lines by printUtil; the pieces are appended in the order returned.
                    List<String> addressLines = printUtil.splitLines(StringUtil.normalize(lineContent != null ? lineContent + userAddress : userAddress));
                    for (int i = 0; i < addressLines.size(); i++) {
                        String addressLine = addressLines.get(i);
                        // Only the last piece loses printer.lineEndText, so the line is ended by
                        // whatever the template itself has after the placeholder.
                        if (i == addressLines.size() - 1) {
                            addressLine = addressLine.replace(printer.lineEndText, "");
                        }

                        addressSb.append(addressLine);
                    }

                    // The label and the placeholder are replaced together because the label is
                    // already at the start of the first wrapped line; replacing only the
                    // placeholder would print the label twice.
                    originContent = originContent.replace(lineContent != null ? (lineContent + "#{店址}") : addressPlaceHolder, addressSb.toString());
                } else {
                    // An address that is empty after trimming, like a null one, prints the
                    // null_str resource.
                    originContent = originContent.replace("#{店址}", getResourceString(R.string.null_str));
                }
            } else {
                originContent = originContent.replace("#{店址}", getResourceString(R.string.null_str));
            }
        }
        return originContent;
    }

    /**
     * 如果不是外卖订单，将外卖的订单信息清除掉
     *
     * @param originContent
     * @return
     */
    protected String webOrderClear(String originContent) {
        // Blanks the four web-order placeholders. ticketReplace calls this as its last step, so
        // templates filled through it never show raw web-order tokens.
        originContent = originContent.replace("#{每日序号}", "")
                .replace("#{外卖平台}", "").replace("#{预约时间}", "").replace("#{订单备注}", "");
        return originContent;
    }

    /**
     * 获取label打印的单号
     *
     * @param ticket
     * @return
     */
    protected String getLabelTicketNo(Ticket ticket) {
        // The label number is the joined table names when the ticket has tables, otherwise the
        // mark number, otherwise a tail of the serial number.
        String markNo = ticket.getMarkNO();
        String sn = ticket.getSdkTicket().getSn();
        List<SdkRestaurantTable> tables = ticket.getSdkRestaurantTables();
        if (tables != null && tables.size() > 0) {
            // Collections.sort reorders the ticket's own table list in place, using the natural
            // order of SdkRestaurantTable.
            Collections.sort(tables);
            StringBuilder markNoSb = new StringBuilder(32);
            String lastAreaname = "";
            for (int x = 0; x < tables.size(); x++) {
                SdkRestaurantTable sdkRestaurantTable = tables.get(x);
                String areaname = sdkRestaurantTable.getRestaurantAreaName();
                // A missing area name is looked up by the area uid; when the lookup returns
                // nothing, the area prints as empty.
                if (areaname == null || areaname.equals("")) {
                    long areaId = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaId + ""});
                    if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                        areaname = sdkRestaurantAreas.get(0).getName();
                    } else {
                        areaname = "";
                    }
                }
                // The area name is written only when it differs from the previous table's, so
                // sorted tables group by area. For example, tables 1 and 2 in area Hall and table
                // 8 in area Room give "Hall1,2,Room8".
                if (x == 0 || !lastAreaname.equals(areaname)) {
                    markNoSb.append(areaname);
                    lastAreaname = areaname;
                }

                markNoSb.append(sdkRestaurantTable.getName());
                markNoSb.append(",");
            }
            // Removes the trailing comma that the loop leaves after the last table.
            if (markNoSb.length() > 0) {
                markNoSb.deleteCharAt(markNoSb.length() - 1);
            }
            Logger.debug("SBSBSBSBSSB:" + markNoSb);
            markNo = markNoSb.toString();
        } else if (markNo == null || markNo.equals("") || markNo.equals("0")) {
            // With no tables and a null, empty or "0" mark number, the serial and 4 are passed to
            // StringUtil.takeLast. Unlike getTableNos, this method does not check useSnAsTableNo
            // and does not substitute null_str.
            markNo = StringUtil.takeLast(sn, 4);
        }
        return markNo;
    }

    /**
     * 交易相关替换
     *
     * @param ticket
     * @param originContent
     * @return
     */
    protected String ticketPayInfoReplace(Ticket ticket, int pluCount, BigDecimal amount, BigDecimal quantity, String originContent) {
        // amount and quantity come from the caller, not from the ticket, and fill #{总计}, #{原价} and
        // #{总数}; pluCount goes into the buy_count resource for #{总件数}.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        /**
         * 打印应收、总计、找零等
         */
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        BigDecimal surchargeFee = ticket.getSurchargeAmount();
        BigDecimal tip = sdkTicket.getGratuity();

        // Each fee is formatted as it comes from the ticket, before any of them is used in the
        // calculations below.
        originContent = originContent.replace("#{税费}", NumberUtils.formatMoney(taxFee))
                .replace("#{服务费}", NumberUtils.formatMoney(serviceFee))
                .replace("#{附加费}", NumberUtils.formatMoney(surchargeFee))
                .replace("#{小费}", NumberUtils.formatMoney(tip));

        // The goods subtotal is the ticket total minus any non-zero tax and service fee; for
        // example, a total of 110 with tax 5 and service fee 5 prints 100. The surcharge and tip
        // are not subtracted.
        BigDecimal productTotal = ticket.getSdkTicket().getTotalAmount();
        if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {  //减去税费
            productTotal = productTotal.subtract(taxFee);
        }
        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) { // 减去服务费
            productTotal = productTotal.subtract(serviceFee);
        }
        //商品售价合计
        originContent = originContent.replace("#{商品售价合计}", NumberUtils.formatMoney(productTotal));

        // #{应收} and #{尾款} both print the ticket total, and #{已付} always prints a formatted zero.
        String amountString = NumberUtils.formatMoney(amount);
        String pluCountString = NumberUtils.formatQty(quantity);
        BigDecimal money = sdkTicket.getTotalAmount();
        String moneyString = NumberUtils.formatMoney(money);
        String getString = NumberUtils.formatMoney(ticket.getTakeMoney());
        String changeString = NumberUtils.formatMoney(ticket.getChangeMoney());
        String saveString = NumberUtils.formatMoney(ticket.getChangeSave());
        String moneyTax = NumberUtils.formatMoney(ticket.getSdkTicket().getTotalOriginalMoneyWithTax());
        originContent = originContent.replace("#{总计}", amountString).replace("#{原价}", amountString).replace("#{总数}", pluCountString).replace("#{应收}", moneyString).replace("#{实收}", getString)
                .replace("#{找零}", changeString).replace("#{已付}", NumberUtils.formatMoney(BigDecimal.ZERO)).replace("#{尾款}", moneyString).replace("#{存零}", saveString).replace("#{总件数}", getResourceString(R.string.buy_count, pluCount))
                .replace("#{含税总计}", moneyTax).replace("#{整单折扣}", NumberUtils.formatQty(DeviceUtil.convertDiscount(sdkTicket.getDiscount())));
        // The savings amount is computed only when its placeholder is present.
        if (originContent.contains("#{节省金额}")) {
            // 节省金额
            BigDecimal saveMoney = amount.subtract(NumberUtils.roundMoney(money));
            // Savings = caller amount − rounded ticket total, plus the tax when prices exclude
            // tax, plus the service fee. For example, amount 120, total 110, tax 5 with
            // taxIncluded off and service fee 5 give 10 + 5 + 5 = 20.
            if (!AppSettings.taxIncluded && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {  //加上税费
                saveMoney = saveMoney.add(taxFee);
            }
            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) { // 加上服务费
                saveMoney = saveMoney.add(serviceFee);
            }
            originContent = originContent.replace("#{节省金额}", NumberUtils.formatMoney(saveMoney));
        }
        //整单抹零
        originContent = originContent.replace("#{整单抹零}", NumberUtils.formatMoney(sdkTicket.getRounding()));
        return originContent;
    }

    /**
     * 收获款相关替换
     *
     * @param ticket
     * @param originContent
     * @return
     */
    protected String customerPayInfoReplace(Ticket ticket, String originContent) {
        // Customer fields are filled only for a customer with a non-zero uid; otherwise every
        // member placeholder is removed and #{本次积分} becomes "0".
        SdkTicket sdkTicket = ticket.getSdkTicket();
        SdkCustomer customer = sdkTicket.getSdkCustomer();
        if (customer != null && customer.getUid() != 0) {

            /**
             * 打印应收、总计、找零等
             */
            BigDecimal arrear = BigDecimal.ZERO;
            if (ticket.getSdkTicketpayments() != null && !ticket.getSdkTicketpayments().isEmpty()) {
                // Only the first payment is checked, and only when the payment list holds at least
                // one entry. When its code is -600, the money taken is added to the arrears, as
                // the comment below says.
                SdkTicketPayment payment = ticket.getSdkTicketpayments().get(0);
                // 欠款产生时，有实收
                if (payment.getPayMethodCode().intValue() == -600) {
                    // 添加欠款
                    arrear = arrear.add(ticket.getTakeMoney());
                }
            }
            // The customer's stored arrears are added to any arrears from this ticket, with null
            // counted as zero. For example, 30 taken on a first payment coded -600 plus stored
            // arrears of 50 gives 80.
            arrear = arrear.add(customer.getAmountInArrear() == null ? BigDecimal.ZERO : customer.getAmountInArrear());
            originContent = originContent.replace("#{欠款金额}", getResourceString(R.string.amount_arrear) + NumberUtils.formatMoney(arrear));

            // Balance and points start from the customer record and are then adjusted for this
            // ticket before they are printed.
            BigDecimal customerMoney = customer.getMoney();
            BigDecimal customerPoint = customer.getPoint();

            /**
             * 有使用储值支付时
             */
            List<SdkTicketPayment> tps = ticket.getSdkTicketpayments();
            if (tps != null) {
                for (SdkTicketPayment tp : tps) {
                    // Stored-value payments are recognised only by an exact match on this method
                    // name.
                    if ("储值卡".equals(tp.getPayMethod())) {
                        // On a non-reversed ticket, refund 0 or 2 subtracts the card amount and
                        // any other refund value adds it; on a reversed ticket, refund 1 subtracts
                        // and anything else adds. For example, balance 100 with a 30 card payment
                        // on a normal sale prints 70.
                        if (sdkTicket.getReversed() == 0) {  // 非反结账
                            if (sdkTicket.getRefund() == 0 || sdkTicket.getRefund() == 2) {  // 是否为退货
                                customerMoney = customerMoney.subtract(tp.getAmount());
                            } else {
                                customerMoney = customerMoney.add(tp.getAmount());
                            }
                        } else {
                            if (sdkTicket.getRefund() == 1) {  // 退货单的反结账
                                customerMoney = customerMoney.subtract(tp.getAmount());
                            } else {
                                customerMoney = customerMoney.add(tp.getAmount());
                            }
                        }
                    }
                }
            }

            // pointString is set in each of the three branches below before it is used.
            String pointString = null;
            BigDecimal rewardPoint = ticket.getCustomerRewardPoint();
            if (customerPoint != null) {
                // The full point calculation runs for sales (refund 0) or for tickets with no
                // source sale uid; other refunds print "--" for this ticket's points.
                if (sdkTicket.getRefund() == 0 || ticket.getSellTicketUid() == 0) {
                    if (rewardPoint == null) {
                        rewardPoint = BigDecimal.ZERO;
                    }
                    // 是否增加积分
                    boolean isAdd = true;
                    // isAdd starts true, becomes false on a reversed ticket, then flips for refund
                    // 0 or 2. A normal sale therefore ends with false, and a reversed sale with
                    // true.
                    if (sdkTicket.getReversed() != 0) {
                        isAdd = false;
                    }

                    if (sdkTicket.getRefund() == 0 || sdkTicket.getRefund() == 2) {
                        isAdd = !isAdd;
                    }
                    BigDecimal currentCustomerPoint = ticket.getCustomerPoint();
                    if (currentCustomerPoint == null) {
                        currentCustomerPoint = BigDecimal.ZERO;
                    }
                    // Normal sale: points 100, used 20, reward 5 and isAdd false give 100 − 20 + 5
                    // = 85, and #{本次积分} shows 5. Reversed sale: isAdd true gives 100 + 20 − 5 =
                    // 115, and #{本次积分} shows −5.
                    if (isAdd) {
                        customerPoint = customerPoint.add(currentCustomerPoint).subtract(rewardPoint);
                    } else {
                        customerPoint = customerPoint.subtract(currentCustomerPoint).add(rewardPoint);
                    }
                    // 本次积分
                    rewardPoint = rewardPoint == null ? BigDecimal.ZERO : rewardPoint;
                    if (isAdd) {
                        rewardPoint = rewardPoint.negate();
                    }
                    pointString = NumberUtils.formatQty(rewardPoint);
                    originContent = originContent.replace("#{本次积分}", pointString);
                } else {
                    // For a refund linked to a source sale, this ticket's points print "--", and
                    // the balance adds back the points used and removes the reward.
                    pointString = "--";
                    originContent = originContent.replace("#{本次积分}", pointString);
                    customerPoint = customerPoint.add(ticket.getCustomerPoint()).subtract(rewardPoint == null ? BigDecimal.ZERO : rewardPoint);
                }
            } else {
                pointString = "--";
                originContent = originContent.replace("#{本次积分}", pointString);
            }
            // #{余额} and #{预付款余额} show the same adjusted balance, each with its own prefix
            // resource.
            String customerMoneyString = NumberUtils.formatMoney(customerMoney);
            originContent = originContent.replace("#{余额}", getResourceString(R.string.balance_str) + customerMoneyString)
                    .replace("#{预付款余额}", getResourceString(R.string.advance_balance) + customerMoneyString);

            // #{积分} shows the adjusted points for sales, or for tickets with no source sale when
            // points are known; otherwise the placeholder and its line break are removed.
            if (sdkTicket.getRefund() == 0 || (ticket.getSellTicketUid() == 0 && customerPoint != null)) {
                pointString = NumberUtils.formatQty(customerPoint);
                originContent = originContent.replace("#{积分}", getResourceString(R.string.point_str) + pointString);
            } else {
                originContent = originContent.replace("#{积分}\n", "").replace("#{积分}", "");
            }

            BigDecimal creditAmount = sdkTicket.getCreditAmount();  // 本次欠款
            // Reversed tickets and refund-1 tickets print "-" after the prefix instead of this
            // ticket's credit amount.
            if (sdkTicket.getReversed() == 1 || sdkTicket.getRefund() == 1) {
                originContent = originContent.replace("#{本单欠款}", getResourceString(R.string.credit_amount) + "-");
            } else {
                originContent = originContent.replace("#{本单欠款}", getResourceString(R.string.credit_amount) + NumberUtils.formatMoney(creditAmount));
            }
            // 本次消耗积分
            originContent = originContent.replace("#{消耗积分}", NumberUtils.formatQty(ticket.getCustomerPoint()));
        }else {
            //清除掉会员打印项
            originContent = originContent.replace("#{余额}\n", "").replace("#{余额}", "")
                    .replace("#{积分}\n", "").replace("#{积分}", "")
                    .replace("#{本次积分}", "0")
                    .replace("#{欠款金额}\n", "").replace("#{欠款金额}", "")
                    .replace("#{预付款余额}\n", "").replace("#{预付款余额}", "")
                    .replace("#{本单欠款}\n", "").replace("#{本单欠款}", "")
                    .replace("#{消耗积分}", "");
        }
        return originContent;
    }


    /**
     * 客户信息相关替换
     *
     * @param customer
     * @param originContent
     * @return
     */
    protected String customerReplace(SdkCustomer customer, String originContent) {
        // Same as the three-argument form with no label prefixes.
        return customerReplace(customer, originContent, false);
    }

    /**
     * 客户信息相关替换
     *
     * @param customer
     * @param originContent
     * @param haveHint      是否需要有提示
     * @return
     */
    protected String customerReplace(SdkCustomer customer, String originContent, boolean haveHint) {
        // A customer with uid 0 is handled like no customer, and the else branch removes the
        // member placeholders.
        if (customer != null && customer.getUid() != 0) {
            // With haveHint set, each value is preceded by its label resource; without it, the
            // bare value is printed.
            originContent = originContent.replace("#{会员姓名}", (haveHint ? getResourceString(R.string.customer_str) : "") + customer.getName())
                    .replace("#{客户姓名}", (haveHint ? getResourceString(R.string.the_customer) : "") + customer.getName())
                    .replace("#{会员号}", (haveHint ? getResourceString(R.string.customer_num_str) : "") + customer.getNumber());
            // 会员等级
            String cc = "";
            // A customer with no category gets an empty membership level.
            if (customer.getSdkCustomerCategory() != null) {
                cc = customer.getSdkCustomerCategory().getName();
            }
            originContent = originContent.replace("#{会员等级}", (haveHint ? getResourceString(R.string.customer_category_str) : "") + cc);
            String tel = customer.getTel();
            if (tel != null) {
                // A null phone leaves all three phone placeholders in the text. The mask replaces
                // the middle four digits of every 11-digit run, so "12300001111" becomes
                // "123****1111".
                originContent = originContent.replace("#{会员电话}", (haveHint ? getResourceString(R.string.tel_str) : "") + tel)
                        .replace("#{电话}", (haveHint ? getResourceString(R.string.tel_str) : "") + tel)
                        .replace("#{模糊手机号}", (haveHint ? getResourceString(R.string.tel_str) : "") + tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") );
            }
            /**
             * 复杂的会员地址替换，需要判断会员地址的长度是否能在打印的一行内全部打印完，如果打印不完，需要换行打印
             */
            String addressPlaceHolder = "#{地址}";
            // Uses the same wrapping as userAddressReplace, except that the text is not passed
            // through StringUtil.normalize before splitting.
            int addressIndex = originContent.indexOf(addressPlaceHolder);
            if (addressIndex > -1) {
                String customerAddress = customer.getAddress();
                if (customerAddress != null) {
                    customerAddress = customerAddress.replace("\n", " ").trim();
                    //寻找addressPlaceHolder的位置，在他前面有没有其他内容（其他内容会占用行空间）
                    int lineStart = originContent.lastIndexOf("\n", addressIndex) + 1;
                    String lineContent = null;
                    // Text before the placeholder on its line is kept as lineContent so it is
                    // counted in the wrapped width; a placeholder at the start of a line leaves
                    // lineContent null.
                    if (lineStart != addressIndex) {
                        lineContent = originContent.substring(lineStart, addressIndex);
                    }

                    if (!customerAddress.equals("")) {
                        StringBuilder addressSb = new StringBuilder(maxLineLen * 2);
                        List<String> addressLines = printUtil.splitLines(lineContent != null ? lineContent + customerAddress : customerAddress);
                        for (int i = 0; i < addressLines.size(); i++) {
                            String addressLine = addressLines.get(i);
                            // Only the final wrapped piece has printer.lineEndText removed,
                            // leaving the template's own text after the placeholder to end that
                            // line.
                            if (i == addressLines.size() - 1) {
                                addressLine = addressLine.replace(printer.lineEndText, "");
                            }

                            addressSb.append(addressLine);
                        }

                        customerAddress = addressSb.toString();
                        //如果addressPlaceHolder前面存在其他模板变量，需要除去该模板变量占用的固定打印字符
                        originContent = originContent.replace(lineContent != null ? (lineContent + addressPlaceHolder) : addressPlaceHolder, customerAddress);
                    } else {
                        // An address that is empty after trimming prints null_str, the same as a
                        // null address.
                        originContent = originContent.replace("#{地址}", getResourceString(R.string.null_str));
                    }
                } else {
                    originContent = originContent.replace("#{地址}", getResourceString(R.string.null_str));
                }
            }
        } else {
            //清除掉会员打印项
            originContent = originContent.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "")
                    .replace("#{会员号}\n", "").replace("#{会员号}", "")
                    .replace("#{地址}\n", "").replace("#{地址}", "")
                    .replace("#{电话}", "").replace("#{模糊手机号}", "")
                    .replace("#{会员电话}\n", "").replace("#{会员电话}", "")
                    .replace("#{客户姓名}\n", "").replace("#{客户姓名}", "")
                    .replace("#{会员等级}", "");
        }
        return originContent;
    }


    /**
     * 商品相关替换
     *
     * @param product
     * @param originContent
     * @return
     */
    protected String productReplace(Product product, String originContent) {
        // The product and its SdkProduct must be non-null; the weighting flag decides how #{小计} is
        // computed below.
        SdkProduct sp = product.getSdkProduct();
        BigDecimal count = product.getQty();
        boolean isWeight = sp.isWeighting();

        // #{口味} takes the tag names joined with the false flag, while #{备注} below uses the same
        // tags joined with the true flag.
        originContent = originContent.replace("#{口味}", RamState.joinAttributeNames(product.getTags(), false).toString());
        String tagWithFree = RamState.joinAttributeNames(product.getTags(), true).toString();

        // When the remark and the tag text are both empty, the remark placeholder is removed.
        if (TextUtils.isEmpty(product.getRemarks())
                && TextUtils.isEmpty(tagWithFree)
        ) {
            originContent = originContent.replace("#{备注}", "").replace("#{备注}\n", "");
        } else {
            String remark = product.getRemarks();
            // The remark comes first, then a full-width comma, then the tags: remark "less ice"
            // with tags "T" gives "less ice，T"; with no remark, only the tags are printed.
            originContent = originContent.replace("#{备注}", (TextUtils.isEmpty(remark) ? "" : (remark + "，")) + tagWithFree);
        }
        // #{导购员} lists the product's guider names, #{数量} the formatted quantity and #{总价} the
        // currency symbol plus the line amount.
        originContent = originContent.replace("#{导购员}", getProductGuiders(product.getSdkGuiders()))
                .replace("#{数量}", NumberUtils.formatQty(product.getQty()))
                .replace("#{总价}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getAmount()));

        // The unit price is the amount divided by the quantity through NumberUtils.divide; for
        // example, 12 over quantity 3 prints 4. Weighted products print the whole line amount as
        // #{小计}.
        String unitPrice = NumberUtils.formatMoney(NumberUtils.divide(product.getAmount(), count));
        if (isWeight) {
            unitPrice = NumberUtils.formatMoney(product.getAmount());
        }
        originContent = originContent.replace("#{小计}", AppConstants.currencySymbol + unitPrice)
                .replace("#{折后价}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getPriceAfterDiscount()))
                .replace("#{折扣价}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getPriceAfterDiscount()))
                .replace("#{折扣}", NumberUtils.formatDiscount(product.getPromotionDiscount()))
                .replace("#{总额}", NumberUtils.formatMoney(product.getOriginalAmount()));
        // The special price is the promotion price of the product, as on product labels.
        Product pmProduct = PromotionFilter.getInstance().findProduct(sp.getUid());
        BigDecimal specialPrice = pmProduct != null ? pmProduct.getAmount() : null;
        // Without a promotion entry for the product uid, the special-price placeholder prints
        // empty.
        if (specialPrice != null) {
            originContent = originContent.replace("#{特价}", AppConstants.currencySymbol + NumberUtils.formatMoney(specialPrice));
        } else {
            originContent = originContent.replace("#{特价}", "");
        }

        return originContent;
    }

    /**
     * 填充webOrder的item
     *
     * @param item
     * @return
     */
    protected String webOrderItemReplace(Item item, String originContent) {
        // Fills an item line from a web order; the amounts and quantity come from the item, not
        // from a local product.
        BigDecimal amount = item.getProductTotalAmount();
        String amountString = NumberUtils.formatMoney(amount);
        BigDecimal quantity = item.getProductQuantity();
        String qtyString = NumberUtils.formatQty(quantity);
        // #{口味} combines the item comment with buildItemAttributeText, and #{备注} below combines it
        // with joinItemAttributeNames; in both, a full-width comma follows a non-empty comment.
        String tagWithFree = RamState.buildItemAttributeText(item.getAttributes(), false).toString();
        if (TextUtils.isEmpty(item.getComment())
                && TextUtils.isEmpty(tagWithFree)
        ) {
            originContent = originContent.replace("#{口味}", "").replace("#{口味}\n", "");
        } else {
            String remark = item.getComment();

            originContent = originContent.replace("#{口味}", (TextUtils.isEmpty(remark) ? "" : (remark + "，")) + tagWithFree);
        }
        tagWithFree = RamState.joinItemAttributeNames(item.getAttributes()).toString();

        if (TextUtils.isEmpty(item.getComment())
                && TextUtils.isEmpty(tagWithFree)
        ) {
            originContent = originContent.replace("#{备注}", "").replace("#{备注}\n", "");
        } else {
            String remark = item.getComment();
            originContent = originContent.replace("#{备注}", (TextUtils.isEmpty(remark) ? "" : (remark + "，")) + tagWithFree);
        }
        // All five price placeholders get the same total ÷ quantity value (for example, 9 over 3
        // gives 3), and #{导购员} is always empty for web items.
        String unitPrice = NumberUtils.formatMoney(NumberUtils.divide(amount, quantity));
        originContent = originContent.replace("#{导购员}", "")
                .replace("#{数量}", qtyString)
                .replace("#{总价}", AppConstants.currencySymbol + amountString)
                .replace("#{小计}", AppConstants.currencySymbol + unitPrice)
                .replace("#{价格}", AppConstants.currencySymbol + unitPrice)
                .replace("#{单价}", AppConstants.currencySymbol + unitPrice)
                .replace("#{折后价}", AppConstants.currencySymbol + unitPrice)
                .replace("#{折扣价}", AppConstants.currencySymbol + unitPrice)
                .replace("#{折扣}", NumberUtils.formatDiscount(item.getProductDiscount()));

        return originContent;
    }

    /**
     * SdkProduct 模板替换
     *
     * @param product
     * @param originContent
     * @return
     */
    protected String sdkProductReplace(SdkProduct product, String originContent) {
        // For product labels, #{销售时间} is the current time and not a ticket time.
        originContent = originContent.replace("#{销售时间}", DateUtil.getCurrentDateTimeStr());
        // 保质期
        if (product.getShelfLife() > 0) {
            // A positive shelf life prints the number of days and an expiry date computed from
            // now; zero or less empties both placeholders.
            originContent = originContent.replace("#{保质期}", "" + product.getShelfLife()).replace("#{新保质期}", getNewShelfLifeDateStr(product.getShelfLife()));
        } else {
            originContent = originContent.replace("#{保质期}", "").replace("#{新保质期}", "");
        }
        // 当前日期
        originContent = originContent.replace("#{当前日期}", DateUtil.getCurrentDateStr());
        // Null names and attributes print empty. #{条形码} wraps the barcode in the BR###…### form
        // that all the barcode placeholders here use; #{自定义4} and #{货号} share attribute4, and
        // #{自定义5} and #{spu} share attribute5.
        originContent = originContent.replace("#{商品名称}", product.getName() == null ? "" : product.getName())
                .replace("#{品名}", product.getName() == null ? "" : product.getName())
                .replace("#{价格}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getSellPrice()))
                .replace("#{单价}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getSellPrice()))
                .replace("#{批发价}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getSellPrice2()))
                .replace("#{会员价（多级）}", AppConstants.currencySymbol + NumberUtils.formatMoney(product.getCustomerPrice()))
                .replace("#{货号}", product.getAttribute4() == null ? "" : product.getAttribute4())
                .replace("#{商品规格}", product.getAttribute6() == null ? "" : product.getAttribute6())
                .replace("#{规格}", product.getAttribute6() == null ? "" : product.getAttribute6())

                .replace("#{单位}", getProductUnit(product))
                .replace("#{条码}", product.getBarcode())
                .replace("#{条形码}", "BR###" + product.getBarcode() + "###")
                .replace("#{自定义1}", product.getAttribute1() == null ? "" : product.getAttribute1())
                .replace("#{自定义2}", product.getAttribute2() == null ? "" : product.getAttribute2())
                .replace("#{自定义3}", product.getAttribute3() == null ? "" : product.getAttribute3())
                .replace("#{自定义4}", product.getAttribute4() == null ? "" : product.getAttribute4())
                .replace("#{自定义5}", product.getAttribute5() == null ? "" : product.getAttribute5())
                .replace("#{spu}", product.getAttribute5() == null ? "" : product.getAttribute5());


        // Colour and size come from attribute1 and attribute2. A null value or "y"/"n" in any case
        // prints empty, so "Y" gives "" and "Red" stays; #{自定义1} and #{自定义2} above were already
        // filled with the raw values.
        String color = product.getAttribute1();
        String size = product.getAttribute2();
        if (color != null) {
            if (color.equalsIgnoreCase("y") || color.equalsIgnoreCase("n")) {
                color = "";
            }
        } else {
            color = "";
        }
        if (size != null) {
            if (size.equalsIgnoreCase("y") || size.equalsIgnoreCase("n")) {
                size = "";
            }
        } else {
            size = "";
        }
        originContent = originContent.replace("#{颜色}", color)
                .replace("#{尺码}", size)
                .replace("#{拼音码}", product.getPinyin() == null ? "" : product.getPinyin())
                .replace("#{生产日期}", product.getProductionDate() == null ? "" : product.getProductionDate())
                .replace("#{商品描述}", product.getDescription() == null ? "" : product.getDescription())
                .replace("#{条码}", product.getBarcode())
                .replace("#{商品条码}", "BR###" + product.getBarcode() + "###")
                .replace("#{货号}", product.getAttribute4() == null ? "" : product.getAttribute4())
                .replace("#{spu}", product.getAttribute5() == null ? "" : product.getAttribute5());
        // The extended barcode is queried only when one of its placeholders is present; with no
        // stored record, both placeholders are left in the text.
        if (originContent.contains("#{扩展条形码}") || originContent.contains("#{扩展条码}")) {
            SyncProductExtBarcodes extBarcodes = ProductExtBarcodesDao.getInstance().findLatestByProductUid(product.getUid());
            if (extBarcodes != null) {
                String extBarcode = extBarcodes.getExtBarcode();
                originContent = originContent.replace("#{扩展条码}", extBarcode);
                if (originContent.contains("#{扩展条形码}")) {
                    // #{扩展条形码} becomes the marked barcode, then a newline and a space, then the
                    // plain code.
                    originContent = originContent.replace("#{扩展条形码}", "BR###" + extBarcode + "###\n " + extBarcode);
                }
            }
        }

        // 品牌
        if (originContent.contains("#{品牌}")) {
            // When the product has no brand uid, the first common attribute row with a brand is
            // used. The name comes from RamState.productBrands, and an unknown brand prints "".
            Long brandUid = product.getBrandUid();
            // A null brand uid and a brand uid of 0 both count as missing.
            if (brandUid == null || brandUid == 0) {
                List<SyncProductCommonAttribute> attributes = ProductCommonAttributeDao.getInstance().query("productUid=? AND brandUid IS NOT NULL", new String[]{product.getUid() + ""});
                if (ListUtils.isNotEmpty(attributes)) {
                    brandUid = attributes.get(0).getBrandUid();
                }
            }
            String brand = "";
            if (brandUid != null && brandUid != 0) {
                // Each returned brand is compared by uid again, and the first match supplies the
                // name.
                for (SdkProductBrand sdkBrand : BrandDao.getInstance().queryByCondition("uid=?", new String[]{String.valueOf(brandUid)})) {
                    if (sdkBrand.getUid() == brandUid) {
                        brand = sdkBrand.getName();
                        break;
                    }
                }
            }
            originContent = originContent.replace("#{品牌}", brand);
        }


        // 供应商
        originContent = originContent.replace("#{供应商}", (product.getSdkSupplier() != null && product.getSdkSupplier().getName() != null) ? product.getSdkSupplier().getName() : "");
        return originContent;
    }

    /**
     * 会员价替换
     *
     * @param customer
     * @param product
     * @param originContent
     * @return
     */
    protected String sdkCustomerProductPriceReplace(SdkCustomer customer, SdkProduct product, String originContent) {
        if (originContent.contains("#{会员价}")) {
            // The member price is looked up only when the placeholder is present.
            // A price for this customer wins over the product's generic customer price.
            SyncProductCustomerPrice productCustomerPrice = RamState.getCustomerPrice(product, customer);
            BigDecimal customerPrice = productCustomerPrice != null ? productCustomerPrice.getPrice() : product.getCustomerPrice();
            originContent = originContent.replace("#{会员价}", AppConstants.currencySymbol + NumberUtils.formatMoney(customerPrice));
        }
        return originContent;
    }

    // 同步销售单打印信息
    protected String webOrderReplace(String datetime, String dailyNumber, String orderPlatform, String reserveTime, String comment, String originContent) {
        // Fills the same placeholders that webOrderClear blanks, so it must be applied before
        // ticketReplace; the arguments are inserted as given.
        return originContent.replace("#{销售时间}", datetime)
                .replace("#{每日序号}", dailyNumber)
                .replace("#{外卖平台}", orderPlatform)
                .replace("#{预约时间}", reserveTime)
                .replace("#{订单备注}", comment);

    }

    /**
     * 根据保质期，计算出过期日期的字符串
     *
     * @param shelfLife
     * @return
     */
    private String getNewShelfLifeDateStr(int shelfLife) {
        // Days are converted to milliseconds and added to the current time; for example, 3 days
        // adds 259,200,000 ms before DateUtil.formatDate formats the result.
        long expriedTime = System.currentTimeMillis() + shelfLife * 86400 * 1000L;
        return DateUtil.formatDate(expriedTime);
    }

    /**
     * 获取导购员字符串
     *
     * @param sdkGuiders
     * @return
     */
    private String getProductGuiders(List<SdkGuider> sdkGuiders) {
        // Joins the guider names with commas, for example "A,B"; a null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            for (SdkGuider guider : sdkGuiders) {
                sb.append(guider.getName());
                sb.append(",");
            }
            return sb.toString().substring(0, sb.toString().length() - 1);
        }
        return "";
    }

    @Override
    public String toString() {
        // Shows the class name, the numeric status and the retry count.
        return getClass().getSimpleName() + "{" +
                " 状态=" + status +
                ", 重试次数=" + retryTime +
                '}';
    }

    /**
     * 获取sdk产品的单位
     *
     * @param sdkProduct
     * @return
     */
    protected String getProductUnit(SdkProduct sdkProduct) {
        // Starts from the cnt_fen resource and keeps it when the product, its base unit or the
        // unit's sync record is missing.
        String unit = getResourceString(R.string.cnt_fen);
        if (sdkProduct != null) {
            SdkProductUnit productUnit = sdkProduct.getBaseUnit();
            if (productUnit != null) {
                // 存在单位的条件下，获取单位
                SyncProductUnit spu = productUnit.getSyncProductUnit();
                if (spu != null) {
                    unit = spu.getName();
                }
            }
        }

        return unit;
    }

    /**
     * 获取单号
     *
     * @param tableList
     * @param markNO
     * @param sn
     * @return
     */
    protected String getTableNos(List<SdkRestaurantTable> tableList, String markNO, String sn) {
        // Works like getLabelTicketNo, except that a table with a show name prints
        // "name(showName)"; for example, tables 1 (show name Window) and 2 in area Hall give
        // "Hall1(Window),2".
        if (ListUtils.isNotEmpty(tableList)) {
            // Sorting reorders the caller's list in place, using the natural order of
            // SdkRestaurantTable.
            Collections.sort(tableList);
            StringBuilder tmpSB = new StringBuilder(32);
            String lastAreaname = "";
            for (int x = 0; x < tableList.size(); x++) {
                SdkRestaurantTable sdkRestaurantTable = tableList.get(x);
                String areaName = sdkRestaurantTable.getRestaurantAreaName();
                if (areaName == null || areaName.equals("")) {
                    long areaId = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{areaId + ""});
                    if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                        areaName = sdkRestaurantAreas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }

                if (x == 0 || !lastAreaname.equals(areaName)) {
                    tmpSB.append(areaName);
                    lastAreaname = areaName;
                }
                if (!TextUtils.isEmpty(sdkRestaurantTable.getShowName())) {
                    tmpSB.append(sdkRestaurantTable.getName());
                    tmpSB.append("(");
                    tmpSB.append(sdkRestaurantTable.getShowName());
                    tmpSB.append(")");
                    tmpSB.append(",");
                } else {
                    tmpSB.append(sdkRestaurantTable.getName());
                    tmpSB.append(",");
                }
            }
            // Removes the trailing comma that the loop leaves after the last table.
            if (tmpSB.length() > 0) {
                tmpSB.deleteCharAt(tmpSB.length() - 1);
            }
            return tmpSB.toString();
        }
        Logger.debug("markNo = " + markNO);
        // With no tables, an empty or "0" mark number uses the last four serial characters only
        // when AppSettings.useSnAsTableNo is set and sn is non-null; otherwise it uses the null_str
        // resource.
        if (markNO == null || markNO.equals("") || markNO.equals("0")) {
            if (AppSettings.useSnAsTableNo && sn != null) {
                markNO = StringUtil.takeLast(sn, 4);
            } else {
                markNO = getResourceString(R.string.null_str);
            }
        }

        return markNO;
    }

    /**
     * 获取ticket的简易流水号
     *
     * @param ticket
     * @return
     */
    protected String getSimpleSn(Ticket ticket) {
        // A null ticket gives "". Otherwise the last four serial characters are used, so "A100234"
        // gives "0234" and a four-character serial is kept whole; a null, empty or shorter serial
        // gives null_str.
        String sn = "";
        if (ticket != null) {
            sn = ticket.getSdkTicket().getSn();
            if (StringUtil.isNullOrEmpty(sn) || sn.length() < 4) {
                sn = getResourceString(R.string.null_str);
            } else {
                sn = sn.substring(sn.length() - 4, sn.length());
            }
        }
        return sn;
    }
}
