/*
 * Turns wholesale receipt text into printer-ready lines and sends finished bills to a printer.
 * Most layout methods build on LineWrapper helpers and measure with StringUtil.getPrintWidth
 * against lineWidth. The boxed-table methods instead measure in bytes of the printer's charset.
 * The lines built here end in printer.newline, except the border and blank-row strings. The static
 * printBill methods use cloud printing when a bound cloud printer exists and otherwise queue a
 * local job, and getBrandName and getCaseDescription look up text for an order item.
 */
package app.common.util;

import android.app.Activity;
import android.content.Intent;

import app.data.dao.BrandDao;
import app.data.dao.CaseProductItemForRetailTable;
import app.data.dao.CloudPrinterDao;
import cn.valririo.www.database.ProductUnitDao;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.activity.WholesaleCloudPrintingActivity;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector;
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WholesalePrintLayout extends LineWrapper {


    /** The printer these lines are laid out for (LineWrapper keeps its own copy private). */
    protected final Printer printer;

    /** Line length in print columns: the printer's maxLineLen. */
    protected final int lineWidth;

    /**
     * lineWidth is read once here from getMaxLineLen, and every width computed below comes from
     * this copy.
     */
    public WholesalePrintLayout(Printer printer) {
        super(printer);
        this.printer = printer;
        this.lineWidth = printer.getMaxLineLen();
    }

    /**
     * Text cut into pieces of at most width columns, without line ends; with large set the text
     * prints double size, so a piece holds half the columns.
     */
    public ArrayList<String> splitText(String text, int width, boolean large) {
        // Math.max keeps the width at least 1: width 32 with large gives 16 columns, while width 1
        // with large would give 0 and is raised to 1.
        int w = large ? Math.max(1, width / 2) : width;
        return new ArrayList<>(split(text, w));
    }

    /** Text wrapped to width columns (half as many when large), each line ending in the line end. */
    public List<String> wrapText(String text, int width, boolean large) {
        List<String> lines = new ArrayList<>();
        for (String piece : splitText(text, width, large)) {
            // Each large piece switches to large text and back to normal before its line end, so
            // the style never carries into the next line.
            lines.add(large ? printer.textStyleLargeStr + piece + printer.textStyleNormalStr + printer.newline
                    : piece + printer.newline);
        }
        return lines;
    }

    /** Same as joinLeftRight: a label on the left and a value on the right. */
    public List<String> layoutPair(String left, String right) {
        return pair(left, right);
    }

    /** Two pieces of information on one line, left and right (see pair). */
    public List<String> buildInfoLines(String left, String right) {
        return pair(left, right);
    }

    /** A title centred on the paper, one entry per printed line. */
    public List<String> layoutTitle(String title) {
        return centerLines(title);
    }

    /** One text (e.g. a page number) wrapped to the line length. */
    public List<String> formatLine(String text) {
        return wrapText(text);
    }

    /** The dashed line that closes a section across the whole paper. */
    public String buildBottomBorder() {
        return separatorLine();
    }

    public static void printBillWithCallback(Activity activity, WholesaleBillPrintData data,
        Callback callback) {
        // If any cloud printer row has bindStatus 1, the bill goes to
        // WholesaleCloudPrintingActivity under request code 2030, and the result comes back
        // through the activity's onActivityResult; the callback is not called on this path.
        if (CloudPrinterDao.getInstance().query("bindStatus=?", new String[]{"1"}).size() > 0) {
            Intent intent = new Intent(activity, WholesaleCloudPrintingActivity.class);
            intent.putExtra("receiptData", data);
            activity.startActivityForResult(intent, 2030);
        } else {
            // 本地打印: the wholesale printers take the bills from HardwareService (see WholesaleReceiptPrinter)
            HardwareService.getInstance().addJob(new WholesaleBillPrintSelector(data));
            // callback may be null; onLocalPrint runs once the job has been handed to addJob.
            if (callback != null) {
                callback.onLocalPrint();
            }
        }
    }

    /**
     * Same routing as printBillWithCallback, but the local job is a WholesaleBillPrinter2 and there
     * is no callback.
     */
    public static void printBill(Activity activity, WholesaleBillPrintData data) {
        if (CloudPrinterDao.getInstance().query("bindStatus=?", new String[]{"1"}).size() > 0) {
            Intent intent = new Intent(activity, WholesaleCloudPrintingActivity.class);
            intent.putExtra("receiptData", data);
            activity.startActivityForResult(intent, 2030);
        } else {
            // 本地打印
            HardwareService.getInstance().addJob(new WholesaleBillPrinter2(data));
        }
    }

    /**
     * <pre>
     * 按列宽把每列文字换行
     * </pre>
     *
     * @param content     内容列的文字
     * @param columnWidth 每列的宽度
     * @return 每列换行后的文字
     */
    private List<List<String>> buildColumns(List<String> content, List<Integer> columnWidth) {
        // content and columnWidth are matched by index, so columnWidth needs at least as many
        // entries as content. Entry i of the result holds column i's text, wrapped to that
        // column's width by the inherited two-argument wrapText.
        List<List<String>> columnTextList = new ArrayList<>(1);
        for (int contentIndex = 0; contentIndex < content.size(); contentIndex++) {
            int maxCharacterNum = columnWidth.get(contentIndex);
            columnTextList.add(wrapText(content.get(contentIndex), maxCharacterNum));
        }
        return columnTextList;
    }

    /**
     * A brandUid of 0 returns null without a query. A uid with no BrandDao row also returns null,
     * and when there are several rows the first one's name is used.
     */
    public static String getBrandName(WholesaleProductOrderItem item) {
        if (item.brandUid != 0) {
            List<SdkProductBrand> brands = BrandDao.getInstance()
                    .query("uid=?", new String[]{item.brandUid + ""});
            if (brands.size() > 0) {
                return brands.get(0).getName();
            }
        }
        return null;
    }

    /**
     * Describes a case product from its first case item. For example, unit 箱, a quantity that
     * formats as 12 and unit name 瓶 give "1箱=12瓶". If there is no case item, or no ProductUnitDao
     * row for the item's unit uid, the default "无" stays.
     */
    public static String getCaseDescription(WholesaleProductOrderItem item) {
        List<SdkCaseProductItemForRetail> sdkCaseProductItemList = CaseProductItemForRetailTable
                .getInstance()
                .query("caseProductUid=?", new String[]{item.getProductUid() + ""});
        String ret = "无";
        if (sdkCaseProductItemList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("1").append(item.unit).append("=");
            SdkCaseProductItemForRetail caseProductItem = sdkCaseProductItemList.get(0);
            List<SyncProductUnit> units = ProductUnitDao.getInstance()
                    .query("uid=?", new String[]{caseProductItem.getCaseItemProductUnitUid() + ""});
            if (units.size() > 0) {
                sb.append(NumberUtils.formatDefault(caseProductItem.getCaseItemProductQuantity()))
                        .append(units.get(0).getName());
                ret = sb.toString();
            }
        }
        return ret;
    }

    /**
     * <pre>
     * 把每一列拼接成一行
     * 每一列先平分行宽，某一列超宽时，后面的列平分剩余的宽度
     * </pre>
     *
     * @param content 每一列的文字
     * @return 只含这一行文字的List
     */
    public ArrayList<String> layoutRow(List<String> content) {
        ArrayList<String> lineWrapStringList = new ArrayList<>();
        // Zero cells give an empty list, and one cell is printed as it stands with no padding;
        // both cases keep the division below from running with zero cells.
        if (content.size() == 0) {
            return lineWrapStringList;
        } else if (content.size() == 1) {
            lineWrapStringList.add(content.get(0) + printer.newline);
            return lineWrapStringList;
        }
        // Example with lineWidth 32 and three cells: rowWidth starts at 32 / 3 = 10, so the
        // remainder of 2 goes unused when no cell overflows. A first cell of width 5 takes 10,
        // making usedWidth 10. A second cell of width 14 exceeds 10, so usedWidth becomes 24 and
        // the last cell gets (32 - 24) / 1 = 8.
        int rowWidth = lineWidth / content.size();
        StringBuilder stringBuilder = new StringBuilder(lineWidth);

        int usedWidth = 0;
        for (int contentIndex = 0; contentIndex < content.size(); contentIndex++) {
            String cellText = content.get(contentIndex);
            int cellWidth = StringUtil.getPrintWidth(cellText, printer);
            if (contentIndex == 0) {
                stringBuilder.append(StringUtil.padEnd(' ', rowWidth, cellText, printer));
            } else {
                stringBuilder.append(StringUtil.padStart(' ', rowWidth, cellText, printer));
            }
            // A cell wider than its share counts at its real width, and the width left over is
            // split evenly over the cells still to come. The last cell skips this step, since no
            // cells would remain to divide by.
            if (cellWidth > rowWidth) {
                usedWidth += cellWidth;
                if (contentIndex < content.size() - 1) {
                    rowWidth = (lineWidth - usedWidth) / (content.size() - contentIndex - 1);
                }
            } else {
                usedWidth += rowWidth;
            }
        }
        stringBuilder.append(printer.newline);
        lineWrapStringList.add(stringBuilder.toString());
        return lineWrapStringList;
    }


    /**
     * <pre>
     * 左右两列的内容，超出各自宽度时先换行，再逐行拼接
     * </pre>
     *
     * @param leftString       左边的字符串
     * @param rightString      右边的字符串
     * @param leftSpaceWidth   左边字符串的最大宽度
     * @param rightSpaceWidth  右边字符串的最大宽度
     * @return 拼接后的每一行
     */
    public ArrayList<String> layoutTwoColumns(String leftString, String rightString,
            int leftSpaceWidth, int rightSpaceWidth) {
        ArrayList<String> returnList = new ArrayList<>();
        ArrayList<String> leftList = new ArrayList<>();
        ArrayList<String> rightList = new ArrayList<>();
        // Each side is split only when it is wider than its own width, so a short text stays one
        // piece.
        if (StringUtil.getPrintWidth(leftString, printer) > leftSpaceWidth) {
            leftList = splitText(leftString, leftSpaceWidth, false);
        } else {
            leftList.add(leftString);
        }
        if (StringUtil.getPrintWidth(rightString, printer) > rightSpaceWidth) {
            rightList = splitText(rightString, rightSpaceWidth, false);
        } else {
            rightList.add(rightString);
        }
        int longSize = Math.max(leftList.size(), rightList.size());
        // Each row pairs piece i of each side, and a side that has run out leaves its place blank.
        // For example, three left pieces and one right piece give three rows, and the last two
        // have an empty right side.
        for (int rowNum = 0; rowNum < longSize; rowNum++) {
            String leftColumnString = "";
            String rightColumnString = "";
            if (rowNum < leftList.size()) {
                leftColumnString = leftList.get(rowNum);
            }
            if (rowNum < rightList.size()) {
                rightColumnString = rightList.get(rowNum);
            }
            returnList.addAll(super.joinLeftRight(leftColumnString, rightColumnString));
        }
        return returnList;
    }

    public ArrayList<String> layoutThreeColumns(String leftString, String centerString, String rightString) {
        ArrayList<String> returnList = new ArrayList<>();
        int leftSpaceWidth = StringUtil.getPrintWidth(leftString, printer);
        int rightSpaceWidth = StringUtil.getPrintWidth(rightString, printer);
        StringBuilder stringBuilder = new StringBuilder(lineWidth);
        int contentWidth = lineWidth / 3;
        stringBuilder.append(leftString);
        // With lineWidth 32 the centre column is 32 / 3 = 10 wide, and a left text of width 3 gets
        // 16 - 3 - 5 = 8 spaces, which places the centre column at columns 11 to 20 around the
        // middle. A left text wider than that makes the count negative, and the loop then adds
        // nothing.
        int centerSpaceCount = lineWidth / 2 - leftSpaceWidth - contentWidth / 2;
        for (int index = 0; index < centerSpaceCount; index++) {
            stringBuilder.append(" ");
        }
        stringBuilder.append(StringUtil.padEnd(' ', contentWidth, centerString, printer));
        // This pushes the right text to the line end. If the padded centre takes 10 columns, the
        // builder holds 3 + 8 + 10 = 21, and a right text of width 4 gets 32 - 21 - 4 = 7 spaces;
        // a line already too long gives a negative count and no spaces.
        int rightSpaceCount = lineWidth - StringUtil.getPrintWidth(stringBuilder.toString(), printer) - rightSpaceWidth;
        for (int index = 0; index < rightSpaceCount; index++) {
            stringBuilder.append(" ");
        }
        stringBuilder.append(rightString).append(printer.newline);
        returnList.add(stringBuilder.toString());
        return returnList;
    }


    /**
     * <pre>
     * 初始化表格
     * </pre>
     *
     * @param tableText   表格文字
     * @param columnWidth 表格每一列占用的宽度
     * @return 返回一个表格的List
     */
    public List<String> layoutTable(List<String> tableText, List<Integer> columnWidth) {
        List<List<String>> columnTextList = buildColumns(tableText, columnWidth);
        List<String> tableStringList = new ArrayList<>();
        // maxRowNum starts at 1, so a table whose columns all wrap to nothing still yields one row
        // of blank cells.
        int maxRowNum = 1;
        for (int index = 0; index < columnTextList.size(); index++) {
            maxRowNum = Math.max(maxRowNum, columnTextList.get(index).size());
        }
        // rowString is reused for every row, and each pass overwrites every slot, using "" for a
        // null cell or for a column with fewer lines, so no text carries over from the previous
        // row.
        String[] rowString = new String[columnTextList.size()];
        for (int rowNum = 0; rowNum < maxRowNum; rowNum++) {
            for (int columnNum = 0; columnNum < columnTextList.size(); columnNum++) {
                if (rowNum < columnTextList.get(columnNum).size()) {
                    String cellText = columnTextList.get(columnNum).get(rowNum);
                    if (cellText == null) {
                        rowString[columnNum] = "";
                    } else {
                        rowString[columnNum] = cellText;
                    }
                } else {
                    rowString[columnNum] = "";
                }
            }
            tableStringList.add(buildCellRow(columnWidth, rowString));
        }
        return tableStringList;
    }

    /**
     * Width here is counted in bytes of the printer's charset, so a character encoded as two bytes
     * counts as two columns; an unknown charset name makes Charset.forName throw.
     */
    public int getByteLength(String str) {
        return str.getBytes(Charset.forName(printer.getCharsetName())).length;
    }

    public String buildBlankRow(List<Integer> columnWidth) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("│");
        for (int columnIndex = 0; columnIndex < columnWidth.size(); columnIndex++) {
            int maxCharacterNum = columnWidth.get(columnIndex);

            // Each column gets its width minus 2 spaces and then a closing bar; for example,
            // widths [8, 6] give a bar, 6 spaces, a bar, 4 spaces and a bar.
            for (int spaceIndex = 0; spaceIndex < maxCharacterNum - 2; spaceIndex++) {
                stringBuilder.append(" ");
            }
            stringBuilder.append("│");
        }
        return stringBuilder.toString();
    }

    public String buildBottomBorder(List<Integer> columnWidth) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("└");
        for (int columnIndex = 0; columnIndex < columnWidth.size(); columnIndex++) {
            int maxCharacterNum = columnWidth.get(columnIndex);

            // Each column draws width / 2 - 1 dashes and then a junction, so width 8 gives 3
            // dashes and one junction, 4 characters in all. The last column ends with the corner
            // instead of a junction.
            for (int spaceIndex = 0; spaceIndex < maxCharacterNum / 2 - 1; spaceIndex++) {
                stringBuilder.append("─");
            }
            if (columnIndex == columnWidth.size() - 1) {
                stringBuilder.append("┘");
            } else {
                stringBuilder.append("┴");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same dash count per column as the bottom border, with ├ at the start, ┼ between
     * columns and ┤ at the end.
     */
    public String buildMiddleBorder(List<Integer> columnWidth) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("├");
        for (int columnIndex = 0; columnIndex < columnWidth.size(); columnIndex++) {
            int maxCharacterNum = columnWidth.get(columnIndex);

            for (int spaceIndex = 0; spaceIndex < maxCharacterNum / 2 - 1; spaceIndex++) {
                stringBuilder.append("─");
            }
            if (columnIndex == columnWidth.size() - 1) {
                stringBuilder.append("┤");
            } else {
                stringBuilder.append("┼");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Works the same way with ┌, ┬ and ┐, so the top, middle and bottom borders built from one
     * width list have the same length.
     */
    public String buildTopBorder(List<Integer> columnWidth) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("┌");
        for (int columnIndex = 0; columnIndex < columnWidth.size(); columnIndex++) {
            int maxCharacterNum = columnWidth.get(columnIndex);

            for (int spaceIndex = 0; spaceIndex < maxCharacterNum / 2 - 1; spaceIndex++) {
                stringBuilder.append("─");
            }
            if (columnIndex == columnWidth.size() - 1) {
                stringBuilder.append("┐");
            } else {
                stringBuilder.append("┬");
            }
        }
        return stringBuilder.toString();
    }

    public String buildCellRow(List<Integer> columnWidth, String[] cellText) {
        // The row starts with one space, and each cell is then centred in its width, measured in
        // bytes, with an odd leftover space going after the text.
        StringBuilder stringBuilder = new StringBuilder(" ");
        for (int columnIndex = 0; columnIndex < columnWidth.size(); columnIndex++) {
            int maxCharacterNum = columnWidth.get(columnIndex);
            String text = cellText[columnIndex];

            // Example: width 10 and "Tea" (3 bytes) leave 7 spare, giving 3 spaces before the text
            // and 4 after. Text longer than its width makes byteCount negative, so no padding is
            // added and the row runs past the column. cellText needs a non-null entry for every
            // width.
            int byteCount = maxCharacterNum - getByteLength(text);
            int byteHalfCount = byteCount / 2;
            int aloneByte = byteCount % 2;
            for (int spaceIndex = 0; spaceIndex < byteHalfCount; spaceIndex++) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(text);
            for (int spaceIndex = 0; spaceIndex < byteHalfCount; spaceIndex++) {
                stringBuilder.append(" ");
            }
            if (aloneByte == 1) {
                stringBuilder.append(" ");
            }
        }
        stringBuilder.append(printer.newline);
        return stringBuilder.toString();
    }

    public interface Callback {

        /**
         * Only printBillWithCallback calls this, and only when the bill goes to the local printer
         * queue.
         */
        void onLocalPrint();
    }
}
