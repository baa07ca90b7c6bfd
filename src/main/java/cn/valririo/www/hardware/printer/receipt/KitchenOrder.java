package cn.valririo.www.hardware.printer.receipt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * The test page sent to a kitchen printer to check that it prints (EthernetPrinter.submitTestPage):
 * the printer's name and the time.
 */
public class KitchenOrder extends PrintTemplate {

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        List<String> lines = new ArrayList<>();
        String end = printer.lineEndText;
        lines.add(printer.largeFontText + "厨房打印测试" + printer.boldOffText + end);
        lines.add(printer.getName() + end);
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + end);
        lines.add(end);
        return lines;
    }
}
