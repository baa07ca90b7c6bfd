package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.resource.R;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Base of the kitchen tickets printed without a template: one ticket per product
 * (ProductTicketPrinter) or one summary of all (SummaryTicketPrinter). It lays out the header
 * (title, table / mark number, order number, time), the product lines (name, attributes and
 * remark in large print, quantity) and the tail (remark of the order, print index). The lines
 * come from the ticket's products, or from its saved items when sdkMode is set.
 */
public abstract class PrintStringsBase extends PrintTemplate {

    protected Ticket ticket;

    protected List<Product> products;

    protected List<SdkTicketItem> sdkTicketItems;

    protected boolean sdkMode;

    /** Partial cut command (GS V 66 n) between the tickets of one order; filled by subclasses. */
    protected final byte[] separatorBytes = new byte[4];

    /** Which copy of the order this is (printed at the bottom when above 0). */
    public int printIndex;

    /** Kitchen flag of the printer (mode 6: per product). */
    public Integer flag;

    /** Set for a reprint after a failure; the header then says so. */
    public boolean retryPrint;

    @Override
    public boolean isRetryPrint() {
        return retryPrint || super.isRetryPrint();
    }

    @Override
    public void setRetryPrint(boolean retryPrint) {
        super.setRetryPrint(retryPrint);
        this.retryPrint = retryPrint;
    }

    /** Products with a quantity above zero, in their order. */
    protected List<Product> prepareProducts(List<Product> list) {
        List<Product> result = new ArrayList<>();
        if (list != null) {
            for (Product product : list) {
                if (product.getQty() == null || product.getQty().compareTo(BigDecimal.ZERO) != 0) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    /** Items with a quantity above zero, in their order. */
    protected List<SdkTicketItem> prepareItems(List<SdkTicketItem> list) {
        List<SdkTicketItem> result = new ArrayList<>();
        if (list != null) {
            for (SdkTicketItem item : list) {
                if (item.getQuantity() == null || item.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Title, table and mark number, order number and time. */
    protected List<String> getHeaderLines() {
        List<String> lines = new ArrayList<>();
        String end = printer.lineEnd;
        if (isRetryPrint()) {
            lines.addAll(printUtil.getEmphasizedLines(getResourceString(R.string.error_reprint)));
        }
        lines.addAll(printUtil.formatLargeTitle(getResourceString(R.string.kitchen)));
        String tables = getTableNos(ticket.getSdkRestaurantTables(), ticket.getMarkNO(), getSimpleSn(ticket));
        if (!TextUtils.isEmpty(tables)) {
            lines.addAll(printUtil.formatLargeTitle(tables));
        }
        lines.add("No. " + getSimpleSn(ticket) + end);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtil.nowString() + end);
        lines.add(printUtil.separatorLine());
        return lines;
    }

    /** One product: name in large print, then its attributes / remark, then the quantity. */
    protected List<String> getProductLines(Product product, Integer index) {
        List<String> lines = new ArrayList<>();
        String name = product.getSdkProduct().getName();
        lines.addAll(largeLines((index != null ? (index + 1) + ". " : "") + name));
        String tags = RamState.joinAttributeNames(product.getTags(), false).toString();
        if (!TextUtils.isEmpty(tags)) {
            lines.addAll(largeLines(tags));
        }
        if (!TextUtils.isEmpty(product.getRemarks())) {
            lines.addAll(largeLines(getResourceString(R.string.mark_str) + product.getRemarks()));
        }
        lines.addAll(printUtil.formatRow(getResourceString(R.string.qty), "x" + NumberUtils.formatQty(product.getQty())));
        return lines;
    }

    /** One saved item: name in large print, then the quantity. */
    protected List<String> getItemLines(SdkTicketItem item, Integer index) {
        List<String> lines = new ArrayList<>();
        lines.addAll(largeLines((index != null ? (index + 1) + ". " : "") + item.getName()));
        lines.addAll(printUtil.formatRow(getResourceString(R.string.qty), "x" + NumberUtils.formatQty(item.getQuantity())));
        return lines;
    }

    private List<String> largeLines(String text) {
        return printUtil.wrapText(text, printer.getLineWidth(), true);
    }

    /** The order's remark and, for later copies, which copy this is. */
    protected void appendExtraLines(List<String> lines) {
        String remark = ticket.getRemark();
        if (!TextUtils.isEmpty(remark) && !lines.contains(remark)) {
            lines.addAll(printUtil.getRemarkLines(getResourceString(R.string.mark_str) + remark));
        }
    }

    /** Feed before the cut; the copy number when this is not the first copy. */
    protected void appendTailLines(List<String> lines) {
        if (printIndex > 0) {
            lines.add("(" + printIndex + ")" + printer.lineEnd);
        }
        lines.add(printer.lineEnd);
        lines.add(printer.lineEnd);
    }
}
