/*
 * Builds the text lines of a customer service record. The lines are a centred title, the print
 * time, an optional next return visit time, the nursing project, an optional remark, and a pair of
 * lines for each service item that has content. Each call rebinds the inherited printer and
 * creates a new PrintUtil, and every line ending comes from that printer.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.resource.R;
import app.util.DateUtil;
import app.util.ListUtils;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ServiceProjectItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordPrinter extends PrintTemplate {

    private ServiceProject serviceProject;

    public ServiceRecordPrinter(ServiceProject serviceProject) {
        this.serviceProject = serviceProject;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        ArrayList<String> printStrings = new ArrayList<>();
        // 标题
        printStrings.addAll(printUtil.printCenterTitle(getResourceString(R.string.customer_serve_record)));

        // 打印时间
        printStrings.add(getResourceString(R.string.print_time) + ": " + DateUtil.getDateTimeStr() + printer.lineEndText);

        String nextconsumptiontime = serviceProject.getNextconsumptiontime();
        String remark = serviceProject.getRemark();

        //打印下次回访时间
        if (nextconsumptiontime != null) {
            // Optional lines are added only when their value is non-null, so an empty string still
            // prints its label.
            printStrings.add(getResourceString(R.string.time_of_next_return_visit) + ": " + nextconsumptiontime + printer.lineEndText);
        }

        // 护理项目
        String title = serviceProject.getTitle();
        // The label is added without a line ending, so the title entry that follows supplies it.
        printStrings.add(getResourceString(R.string.nursing_project) + ": ");
        printStrings.add(title + printer.lineEndText);


        //备注
        if (remark != null) {
            // Here the label ends its own line, and the remark goes on the next line.
            printStrings.add(getResourceString(R.string.remark) + ": " + printer.lineEndText);
            printStrings.add(remark + printer.lineEndText);
        }

        //打印item 内容
        List<ServiceProjectItem> items = serviceProject.getItems();
        if (ListUtils.isNotEmpty(items)) {

            for (ServiceProjectItem item : items) {
                // Items whose service content is null are skipped entirely, including their type
                // name. A null or empty item list adds nothing.
                if (item.getServiceContent() != null) {
                    printStrings.add(item.getServiceProjectTypeName() + ":" + printer.lineEndText);
                    printStrings.add(item.getServiceContent() + printer.lineEndText);
                }
            }
        }


        return printStrings;
    }

}
