/*
 * Base for wholesale receipt jobs that turns text and command bytes into printer output and lays
 * out table columns. Each print method checks the shared RamState socket on every call. For a
 * device whose name starts with CFP, the bytes collect in an in-memory buffer, which flushBuffer
 * later sends as one packet with a five-byte header. For any other device, the bytes go straight
 * to out. printer and out must be set before any print call, since even the buffered path flushes
 * out. calculateColumnWidths and buildRowCells both follow the template order, so widths and cells
 * line up only where every enabled item has a known name.
 */
package app.print.wholesale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.common.util.WholesalePrintLayout;
import app.log.Logger;
import app.print.receipt.PrintJob;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class ReceiptPrinterBase extends PrintJob {

    /**
     * Created lazily by bufferBytes and set back to null by flushBuffer after a successful send,
     * so null means nothing is waiting to be sent.
     */
    private ByteArrayOutputStream buffer; // 缓冲区
    /**
     * Must be assigned before printing, because the CFP path still calls out.flush() after
     * buffering.
     */
    public OutputStream out;              // 发送流

    /**
     * Frames data as a five-byte header followed by the data: 0x01, then the low byte of cmdType,
     * then the length as three big-endian bytes. For 10 bytes and cmdType 80, the header is 01 50
     * 00 00 0A and the result is 15 bytes long.
     */
    private byte[] wrapCommand(int cmdType, byte[] data) {
        int len = data.length;
        byte[] header = new byte[5];
        header[0] = 0x01;
        header[1] = (byte) cmdType;

        // encodeLength always returns three bytes, which fill header[2..4] exactly; only the low
        // 24 bits of the length survive.
        byte[] lenBytes = encodeLength(len);
        System.arraycopy(lenBytes, 0, header, 2, lenBytes.length);

        byte[] result = new byte[len + header.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(data, 0, result, header.length, len);

        return result;
    }


    /**
     * Reads the shared RamState.socket on every call, so a reconnect switches between buffered and
     * direct output in the middle of a job. Returns false when there is no socket, no remote
     * device or no device name.
     */
    private boolean isCfpPrinterConnected() {
        BluetoothSocket socket = RamState.socket;
        if (socket != null) {
            BluetoothDevice device = socket.getRemoteDevice();
            if (device != null) {
                String name = device.getName();
                return name != null && name.startsWith("CFP");
            }
        }
        return false;
    }


    /**
     * Appends to the pending CFP buffer, creating it on first use; an IOException is printed and
     * that data is dropped.
     */
    private void bufferBytes(byte[] data) {
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
        }
        try {
            buffer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the printer's own newline string rather than a fixed \n.
     */
    protected String withNewline(String s) {
        return s + printer.newlineString;
    }

    //按模板中各启用列的宽度权重，把打印行宽分配到各列
    public List<Integer> calculateColumnWidths(List<WholesalePrintTemplateItem> templateItems) {
        List<Integer> widths = new ArrayList<>(templateItems.size());
        // Sum of the enabled weights, each truncated to an int by intValue, while the per-column
        // numerator below uses the full decimal weight. If the enabled weights sum to 0 after
        // truncation, divideAndRemainder throws ArithmeticException.
        int totalWidth = 0;
        // 计算启用字段总宽度
        for (int i = 0; i < templateItems.size(); i++) {
            WholesalePrintTemplateItem item = templateItems.get(i);
            if (item.getFlag() == 1) {//1为启用，否则为禁用
                totalWidth += item.getWidth().intValue();
            }
        }

        // Sum of the division remainders, each in units of 1/totalWidth of a column width.
        BigDecimal extraPixels = BigDecimal.ZERO;//因除法而损失的像素
        int checkNum = 0;
        // 计算每个列宽
        for (int i = 0; i < templateItems.size(); i++) {
            WholesalePrintTemplateItem item = templateItems.get(i);
            if (item.getFlag() == 1) {
                // Each enabled column gets maxLineLen × weight ÷ totalWidth, and the remainder is
                // kept. With maxLineLen 106 and weights 30, 30, 40 (total 100), the quotients are
                // 31, 31, 42 and the remainders are 80, 80, 40.
                BigDecimal width = new BigDecimal(printer.maxLineLen).multiply(item.getWidth());
                BigDecimal[] result = width.divideAndRemainder(new BigDecimal(totalWidth));
                extraPixels = extraPixels.add(result[1]);

                // Parity of the quotient; in the example 31 is odd, so both 30-weight columns take
                // the branch below.
                BigDecimal checkNumBigDecimal = result[0].divideAndRemainder(new BigDecimal(2))[1];
                //宽度为奇数时交替加1或减1，使其成为偶数，防止连续都加到同一侧
                if (checkNumBigDecimal.compareTo(BigDecimal.ZERO) > 0) {
                    widths.add((checkNum == 0) ? result[0].add(BigDecimal.ONE).intValue() : result[0].subtract(BigDecimal.ONE).intValue());
                    // checkNum flips only on odd widths, so the first odd column goes up and the
                    // next goes down: 31, 31, 42 become 32, 30, 42. An even count of odd columns
                    // leaves the total unchanged, and an odd count adds 1.
                    checkNum = (checkNum == 0) ? 1 : 0;
                } else {
                    widths.add(result[0].intValue());
                }
            }
        }

        // Remainders are in units of totalWidth, so dividing their sum by totalWidth yields
        // columns. In the example the remainders sum to 100, giving 1, which is below 2 and adds
        // nothing.
        BigDecimal countExtraPixels = (totalWidth == 0) ? BigDecimal.ZERO : extraPixels.divide(new BigDecimal(totalWidth), 0, RoundingMode.HALF_UP);
        //把除法余数累计出的宽度按每列加2依次分配
        for (int i = 0; i < widths.size(); i++) {
            // Only whole steps of 2 are handed out, from the first column onward, and a leftover
            // of 1 is dropped. In the example the remainders 80+80+40 = 200 give 2, so the first
            // column becomes 34 and the widths 34, 30, 42 sum to 106.
            if (countExtraPixels.compareTo(new BigDecimal(2)) >= 0) {
                widths.set(i, widths.get(i) + 2);
                countExtraPixels = countExtraPixels.subtract(new BigDecimal(2));
            }
            // Logs each final width, including columns that received no extra.
            Logger.printConcatenated("length===", widths.get(i));
        }
        return widths;
    }

    /**
     * Sends the whole CFP buffer as one wrapCommand packet using EscPosCommands.commandType, then
     * drops it. With nothing buffered, as on the direct path, nothing is written. If out.write
     * throws, the buffer is kept, and its bytes go out again with later data on the next flush.
     */
    protected void flushBuffer() {
        if (buffer != null) {
            try {
                out.write(wrapCommand(EscPosCommands.commandType, buffer.toByteArray()));
                buffer.close();
                buffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rowNum -1 yields the header labels and never reads order. rowNum -2 yields the totals row,
     * where only quantity and amount are filled and other cells are empty. Any other value yields
     * the data for order with that row number. Disabled items are skipped and unknown item names
     * add no cell, so the list can be shorter than the enabled column count.
     */
    protected List<String> buildRowCells(List<WholesalePrintTemplateItem> headerItems, int rowNum, WholesaleProductOrderItem order) {
        List<String> rowCells = new ArrayList<>();

        // 构建单元格数据
        for (WholesalePrintTemplateItem item : headerItems) {
            if (item.getFlag() != 1) continue;

            int code;
            // Maps item names to codes; paired codes such as 0/1 and 2/3 fall through to the same
            // case below. A null item name throws NullPointerException from the string switch.
            switch (item.getItem()) {
                case "rowNum":
                    code = 0;
                    break;
                case "barcode":
                    code = 2;
                    break;
                case "purchaseRowNum":
                    code = 1;
                    break;
                case "purchaseBarcode":
                    code = 3;
                    break;
                case "productName":
                    code = 4;
                    break;
                case "purchaseProductName":
                    code = 5;
                    break;
                case "goodsNo":
                    code = 6;
                    break;
                case "purchaseGoodsNo":
                    code = 7;
                    break;
                case "brand":
                    code = 8;
                    break;
                case "specification":
                    code = 9;
                    break;
                case "purchaseSpecification":
                    code = 10;
                    break;
                case "price":
                    code = 11;
                    break;
                case "purchasePrice":
                    code = 12;
                    break;
                case "unit":
                    code = 13;
                    break;
                case "purchaseUnit":
                    code = 14;
                    break;
                case "quantity":
                    code = 15;
                    break;
                case "purchaseQuantity":
                    code = 16;
                    break;
                case "conversionRelation":
                    code = 17;
                    break;
                case "purchaseConversionRelation":
                    code = 18;
                    break;
                case "amount":
                    code = 19;
                    break;
                case "purchaseAmount":
                    code = 20;
                    break;
                case "remark":
                    code = 21;
                    break;
                default:
                    code = -1;
            }

            // Code -1 matches no case, so that item contributes nothing.
            switch (code) {
                case 0:
                case 1:
                    if (rowNum == -1) {
                        rowCells.add("行号");
                    } else if (rowNum == -2) {
                        rowCells.add("合计");
                    } else {
                        rowCells.add(String.valueOf(rowNum));
                    }
                    break;
                case 2:
                case 3:
                    if (rowNum == -1) {
                        rowCells.add("条码");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.productBarcode);
                    }
                    break;
                case 4:
                case 5:
                    if (rowNum == -1) {
                        rowCells.add("商品名");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.getProductName());
                    }
                    break;
                case 6:
                case 7:
                    if (rowNum == -1) {
                        rowCells.add("货号");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.goodsNo);
                    }
                    break;
                case 8:
                    if (rowNum == -1) {
                        rowCells.add("品牌");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.brandName);
                    }
                    break;
                case 9:
                case 10:
                    if (rowNum == -1) {
                        rowCells.add("规格");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.specification);
                    }
                    break;
                case 11:
                    if (rowNum == -1) {
                        rowCells.add("单价");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        // Formatted with NumberUtils.formatDefault, as are the other money and
                        // quantity cells.
                        rowCells.add(NumberUtils.formatDefault(order.getShopSellPrice()));
                    }
                    break;
                case 12:
                    if (rowNum == -1) {
                        rowCells.add("进价");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(NumberUtils.formatDefault(order.getShopSellPrice()));
                    }
                    break;
                case 13:
                case 14:
                    if (rowNum == -1) {
                        rowCells.add("单位");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.unit);
                    }
                    break;
                case 15:
                case 16:
                    if (rowNum == -1) {
                        rowCells.add("数量");
                    } else if (rowNum == -2) {
                        // The totals row shows the quantity held by the order object passed in,
                        // formatted the same way as a data row.
                        rowCells.add(NumberUtils.formatDefault(order.getProductQuantity()));
                    } else {
                        rowCells.add(NumberUtils.formatDefault(order.getProductQuantity()));
                    }
                    break;
                case 17:
                case 18:
                    if (rowNum == -1) {
                        rowCells.add("换算关系");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(WholesalePrintLayout.getCaseDescription(order));
                    }
                    break;
                case 19:
                case 20:
                    if (rowNum == -1) {
                        rowCells.add("金额");
                    } else if (rowNum == -2) {
                        rowCells.add(NumberUtils.formatDefault(order.getProductTotalAmount()));
                    } else {
                        rowCells.add(NumberUtils.formatDefault(order.getProductTotalAmount()));
                    }
                    break;
                case 21:
                    if (rowNum == -1) {
                        rowCells.add("备注");
                    } else if (rowNum == -2) {
                        rowCells.add("");
                    } else {
                        rowCells.add(order.getComment());
                    }
                    break;
            }
        }

        return rowCells;
    }

    /**
     * Encodes with the printer's charset, then buffers or writes depending on the CFP check, and
     * flushes out in either case. I/O errors are printed and swallowed.
     */
    public void printText(String s) {
        try {
            byte[] data = s.getBytes(printer.getCharsetName());
            if (isCfpPrinterConnected()) {
                bufferBytes(data);
            } else {
                out.write(data, 0, data.length);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printLines(List<String> lines) {
        printLinesWithSpacing(lines, false);
    }

    /**
     * Checks the CFP connection once per line. withSpace adds two printer newlines before each
     * line, but only on the buffered path; direct writes ignore it. An IOException ends the loop,
     * so later lines are not sent.
     */
    public void printLinesWithSpacing(List<String> ss, boolean withSpace) {
        try {
            for (String s : ss) {
                byte[] data = s.getBytes(printer.getCharsetName());
                if (isCfpPrinterConnected()) {
                    if (withSpace) {
                        bufferBytes(printer.newlineBytes);
                        bufferBytes(printer.newlineBytes);
                    }
                    bufferBytes(data);
                } else {
                    out.write(data, 0, data.length);
                }
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as printText, for raw command bytes with no charset conversion.
     */
    public void printBytes(byte[] data) {
        try {
            if (isCfpPrinterConnected()) {
                bufferBytes(data);
            } else {
                out.write(data);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Big-endian 24-bit encoding: 300 gives 00 01 2C.
     */
    private byte[] encodeLength(int length) {
        byte b0 = (byte) ((length >> 16) & 0xFF);
        byte b1 = (byte) ((length >> 8) & 0xFF);
        byte b2 = (byte) (length & 0xFF);
        return new byte[]{b0, b1, b2};
    }
}
