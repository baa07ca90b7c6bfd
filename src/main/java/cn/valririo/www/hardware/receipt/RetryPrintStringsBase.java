package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import java.util.List;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Base of the kitchen tickets printed from the store's kitchen template (AppSettings
 * kitchenTemplate for 58 mm paper, kitchenTemplate80 for wider paper): the template's "#{...}"
 * fields are filled per product and "[[..]]" / "[%..%]" mark large and medium print. Each product
 * gets its own ticket, cut from the next.
 */
public abstract class RetryPrintStringsBase extends PrintTemplate {

    protected Ticket ticket;

    protected List<Product> products;

    protected List<SdkTicketItem> sdkTicketItems;

    protected boolean sdkMode;

    /** Kitchen flag of the product being printed (mode 6). */
    public Integer flag;

    /** Which copy of the order this is (set by TicketPrintStrategy). */
    public int printIndex;

    /** Set for a reprint after a failure; each copy then starts with the reprint notice. */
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

    /** Time the current product was ordered (ms), 0 when unknown. */
    protected long itemTime;

    protected RetryPrintStringsBase(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
    }

    protected RetryPrintStringsBase(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        this.ticket = ticket;
        this.sdkTicketItems = sdkTicketItems;
        this.index = index;
        this.sdkMode = sdkMode;
    }

    /** The kitchen template for this printer's paper; a plain one when the store has none. */
    protected String getTemplate() {
        String template = printer != null && printer.getLineWidth() > 32 ? AppSettings.kitchenTemplate80 : AppSettings.kitchenTemplate;
        if (TextUtils.isEmpty(template)) {
            template = "[[#{牌号}]]\n#{单号}\n[[#{商品名称}]]\n#{数量}\n#{备注}\n";
        }
        return template;
    }

    /** Line breaks as "\n" and the size markup as printer commands. */
    protected String normalizeTemplate(String template) {
        return template.replace("\r\n", "\n")
                .replace("[[", printer.DH_STR).replace("]]", printer.CLR_HW_STR)
                .replace("[%", printer.DHDW_STR).replace("%]", printer.CLR_HW_STR);
    }

    /** Fields common to the whole order: mark and table numbers, order number, time. */
    protected String expandTemplate(String template) {
        String tables = getTableNos(ticket.getSdkRestaurantTables(), ticket.getMarkNO(), getSimpleSn(ticket));
        return template.replace("#{牌号}", tables == null ? "" : tables)
                .replace("#{桌号}", tables == null ? "" : tables)
                .replace("#{打印时间}", app.util.DateUtil.nowString());
    }

    /** The product's name (with its unit when withUnit is set). */
    protected void appendProductName(Product product, boolean withUnit, StringBuilder sb) {
        sb.append(product.getSdkProduct().getName());
        if (withUnit) {
            String unit = getProductUnit(product.getSdkProduct());
            if (!TextUtils.isEmpty(unit)) {
                sb.append('(').append(unit).append(')');
            }
        }
    }

    /** The product's chosen attributes after its name. */
    protected void appendProductAttributes(Product product, StringBuilder sb) {
        String tags = RamState.joinAttributeNames(product.getTags(), false).toString();
        if (!TextUtils.isEmpty(tags)) {
            sb.append(' ').append(tags);
        }
    }

    protected void appendItemName(SdkTicketItem item, StringBuilder sb) {
        sb.append(item.getName());
    }

    /**
     * The template with the product name filled in, one printed line per template line; a cut
     * follows unless this is the last product.
     */
    protected void addTemplateLines(List<String> result, String template, String productName, boolean notLast) {
        String text = template.replace("#{商品名称}", productName);
        String[] lines = text.split("\n", -1);
        for (String line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            result.add(line + printer.lineEnd);
        }
        if (notLast) {
            result.add(printer.cutText);
        }
    }
}
