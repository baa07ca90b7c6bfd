package cn.valririo.www.hardware.receipt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;

/**
 * A print job with its history: one row of the print history (table printHistory,
 * PrintHistoryDao) is a kitchen ticket sent to a network printer, with its state and the printed
 * lines (printData, a JSON array of strings), so a failed ticket can be printed again: printed as a
 * template, a row gives back those stored lines. Kitchen ticket templates (TicketPrintStrategy)
 * extend it and lay out their own lines. Printers fill a row under their own names for the
 * columns; each of those setters writes the column named in its comment.
 */
public class PrintJob extends PrintTemplate {
    /** What was printed (3 = kitchen ticket). */
    private int printAction;

    /** 0 waiting, 1 printing, 2 printed, 3 failed. */
    private int printState;

    private String addTime;

    /** The printed lines as JSON. */
    private String printData;

    private String printResultMsg;

    /** The printer (LocalUserPrinter) as JSON. */
    private String printDeviceInfo;

    public int getPrintAction() {
        return printAction;
    }

    public void setPrintAction(int printAction) {
        this.printAction = printAction;
    }

    /** printAction (what was printed), not the text/image type of the template. */
    public void setPrintType(int printType) {
        this.printAction = printType;
    }

    public int getPrintState() {
        return printState;
    }

    public void setPrintState(int printState) {
        this.printState = printState;
    }

    /** printState */
    public void setPrintStatus(int printStatus) {
        this.printState = printStatus;
    }

    /** Also the printState column. */
    @Override
    public synchronized void setStatus(int status) {
        super.setStatus(status);
        this.printState = status;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /** addTime */
    public void setDatetime(String datetime) {
        this.addTime = datetime;
    }

    public String getDatetime() {
        return addTime;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    /** printData */
    public void setContent(String content) {
        this.printData = content;
    }

    public String getContent() {
        return printData;
    }

    public String getPrintResultMsg() {
        return printResultMsg;
    }

    public void setPrintResultMsg(String printResultMsg) {
        this.printResultMsg = printResultMsg;
    }

    /** printResultMsg */
    public void setErrorMsg(String errorMsg) {
        this.printResultMsg = errorMsg;
    }

    public String getErrorMsg() {
        return printResultMsg;
    }

    public String getPrintDeviceInfo() {
        return printDeviceInfo;
    }

    public void setPrintDeviceInfo(String printDeviceInfo) {
        this.printDeviceInfo = printDeviceInfo;
    }

    /** printDeviceInfo */
    public void setPrinterJson(String printerJson) {
        this.printDeviceInfo = printerJson;
    }

    public String getPrinterJson() {
        return printDeviceInfo;
    }

    /** The stored lines (printData) of a history row; empty when there are none. */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        if (printData == null || printData.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<String> lines = new Gson().fromJson(printData, new TypeToken<List<String>>() {
            }.getType());
            return lines == null ? new ArrayList<String>() : lines;
        } catch (Exception e) {
            List<String> lines = new ArrayList<>();
            lines.add(printData);
            return lines;
        }
    }
}
