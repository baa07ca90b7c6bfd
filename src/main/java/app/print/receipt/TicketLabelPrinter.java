/*
 * Prints a ticket's product labels through one of two builders. If no label template text is
 * configured, it sets the global print size to 40 by 30 and delegates to a table receipt;
 * otherwise it sets the size computed from the template and delegates to the template builder,
 * passing the copies value, cashier and time. Each constructor picks a data source, products or
 * items, recorded in itemMode, and captures the logged-in cashier's name at construction.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.print.wholesale.Printer;
import app.util.TemplateSizeCalculator;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.Item;

import java.util.List;

/**
 * 按小票打印商品标签；未设置标签模板时按 40x30 打印表格标签
 */
public class TicketLabelPrinter extends PrintJob {

    private Ticket ticket;

    private List<Item> items;

    //售卖商品单据项
    private List<Product> products;

    /**
     * True only for the items constructor; selects which data and which builder constructor
     * toPrintStrings uses.
     */
    private boolean itemMode;

    private String customerName;
    private String storeName;
    private String storeAddress;
    private String storeTel;
    private String storeWebsite;
    private String storePhone;

    private long time;

    private String cashierName;

    /**
     * Passed to the template builder as its receipt type; stays 0 unless setCopies is called, and
     * the table path ignores it.
     */
    private int copies = 0;

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public TicketLabelPrinter(Ticket ticket, List<Product> products, long time) {
        this.ticket = ticket;
        this.products = products;
        // The cashier name is read once here, so a later login change does not affect this job; it
        // stays null if nobody is logged in.
        if (RamState.cashierData.getLoginCashier() != null) {
            this.cashierName = RamState.cashierData.getLoginCashier().getName();
        }
        this.itemMode = false;
        this.time = time;
    }

    public TicketLabelPrinter(Ticket ticket, List<Item> items, String customerName, String storeName,
                              String storeAddress, String storeTel, String storePhone, String storeWebsite, long time) {
        this.ticket = ticket;
        this.items = items;
        this.itemMode = true;
        this.customerName = customerName;
        // Null store name, tel, phone and website become empty strings; customer name and address
        // are kept as given, possibly null.
        this.storeName = (storeName == null) ? "" : storeName;
        this.storeAddress = storeAddress;
        this.storeTel = (storeTel == null) ? "" : storeTel;
        this.storePhone = (storePhone == null) ? "" : storePhone;
        this.storeWebsite = (storeWebsite == null) ? "" : storeWebsite;
        if (RamState.cashierData.getLoginCashier() != null) {
            this.cashierName = RamState.cashierData.getLoginCashier().getName();
        }
        this.time = time;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // Both a missing template object and an empty template string select the table fallback.
        if (TextUtils.isEmpty(AppSettings.defaultLabelTemplate != null ? AppSettings.defaultLabelTemplate.getTemplate() : null)) {
            AppSettings.printLineWidth = 40;
            AppSettings.printLineHeight = 30;
            TableReceipt tableReceipt;
            if (itemMode) {
                tableReceipt = new TableReceipt(ticket, items, customerName, storeName);
            } else {
                tableReceipt = new TableReceipt(ticket, products);
            }
            tableReceipt.setHaveToTrace(true);
            return tableReceipt.toPrintStrings(printer);
        } else {
            int[] sizes = TemplateSizeCalculator.calculateSize(AppSettings.defaultLabelTemplate);
            AppSettings.printLineWidth = sizes[0];
            AppSettings.printLineHeight = sizes[1];
            ReceiptTemplateBuilder templateBuilder;
            if (itemMode) {
                templateBuilder = new ReceiptTemplateBuilder(ticket, items, customerName, storeName, storeAddress, storeTel, storeWebsite, storePhone, cashierName, time);
            } else {
                templateBuilder = new ReceiptTemplateBuilder(ticket, products, cashierName, time);
            }
            templateBuilder.setReceiptType(copies);
            templateBuilder.setHaveToTrace(true);
            return templateBuilder.toPrintStrings(printer);
        }
    }

}
