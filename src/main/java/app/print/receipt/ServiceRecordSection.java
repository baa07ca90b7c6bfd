/*
 * Lays out a customer service record from the serviceProject field: a title, the print time, the
 * next visit time if present, the project title, an optional remark, then the type name and
 * content of each item. Labels come from string resources, and every entry carries the printer's
 * newline string except the project label.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.ListUtils;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ServiceProjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务记录打印模板
 */
public class ServiceRecordSection extends PrintJob {

    private ServiceProject serviceProject;
    private LineWrapper lines;

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.lines = new LineWrapper(this.printer);

        List<String> printLines = new ArrayList<>();

        // 标题
        printLines.addAll(lines.titleLines(getResourceString(R.string.customer_serve_record)));

        // 打印时间
        printLines.add(getResourceString(R.string.print_time) + ": " + DateUtil.getNowDateTime() + this.printer.newlineString);

        String nextconsumptiontime = serviceProject.getNextconsumptiontime();
        String remark = serviceProject.getRemark();
        // Only null suppresses this line; an empty string still prints the label.
        if (nextconsumptiontime != null) {
            printLines.add(getResourceString(R.string.time_of_next_return_visit) + ": " + nextconsumptiontime + this.printer.newlineString);
        }

        // 护理项目
        String title = serviceProject.getTitle();
        // This label ends without a newline string, so when entries are output in order the title
        // follows it on the same line, unlike the remark, which goes on its own line.
        printLines.add(getResourceString(R.string.nursing_project) + ": ");
        printLines.add(title + this.printer.newlineString);

        if (remark != null) {
            printLines.add(getResourceString(R.string.remark) + ": " + this.printer.newlineString);
            printLines.add(remark + this.printer.newlineString);
        }

        List<ServiceProjectItem> serviceProjectItems = serviceProject.getItems();
        if (ListUtils.isNotEmpty(serviceProjectItems)) {
            for (ServiceProjectItem item : serviceProjectItems) {
                // Items with null content are skipped entirely, type name included.
                if (item.getServiceContent() != null) {
                    printLines.add(item.getServiceProjectTypeName() + ":" + this.printer.newlineString);
                    printLines.add(item.getServiceContent() + this.printer.newlineString);
                }
            }
        }

        return printLines;
    }
}
