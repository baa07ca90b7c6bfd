/*
 * Chooses which printer class formats a ticket for a given printer, then runs it. toPrintStrings
 * picks the template by paper width and decides, from the printer index and settings, whether each
 * product gets its own slip. For web orders, per-printer rules may skip printing entirely. It then
 * builds one of four printers and copies printIndex, flag, the line width and a cleared retry flag
 * into it. getPrintAbstract supplies a short table label for the job.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import app.json.JsonHelper;
import app.util.StringUtil;
import cn.valririo.www.vo.OrderPrintTypeRule;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 打印样式组装策略类
 */
public class TicketPrintStrategy extends PrintJob {
    private Ticket ticket;
    private List<Product> products;
    private long index;
    private List<SdkTicketItem> sdkTicketItems;
    private boolean sdkMode;

    /**
     * Set through setFlag and copied into whichever printer toPrintStrings builds.
     */
    private Integer flag;
    private int printIndex = 0;

    /**
     * sdkMode keeps its default of false here, so the product list is used.
     */
    public TicketPrintStrategy(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;

        this.index = index;
    }

    public TicketPrintStrategy(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean sdkMode) {
        this.ticket = ticket;
        this.sdkTicketItems = sdkTicketItems;
        this.index = index;
        this.sdkMode = sdkMode;
    }

    public void setPrintIndex(int printIndex) {
        this.printIndex = printIndex;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    @Override
    public String getPrintAbstract() {
        // With areas configured, this returns the first table's area followed by all table names.
        // For example, tables A1 and A2 in area Hall give "Hall-A1,A2". With no tables it returns
        // an empty string, and with no areas it returns null.
        if (RamState.restaurantAreas.size() > 0) {
            StringBuilder sb = new StringBuilder(32);
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                sb.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                sb.append("-");
                for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                    sb.append(sdkRestaurantTable.getName());
                    sb.append(",");
                }

                // Removes the trailing comma; the loop ran at least once, so a comma is always
                // there.
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }

        return null;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter basePrinter) {
        boolean needPrintProdcuts = false;
        // A 32-column printer uses kitchenTemplate; any other width uses kitchenTemplate80.
        String template = basePrinter.getLineWidth() == 32 ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80;
        boolean needPrint = true;

        // Index 0 follows the kitchen setting and 1 to 4 follow the shared other-printer setting.
        // Any other value, including a negative one, is matched against user printer uids.
        if (index == 0) {
            if (AppSettings.kitchenPrintEachProduct) {
                needPrintProdcuts = true;
            } else {
                needPrintProdcuts = false;
            }
        } else if (index > 0 && index < 5) {
            needPrintProdcuts = AppSettings.otherPrintEachProduct;
        } else {
            List<LocalUserPrinter> localUserPrinters = RamState.localUserPrinters;
            for (LocalUserPrinter userPrinter : localUserPrinters) {
                // If no uid matches, needPrintProdcuts stays false and the ticket prints as one
                // combined slip.
                if (userPrinter.getSyncUserPrinter().getUid() == index) {
                    // Print type 0 means one slip per product. This stays in force unless a web
                    // order rule below overrides it.
                    needPrintProdcuts = userPrinter.getSyncUserPrinter().getPrintType() == 0;
                    // 是否配置了第三方订单出票规则
                    if (!StringUtil.isNotNullOrEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                        break;
                    }

                    String rules = userPrinter.getSyncUserPrinter().getOrderPrintTypeRule();
                    if (StringUtil.isNotNullOrEmpty(rules)) {
                        ProductOrderAndItems orderAndItems = OrderDao.getInstance().queryByOrderNo(ticket.getSdkTicket().getWebOrderNo());
                        // If the order is not found locally, printing goes ahead with the
                        // printer's own print type.
                        if (orderAndItems == null) {
                            break;
                        }

                        Type type = new TypeToken<List<OrderPrintTypeRule>>() {
                        }.getType();
                        List<OrderPrintTypeRule> orderPrintTypeRules = JsonHelper.getGson().fromJson(rules, type);
                        int orderType = 1;
                        // The three named sources map to types 1, 2 and 3 in case order. Any other
                        // source maps to 4 when its delivery type is 1, and to 5 otherwise.
                        switch (orderAndItems.getOrderSource()) {
                            case "ELEME_WAIMAI":
                                orderType = 1;
                                break;
                            case "MEITUAN_WAIMAI":
                                orderType = 2;
                                break;
                            case "BAIDU_WAIMAI":
                                orderType = 3;
                                break;
                            default:
                                orderType = orderAndItems.getDeliveryType() == 1 ? 4 : 5;
                        }
                        // 没有匹配该订单类型的规则时不打印
                        needPrint = false;
                        // The first rule whose type matches wins and sets the per-product choice.
                        // For example, a type 2 order with rules for types 1 and 2 uses the type 2
                        // rule's print type.
                        for (OrderPrintTypeRule typeRule : orderPrintTypeRules) {
                            if (orderType == typeRule.getOrderType()) {
                                needPrint = true;
                                needPrintProdcuts = typeRule.getPrintType() == 0;
                                break;
                            }
                        }
                    }

                    break;
                }
            }
        }

        // Returns null rather than an empty list when a rule blocks this order.
        if (!needPrint) {
            return null;
        }


        // With no template, the fixed layouts are used: per-product slips or one summary. With a
        // template, the template-based per-product printer or the fallback printer is used
        // instead.
        if (StringUtil.isNullOrEmpty(template)) {
            if (needPrintProdcuts) {
                ProductTicketPrinter printer;
                if (sdkMode) {
                    printer = new ProductTicketPrinter(ticket, sdkTicketItems, index, sdkMode);
                } else {
                    printer = new ProductTicketPrinter(ticket, products, index);
                }
                printer.printIndex = printIndex;
                printer.flag = flag;
                printer.retryPrint = false;
                // The line length is taken from the printer's width so the layout matches the
                // paper. The other three branches set the same values before building.
                printer.setMaxLineLen(basePrinter.getLineWidth());
                return printer.buildPrintStrings(basePrinter);
            } else {
                SummaryTicketPrinter printer;
                if (sdkMode) {
                    printer = new SummaryTicketPrinter(ticket, sdkTicketItems, index, sdkMode);
                } else {
                    printer = new SummaryTicketPrinter(ticket, products, index);
                }
                printer.printIndex = printIndex;
                printer.flag = flag;
                printer.setMaxLineLen(basePrinter.getLineWidth());
                printer.retryPrint = false;
                return printer.buildPrintStrings(basePrinter);
            }
        } else {
            if (needPrintProdcuts) {
                RetryProductTicketPrinter printer = null;
                if (sdkMode) {
                    printer = new RetryProductTicketPrinter(ticket, sdkTicketItems, index, sdkMode);
                } else {
                    printer = new RetryProductTicketPrinter(ticket, products, index);
                }
                printer.printIndex = printIndex;
                printer.flag = flag;
                printer.retryPrint = false;
                printer.setMaxLineLen(basePrinter.getLineWidth());
                return printer.buildPrintStrings(basePrinter);
            } else {
                TicketPrinterFallback printer = null;
                if (sdkMode) {
                    printer = new TicketPrinterFallback(ticket, sdkTicketItems, index, sdkMode);
                } else {
                    printer = new TicketPrinterFallback(ticket, products, index);
                }
                printer.printIndex = printIndex;
                printer.flag = flag;
                printer.retryPrint = false;
                printer.setMaxLineLen(basePrinter.getLineWidth());
                return printer.buildPrintStrings(basePrinter);
            }
        }
    }
}
