/*
 * Chooses the wholesale bill layout from the paper style saved in the print templates: style "241"
 * prints through ReturnSlipPrinter and any other style through WholesaleReturnPrinter. Each
 * toPrintStrings call builds a new printer from the same data.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.vo.WholesaleBillPrintData;

import java.util.List;

/**
 * 批发单据打印，根据纸张样式选择对应的单据打印器。
 */
public class WholesaleBillPrinter2 extends PrintTemplate {
    /** 打印数据对象。 */
    private final WholesaleBillPrintData printData;
    /** 纸张样式。 */
    private final String paperStyle;

    /**
     * 构造函数。
     *
     * @param printData 待打印的批发单据数据
     */
    public WholesaleBillPrinter2(WholesaleBillPrintData printData) {
        this.printData = printData;

        // The style is read only once, here, so a later settings change does not affect an
        // existing instance.
        paperStyle = WholesalePrintTemplates.INSTANCE.loadPaperSetting().getPaperStyle();
    }

    /**
     * 根据当前纸张样式委托对应子打印器生成打印内容。
     *
     * @param printer 打印机配置
     * @return 待输出的字符串列表
     */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        if (paperStyle.equals("241")) {
            return new ReturnSlipPrinter(printData).toPrintStrings(printer);
        } else {
            return new WholesaleReturnPrinter(printData).toPrintStrings(printer);
        }
    }
}
