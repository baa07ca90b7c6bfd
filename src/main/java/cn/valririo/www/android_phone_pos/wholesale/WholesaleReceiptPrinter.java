/*
 * Lays out wholesale bill text for a receipt printer on top of PrintUtil. It builds paired
 * columns, three-part lines, evenly spaced fields, and box-drawn tables whose cell widths come
 * from a list of column widths. Widths are measured in print columns through
 * StringUtil.getPrintLength, except table cells, which are measured in bytes of the printer's
 * charset. The static part chooses how a bill is printed: a cloud-printing screen when a cloud
 * printer is bound, otherwise a local print job. It also looks up case-unit and brand text for
 * order items.
 */
package cn.valririo.www.android_phone_pos.wholesale;

import android.app.Activity;
import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.activity.WholesaleCloudPrintingActivity;
import cn.valririo.www.database.CaseProductTable;
import app.data.dao.CloudPrinterDao;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector;
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WholesaleReceiptPrinter extends PrintUtil {
  /** The printer these lines are laid out for (PrintUtil keeps its own copy private). */
  protected final BasePrinter printer;

  /** Line length in print columns: the printer's line width. */
  protected final int lineWidth;

  public WholesaleReceiptPrinter(BasePrinter printer) {
    super(printer);
    this.printer = printer;
    // The width is read once here, so all layout below uses the width the printer reported at
    // construction.
    this.lineWidth = printer.getLineWidth();
  }

  /**
   * Text cut into pieces of at most width columns, without line ends; with large set the text
   * prints double size, so a piece holds half the columns.
   */
  public ArrayList<String> splitToLines(String text, int width, boolean large) {
    // Math.max keeps the limit at least 1 when large print halves a width of 0 or 1.
    int limit = large ? Math.max(1, width / 2) : width;
    return new ArrayList<>(cutString(text == null ? "" : text, limit));
  }

  /** The text of one table cell cut to the cell's width, one piece per printed row. */
  public List<String> splitCellText(String text, int width) {
    return cutString(text == null ? "" : text, width);
  }

  /** Text wrapped to width columns (half as many when large), each line ending in the line end. */
  public List<String> buildWrappedLines(String text, int width, boolean large) {
    return wrapText(text, width, large);
  }

  /** A line of dashes across the paper. */
  public String buildSeparatorLine() {
    return separatorLine();
  }

  /** Left text at the left edge, right text at the right edge (see formatRow). */
  public List<String> buildPairLine(String left, String right) {
    return formatRow(left, right);
  }

  /** Same as buildPairLine. */
  public List<String> buildTwoColumnRow(String left, String right) {
    return formatRow(left, right);
  }

  /** A page number line ("第 1 / 2 页") centred on the paper. */
  public List<String> buildPageIndicator(String text) {
    return wrapCentered(text);
  }

  /** The company title of a bill: centred in large print. */
  public List<String> buildCompanyTitle(String text) {
    return formatLargeTitle(text);
  }

  public ArrayList<String> wrapTwoColumns(String orgLeft, String orgRight, int left, int right) {
    ArrayList<String> result = new ArrayList();
    List<String> leftRows = new ArrayList();
    List<String> rightRows = new ArrayList();

    // Text that already fits its column stays one row instead of being cut again.
    int leftLength = StringUtil.getPrintLength(orgLeft, printer);
    if (leftLength > left) {
      leftRows = splitToLines(orgLeft, left, false);
    } else {
      leftRows.add(orgLeft);
    }

    int rightLength = StringUtil.getPrintLength(orgRight, printer);
    if (rightLength > right) {
      rightRows = splitToLines(orgRight, right, false);
    } else {
      rightRows.add(orgRight);
    }

    // The shorter side is padded with empty text: a left side cut into three rows and a one-row
    // right side give three pairs, with the right empty on the last two.
    int maxRowCount = Math.max(leftRows.size(), rightRows.size());

    for (int i = 0; i < maxRowCount; ++i) {
      String strLeft = "";
      String strRight = "";
      if (i < leftRows.size()) {
        strLeft = leftRows.get(i);
      }

      if (i < rightRows.size()) {
        strRight = rightRows.get(i);
      }

      // One pair can itself become more than one line, so every line it yields is appended.
      ArrayList<String> wraps = super.buildLeftRightLines(strLeft, strRight);
      result.addAll(wraps);
    }

    return result;
  }

  public String buildCenteredRow(List<Integer> config, String[] cellValues) {
    // One leading space comes first, then each value is centred in its cell width; config and
    // cellValues need an entry for every cell.
    StringBuilder sb = new StringBuilder(" ");
    for (int i = 0; i < config.size(); ++i) {
      // Example: width 9 and value AB give space 7, so three spaces go on each side and one extra
      // on the right, 9 in all; a value wider than its cell gives a negative space and gets no
      // padding.
      int space = config.get(i) - byteLength(cellValues[i]);
      int leftSpaceCount = space / 2;
      int remainder = space % 2;

      for (int j = 0; j < leftSpaceCount; ++j) {
        sb.append(" ");
      }

      sb.append(cellValues[i]);
      for (int j = 0; j < leftSpaceCount; ++j) {
        sb.append(" ");
      }

      if (remainder == 1) {
        sb.append(" ");
      }
    }

    sb.append(printer.lineEnd);
    return sb.toString();
  }

  public int byteLength(final String str) {
    // Counts bytes, so a character taking two bytes in the printer's charset counts twice.
    return str.getBytes(Charset.forName(printer.getCharset())).length;
  }

  public String buildTopBorder(List<Integer> config) {
    StringBuilder sb = new StringBuilder();
    sb.append("┌");
    for (int i = 0; i < config.size(); ++i) {
      int cellSize = config.get(i);
      // Each cell adds cellSize/2 - 1 dashes and one junction, cellSize/2 characters in all; a
      // width of 10 gives four dashes. Unlike buildCenteredRow, no line end is appended.
      for (int j = 0; j < cellSize / 2 - 1; ++j) {
        sb.append("─");
      }

      if (i == config.size() - 1) {
        sb.append("┐");
      } else {
        sb.append("┬");
      }
    }

    return sb.toString();
  }

  public String buildBlankRow(List<Integer> config) {
    StringBuilder sb = new StringBuilder();
    sb.append("│");
    for (int i = 0; i < config.size(); ++i) {
      int cellSize = config.get(i);
      // Here each cell adds cellSize - 2 spaces and one bar, not the cellSize/2 characters per
      // cell of the border lines.
      for (int j = 0; j < cellSize - 2; ++j) {
        sb.append(" ");
      }

      sb.append("│");
    }

    return sb.toString();
  }

  public String buildMiddleBorder(List<Integer> config) {
    StringBuilder sb = new StringBuilder();
    sb.append("├");
    for (int i = 0; i < config.size(); ++i) {
      int cellSize = config.get(i);
      // Same counts as buildTopBorder, with the middle junction characters.
      for (int j = 0; j < cellSize / 2 - 1; ++j) {
        sb.append("─");
      }

      if (i == config.size() - 1) {
        sb.append("┤");
      } else {
        sb.append("┼");
      }
    }

    return sb.toString();
  }

  public String buildBottomBorder(List<Integer> config) {
    StringBuilder sb = new StringBuilder();
    sb.append("└");
    for (int i = 0; i < config.size(); ++i) {
      int cellsize = config.get(i);
      // Same counts as buildTopBorder, with the bottom junction characters.
      for (int j = 0; j < cellsize / 2 - 1; ++j) {
        sb.append("─");
      }
      if (i == config.size() - 1) {
        sb.append("┘");
      } else {
        sb.append("┴");
      }
    }
    return sb.toString();
  }

  private List<List<String>> splitCells(List<String> contents, List<Integer> config) {
    List<List<String>> result = new ArrayList(1);
    for (int i = 0; i < contents.size(); ++i) {
      // Content i is cut to config width i, so config needs at least as many entries as contents.
      int length = config.get(i);
      result.add(splitCellText(contents.get(i), length));
    }
    return result;
  }


  public List<String> buildTableRows(List<String> contents, List<Integer> theaders) {
    List<List<String>> splitedCells = splitCells(contents, theaders);
    List<String> result = new ArrayList();
    // Starting at 1 means empty contents still yield one row.
    int rowCount = 1;
    for (int i = 0; i < splitedCells.size(); ++i) {
      rowCount = Math.max(rowCount, splitedCells.get(i).size());
    }

    // The array is reused for every row; buildCenteredRow turns it into a string before the next
    // row overwrites it.
    String[] cellValues = new String[splitedCells.size()];
    for (int i = 0; i < rowCount; ++i) {
      for (int j = 0; j < splitedCells.size(); ++j) {
        if (i < splitedCells.get(j).size()) {
          String strValue = splitedCells.get(j).get(i);
          if (strValue == null) {
            cellValues[j] = "";
          } else {
            cellValues[j] = splitedCells.get(j).get(i);
          }
        } else {
          // A cell with fewer pieces than the tallest cell prints blank on the extra rows.
          cellValues[j] = "";
        }
      }
      result.add(buildCenteredRow(theaders, cellValues));
    }
    return result;
  }

  public ArrayList<String> buildThreePartLine(String left, String middle, String right) {
    ArrayList<String> front = new ArrayList();

    int leftLength = StringUtil.getPrintLength(left, printer);
    int rightLength = StringUtil.getPrintLength(right, printer);

    StringBuilder sb = new StringBuilder(lineWidth);
    // The middle part gets a slot a third of the line wide, centred on the paper. Example: width
    // 32 gives a slot of 10; with left text 6 long, beginPosition is 16 - 6 - 5 = 5, so the slot
    // covers columns 11 to 20.
    int middleLength = lineWidth / 3;
    sb.append(left);

    int beginPosition = lineWidth / 2 - leftLength - middleLength / 2;
    for (int i = 0; i < beginPosition; ++i) {
      sb.append(" ");
    }

    String middleCentered = StringUtil.padCenter(' ', middleLength, middle, printer);
    sb.append(middleCentered);

    // The right text takes whatever is left, so it ends at the line edge; when the earlier parts
    // already fill the line the count is negative and no spaces are added.
    int endPosition = lineWidth - StringUtil.getPrintLength(sb.toString(), printer) - rightLength;

    for (int i = 0; i < endPosition; ++i) {
      sb.append(" ");
    }

    sb.append(right);
    sb.append(printer.lineEnd);

    front.add(sb.toString());

    return front;
  }

  public ArrayList<String> buildSpacedLine(List<String> fields) {
    ArrayList<String> result = new ArrayList();

    // No fields gives an empty list, and a single field is printed as it is, without padding.
    if (fields.size() == 0) {
      return result;
    } else if (fields.size() == 1) {
      String first = fields.get(0);
      result.add(first + printer.lineEnd);
      return result;
    }


    // Fields get equal slots; the first is centred in its slot and the rest go through padToWidth.
    int fieldSpaceCount = lineWidth / fields.size();
    StringBuilder sb = new StringBuilder(lineWidth);
    int filledLength = 0;
    for (int i = 0; i < fields.size(); ++i) {
      String field = fields.get(i);
      int fieldLength = StringUtil.getPrintLength(field, printer);
      if (i == 0) {
        String centeredField = StringUtil.padCenter(' ', fieldSpaceCount, field, printer);
        sb.append(centeredField);
      } else {
        String centeredField = StringUtil.padToWidth(' ', fieldSpaceCount, field, printer);
        sb.append(centeredField);
      }

      // A field longer than its slot keeps its own length, and what remains of the line is shared
      // among the fields still to come. Example: width 32 and three fields give slots of 10; a
      // first field 14 wide leaves 18 for two fields, so slots of 9.
      if (fieldLength > fieldSpaceCount && i < fields.size() - 1) {
        filledLength += fieldLength;
        fieldSpaceCount = (lineWidth - filledLength) / (fields.size() - i - 1);
      } else {
        filledLength += fieldSpaceCount;
      }
    }

    sb.append(printer.lineEnd);
    result.add(sb.toString());

    return result;
  }

  public static void printBill(final Activity activity, final WholesaleBillPrintData billPrintData, WholesaleReceiptPrinter.PrintCallback callback) {
    // A bound cloud printer (bindStatus 1) takes precedence over local printing. The bill goes to
    // WholesaleCloudPrintingActivity under the receiptData extra with request code 2030, and the
    // callback is not called on this path.
    if (CloudPrinterDao.get().query("bindStatus=?", new String[]{"1"}).size() > 0) {
      Intent printIntent = new Intent(activity, WholesaleCloudPrintingActivity.class);
      printIntent.putExtra("receiptData", billPrintData);
      activity.startActivityForResult(printIntent, 2030);
    } else {
      HardwareService.getInstance().addJob(new WholesaleBillPrintSelector(billPrintData));
      // The callback runs as soon as addJob returns, not when the printer finishes.
      if (callback != null) {
        callback.onPrintFinished();
      }
    }
  }

  public static void printBill(Activity activity, WholesaleBillPrintData billPrintData) {
    // Same choice as the other printBill, but the local job is a WholesaleBillPrinter2 and there
    // is no callback.
    if (CloudPrinterDao.get().query("bindStatus=?", new String[]{"1"}).size() > 0) {
      Intent printIntent = new Intent(activity, WholesaleCloudPrintingActivity.class);
      printIntent.putExtra("receiptData", billPrintData);
      activity.startActivityForResult(printIntent, 2030);
    } else {
      HardwareService.getInstance().addJob(new WholesaleBillPrinter2(billPrintData));
    }
  }


  /**
   * Called only by the three-argument printBill, and only on the local printing path.
   */
  public interface PrintCallback {
    void onPrintFinished();
  }

  public static String getCaseUnitDescription(WholesaleProductOrderItem item) {
    String caseDescription = "无";
    List<SdkCaseProductItemForRetail> cpis = CaseProductTable.getInstance().query("caseProductUid=?", new String[]{item.getProductUid() + ""});
    // get case unit description
    if (cpis.size() > 0) {
      String unitPrefix = "1" + item.unit + "=";
      // When several case-item rows match, only the first is used.
      final SdkCaseProductItemForRetail cpi = cpis.get(0);
      List<SyncProductUnit> units = ProductUnitDao.getInstance().query("uid=?", new String[]{cpi.getCaseItemProductUnitUid() + ""});
      if (units.size() > 0) {
        // Example: an item sold in unit 箱 whose case holds 12 of unit 瓶 gives 1箱=, then 12 as
        // NumberUtils formats it, then 瓶. 无 remains when the product has no case item or its unit
        // row is not found.
        caseDescription = unitPrefix + NumberUtils.formatNumber(cpi.getCaseItemProductQuantity());
        caseDescription += units.get(0).getName();
      }
    }

    return caseDescription;
  }

  public static String getBrandName(WholesaleProductOrderItem item) {
    // A brandUid of 0 means no brand; null is returned then, and also when no brand row matches.
    if (item.brandUid != 0) {
      List<SdkProductBrand> brands = ProductBrandDao.getInstance().queryBrands("uid=?", new String[]{item.brandUid + ""});
      if (brands.size() > 0) {
        return brands.get(0).getName();
      }
    }
    return null;
  }

}
