/*
 * Builds the production slip for one producer and its product list. toPrintStrings stores the
 * printer, creates the line wrapper and picks a narrow or wide column layout, then appends the
 * header block from buildMakeInfo and the product table from buildProductRows. Both builders read
 * printer and lines, and the table also reads header, rowTemplate and the widths, so they work
 * only after toPrintStrings has set that shared state.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.util.DateUtil;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * 生产制作打印模板
 */
public class ProduceSection extends PrintJob {

    private char padChar = ' ';
    /**
     * These starting widths are replaced on every toPrintStrings call before any row is built.
     */
    private int nameWidth = 20;
    private int qtyWidth = 12;
    private int categoryWidth = 12;
    private String header = null;
    private String rowTemplate = null;
    private LineWrapper lines;

    private SdkProducer producer;
    private List<ProduceProductVo> products;

    public ProduceSection(SdkProducer producer, List<ProduceProductVo> products) {
        this.producer = producer;
        this.products = products;
    }

    private ArrayList<String> buildProductRows() {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(header);

        // 构建每种商品的打印行
        for (ProduceProductVo product : products) {
            // The name is padded on the right so it sits left-aligned, while quantity and category
            // are padded on the left and so sit right-aligned within their widths.
            String productName = StringUtil.padRight(padChar, nameWidth, product.getProduct().getName(), printer);
            String quantity = StringUtil.padLeft(padChar, qtyWidth, NumberUtils.formatDefault(product.getProduceQty()), printer);
            String category = StringUtil.padLeft(padChar, categoryWidth, product.getProduct().getSdkCategory().getName(), printer);
            // Each placeholder in the template is swapped for its padded cell.
            String row = rowTemplate.replace("#{商品名称}", productName).replace("#{数量}", quantity).replace("#{分类}", category);
            rows.add(row);
        }

        // 构建表格结束行
        rows.add(lines.dashLine());

        return rows;
    }

    public ArrayList<String> buildMakeInfo() {
        ArrayList<String> makeInfo = new ArrayList<>();

        makeInfo.addAll(lines.titleLines("生产制作"));

        // 构建制作信息
        makeInfo.add("制作门店：" + RamState.user.getCompany() + printer.newlineString);
        // The producer line is left out when no producer was given.
        if (producer != null) {
            makeInfo.add("制作人员：" + producer.getName() + printer.newlineString);
        }
        makeInfo.add("制作时间：" + DateUtil.getNowDateTime() + printer.newlineString);

        makeInfo.add(lines.dashLine());

        // 构建表格标题
        makeInfo.add("* 本次生产制作的商品" + printer.newlineString);

        makeInfo.add(lines.dashLine());

        return makeInfo;
    }

    /**
     * Synchronized because each call rewrites this instance's printer, wrapper, templates and
     * widths, and two interleaved calls could mix layouts.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.lines = new LineWrapper(printer);

        // The narrow row fills 16 + 1 + 4 + 1 + 10 = 32 columns before the newline, matching the
        // limit; the wide row uses 22 + 2 + 10 + 2 + 12 = 48.
        if (maxLineLen <= 32) {
            header = "商品名称         数量       分类\n";
            rowTemplate = "#{商品名称} #{数量} #{分类}\n";
            nameWidth = 16;
            qtyWidth = 4;
            categoryWidth = 10;
        } else {
            header = "商品名称                      数量          分类\n";
            rowTemplate = "#{商品名称}  #{数量}  #{分类}\n";
            nameWidth = 22;
            qtyWidth = 10;
            categoryWidth = 12;
        }

        ArrayList<String> printLines = new ArrayList<>();
        printLines.addAll(buildMakeInfo());
        printLines.addAll(buildProductRows());

        return printLines;
    }
}
