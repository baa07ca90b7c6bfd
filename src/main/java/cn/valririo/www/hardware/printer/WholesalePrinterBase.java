/*
 * Gives wholesale printers shared output and table-layout helpers. On each call, every write
 * method checks whether the connected Bluetooth device name starts with "CFP". If it does, the
 * bytes collect in a private buffer that flushPacket wraps as one packet (start byte 1, packet
 * type, 3-byte big-endian length, data) and writes to outputStream; if not, they go straight to
 * outputStream. Subclasses must set printer and outputStream before any write, since outputStream
 * is flushed after every write in both modes. calcColumnWidths and buildRowCells both walk only
 * the columns whose flag is 1, in template order, so widths and cells line up by index.
 */
package cn.valririo.www.hardware.printer;

import android.bluetooth.BluetoothDevice;

import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import app.log.Logger;
import app.util.NumberUtils;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 批发打印基类。
 * <p>
 * 提供字节输出、行结束处理、表格数据行构建以及基于模板比例的列宽计算。
 */
public abstract class WholesalePrinterBase extends PrintTemplate {
    /**
     * 打印底层输出流。
     */
    public OutputStream outputStream;

    /**
     * CFP 打印机专用缓存区。
     * <p>
     * 仅在确认为 CFP 打印机时启用，写入的数据在 flushPacket 时统一封包发送给打印机。
     */
    private ByteArrayOutputStream buffer;

    /**
     * 计算批发模板在当前纸宽下各启用列的实际字符宽度。
     * <p>
     * 按各启用列的宽度占比把 printer.lineWidth 换算为字符数；结果为奇数的列交替加 1 / 减 1，
     * 使宽度保持偶数。各列取整后的余数累加，除以启用列宽度之和并四舍五入后，
     * 以每列 2 个字符依次补给前面的列。
     *
     * @param templateItems 需要计算宽度的模板列定义列表
     * @return 按顺序对应各启用列的字符宽度列表
     */
    public List<Integer> calcColumnWidths(List<WholesalePrintTemplateItem> templateItems) {
        // Worked example with printer.lineWidth 30 and four enabled columns of width 1: count is
        // 4, and each column gets 30/4 = 7 remainder 2. The odd 7 becomes 8, 6, 8, 6 as the
        // adjustment alternates. The remainders total 8, and 8/4 = 2, so the first column gains 2,
        // giving 10, 6, 8, 6, which sums to 30.
        ArrayList<Integer> allLengths = new ArrayList<>(templateItems.size());
        int count = 0;
        for (int i = 0; i < templateItems.size(); i++) {
            WholesalePrintTemplateItem item = templateItems.get(i);
            // Only enabled columns add to count, and each adds the integer part of its width,
            // while the per-column product below uses the full decimal width.
            if (item.getFlag() == 1) {
                count += item.getWidth().intValue();
            }
        }

        // distOddError carries across columns for the whole call, so the plus and minus
        // adjustments alternate between odd columns even when even-width or disabled columns sit
        // between them.
        BigDecimal errorCount = BigDecimal.ZERO;
        boolean distOddError = false;
        for (int i = 0; i < templateItems.size(); i++) {
            WholesalePrintTemplateItem item = templateItems.get(i);

            if (item.getFlag() != 1) {
                // 列未启用时直接跳过，不参与后续计算。
                continue;
            }

            // printer must already be set; the column's share is lineWidth times its width,
            // divided by count on the next line.
            BigDecimal curLength = new BigDecimal(printer.lineWidth).multiply(item.getWidth());

            // divideAndRemainder gives the truncated quotient and a remainder below count; count
            // must be non-zero here, which holds while the enabled widths sum to at least 1.
            BigDecimal[] lengthAndError = curLength.divideAndRemainder(new BigDecimal(count));
            errorCount = errorCount.add(lengthAndError[1]);

            int intLength;
            // A non-zero remainder on division by 2 marks an odd width.
            BigDecimal[] twoErrorCount = lengthAndError[0].divideAndRemainder(new BigDecimal(2));
            if (twoErrorCount[1].compareTo(BigDecimal.ZERO) > 0) {
                // 当前列为奇数宽度，按"交替加 / 减 1"的方式调整为偶数。
                if (distOddError) {
                    intLength = lengthAndError[0].subtract(BigDecimal.ONE).intValue();
                } else {
                    intLength = lengthAndError[0].add(BigDecimal.ONE).intValue();
                }
                distOddError = !distOddError;
            } else {
                intLength = lengthAndError[0].intValue();
            }
            allLengths.add(intLength);
        }

        // 把累积余数按每列 2 个字符依次补给前面的列。
        BigDecimal okErrorCount = count == 0 ? BigDecimal.ZERO : errorCount.divide(new BigDecimal(count), 0, RoundingMode.HALF_UP);
        // The remainders are in width units, so their total is divided by count and rounded half
        // up. Each column gets at most one bonus, and a leftover of 1 is dropped.
        for (int i = 0; i < allLengths.size(); i++) {
            if (okErrorCount.compareTo(new BigDecimal(2)) >= 0) {
                allLengths.set(i, allLengths.get(i) + 2);
                okErrorCount = okErrorCount.subtract(new BigDecimal(2));
            }

            Logger.debug("length===", allLengths.get(i));
        }

        // The list may hold fewer entries than templateItems, one for each enabled column.
        return allLengths;
    }

    /**
     * 在字符串末尾追加当前打印机配置的行结束标记。
     *
     * @param line 待追加的单行字符串
     * @return 末尾已拼接 lineEndText 的字符串
     */
    protected String appendLineEnd(String line) {
        // Uses printer.lineEndText, so the ending matches the configured printer rather than a
        // fixed newline.
        return line + printer.lineEndText;
    }

    /**
     * 根据模板列定义与单条批发商品项构建一行表格数据。
     *
     * @param templateItems 模板列定义
     * @param num           商品序号；-1 表示表头行，-2 表示合计行
     * @param orderItem     当前行对应的批发商品项
     * @return 各启用列对应的字符串列表
     */
    protected List<String> buildRowCells(List<WholesalePrintTemplateItem> templateItems, int num, WholesaleProductOrderItem orderItem) {
        // For the keys handled below, each enabled column adds exactly one cell in template order,
        // so the list lines up with calcColumnWidths; an enabled column whose key matches no case
        // adds no cell. For num -1 only header labels are added and orderItem is never read, so it
        // may be null; for -2 only the quantity and amount columns read it.
        List<String> line = new ArrayList<>();
        for (WholesalePrintTemplateItem printItem : templateItems) {
            if (printItem.getFlag() == 1) {

                // Nine plain keys share a branch with a purchase-prefixed twin; the others stand
                // alone.
                switch (printItem.getItem()) {
                    case "rowNum": //行号
                    case "purchaseRowNum": //进货单 - 行号
                        if (num == -1) {
                            line.add("行号");
                            break;
                        } else if (num == -2) {
                            // On the totals row the row-number column carries the totals label,
                            // and every column except quantity and amount prints empty.
                            line.add("合计");
                            break;
                        }

                        line.add(String.valueOf(num));
                        break;
                    case "barcode": // 条码
                    case "purchaseBarcode": // 进货单 - 条码
                        if (num == -1) {
                            line.add("条码");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.productBarcode);
                        break;
                    case "productName": //商品名称
                    case "purchaseProductName": //进货单 - 商品名称
                        if (num == -1) {
                            line.add("商品名");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.getProductName());
                        break;
                    case "goodsNo": // 货号
                    case "purchaseGoodsNo": // 进货单 - 货号
                        if (num == -1) {
                            line.add("货号");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.goodsNo);
                        break;
                    case "brand": // 品牌
                        if (num == -1) {
                            line.add("品牌");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.brandName);
                        break;
                    case "specification": // 规格
                    case "purchaseSpecification": // 进货单 - 规格
                        if (num == -1) {
                            line.add("规格");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.specification);
                        break;
                    case "price": // 单价
                        if (num == -1) {
                            line.add("单价");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(NumberUtils.formatDecimal(orderItem.getShopSellPrice()));
                        break;
                    case "retailPrice": // 零售价
                        if (num == -1) {
                            line.add("零售价");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(NumberUtils.formatDecimal(orderItem.getRetailPrice()));
                        break;
                    // The purchase price cell is filled from getShopSellPrice, the same getter the
                    // price column uses.
                    case "purchasePrice": // 进货单 - 进价
                        if (num == -1) {
                            line.add("进价");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(NumberUtils.formatDecimal(orderItem.getShopSellPrice()));
                        break;
                    case "unit": //单位
                    case "purchaseUnit": // 进货单 - 单位
                        if (num == -1) {
                            line.add("单位");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.unit);
                        break;
                    case "quantity": //数量
                    case "purchaseQuantity": // 进货单 - 数量
                        if (num == -1) {
                            line.add("数量");
                            break;
                        } else if (num == -2) {
                            // On the totals row the quantity comes from orderItem just as on a
                            // normal row, so the item passed for -2 supplies the printed figure.
                            line.add(NumberUtils.formatDecimal(orderItem.getProductQuantity()));
                            break;
                        }

                        line.add(NumberUtils.formatDecimal(orderItem.getProductQuantity()));
                        break;
                    case "conversionRelation": // 换算关系
                    case "purchaseConversionRelation": // 进货单 - 换算关系
                        if (num == -1) {
                            line.add("换算关系");
                        } else if (num == -2) {
                            line.add("");
                        } else {
                            // Unlike the other branches, this one uses an if-else chain, so the
                            // single break after it ends every path.
                            line.add(WholesaleReceiptPrinter.getCaseUnitDescription(orderItem));
                        }
                        break;
                    case "amount": // 金额
                    case "purchaseAmount": // 进货单 - 金额
                        if (num == -1) {
                            line.add("金额");
                            break;
                        } else if (num == -2) {
                            line.add(NumberUtils.formatDecimal(orderItem.getProductTotalAmount()));
                            break;
                        }

                        line.add(NumberUtils.formatDecimal(orderItem.getProductTotalAmount()));
                        break;
                    case "remark": //备注
                        if (num == -1) {
                            line.add("备注");
                            break;
                        } else if (num == -2) {
                            line.add("");
                            break;
                        }

                        line.add(orderItem.getComment());
                        break;
                }
            }
        }

        return line;
    }

    /**
     * 输出一段原始字节；CFP 打印机先写入缓存区，其他打印机直接写入输出流。
     *
     * @param bytes 待输出的字节数组
     */
    public void writeBytes(byte[] bytes) {
        // The CFP check runs on every call, and outputStream.flush runs in both modes, so
        // outputStream must be open even when bytes only go to the buffer. An IOException is
        // printed and swallowed, so callers keep writing after a failed write.
        try {
            if (isCfpPrinter()) {
                bufferBytes(bytes);
            } else {
                outputStream.write(bytes);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把一段文本按当前打印机字符集编码后输出。
     *
     * @param data 待输出的文本字符串
     */
    public void writeText(String data) {
        try {
            // Text is encoded with the printer's charset before it is buffered or written.
            byte[] bytes = data.getBytes(printer.getCharset());

            if (isCfpPrinter()) {
                bufferBytes(bytes);
            } else {
                outputStream.write(bytes, 0, bytes.length);
            }

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把字符串列表逐行输出（不额外写入行结束字节）。
     *
     * @param dataList 待输出的字符串列表
     */
    public void writeLines(List<String> dataList) {
        // No line end is added, so each string must already carry its own if it should end a line.
        writeLinesWithSpacing(dataList, false);
    }

    /**
     * 把字符串列表逐行输出。
     * <p>
     * 对 CFP 打印机，可在每行之前先写入两次行结束字节。
     *
     * @param dataList              待输出的字符串列表
     * @param appendBlankLineBefore 是否在每行正文之前写入两次行结束字节（仅 CFP 打印机）
     */
    public void writeLinesWithSpacing(List<String> dataList, boolean appendBlankLineBefore) {
        try {
            for (String data : dataList) {
                byte[] bytes = data.getBytes(printer.getCharset());
                if (isCfpPrinter()) {
                    // The blank-line option only has an effect for CFP printers; other printers
                    // receive just the text bytes.
                    if (appendBlankLineBefore) {
                        bufferBytes(printer.lineEndBytes);
                        bufferBytes(printer.lineEndBytes);
                    }

                    bufferBytes(bytes);
                } else {
                    outputStream.write(bytes, 0, bytes.length);
                }
                // The stream is flushed after each line, not once per list.
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前连接的打印机是否为 CFP 系列蓝牙打印机。
     * <p>
     * 以蓝牙设备名称前缀"CFP"作为识别依据。
     *
     * @return true 表示当前连接为 CFP 打印机，否则 false
     */
    private boolean isCfpPrinter() {
        // A missing socket, device or name counts as not CFP, so output then goes straight to
        // outputStream.
        if (RamState.socket != null) {
            BluetoothDevice bluetoothDevice = RamState.socket.getRemoteDevice();
            if (bluetoothDevice != null) {
                String bluetoothName = bluetoothDevice.getName();
                if (bluetoothName != null && bluetoothName.startsWith("CFP")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 把原始数据按 CFP 打印机协议封包。
     * <p>
     * 报文结构：1 字节起始字节 + 1 字节包类型 + 3 字节长度 + 数据本体。
     *
     * @param packetType 包类型标记
     * @param data       需要封入包内的原始数据
     * @return 封包后的字节数组
     */
    private byte[] buildPacket(int packetType, byte[] data) {
        // Example: 300 data bytes give a 305-byte packet that starts with 1, then 0x50 for
        // packetTypeData, then 0x00, 0x01, 0x2C, with the data copied in from index 5.
        byte[] packet = new byte[data.length + 5];
        packet[0] = 1;
        // The cast keeps only the low 8 bits of packetType.
        packet[1] = (byte) packetType;
        byte[] lengthBytes = lengthBytes(data.length);
        for (int i = 0; i < lengthBytes.length; i++) {
            packet[i + 2] = lengthBytes[i];
        }
        System.arraycopy(data, 0, packet, 5, data.length);

        return packet;
    }

    /**
     * 把数据追加到 CFP 输出缓冲区中，等待后续 flushPacket 一次性封包发送。
     *
     * @param bytes 待追加到缓冲区的字节数组
     */
    private void bufferBytes(byte[] bytes) {
        // The buffer is created lazily and set back to null by flushPacket, so each flush starts a
        // fresh packet.
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
        }

        try {
            buffer.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把当前 CFP 输出缓冲区中的内容按 CFP 协议封包并写入打印机，之后重置缓冲区。
     */
    protected void flushPacket() {
        // With nothing buffered this does nothing; otherwise the whole buffer goes out as one
        // packet. If the write throws, buffer keeps its data, and the next flush sends it again
        // together with newer bytes.
        if (buffer != null) {
            try {
                outputStream.write(buildPacket(PrintCommands.packetTypeData, buffer.toByteArray()));
                // Closing a ByteArrayOutputStream has no effect; dropping the reference is what
                // resets the buffer.
                buffer.close();
                buffer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把长度编码为 3 字节大端字节数组，供 CFP 协议封包的"长度"字段使用。
     *
     * @param length 待编码的数据长度
     * @return 3 字节长度字节数组
     */
    private byte[] lengthBytes(int length) {
        // Lengths up to 16,777,215 fit, and higher bits are dropped; for 300 (0x12C) the bytes are
        // 0x00, 0x01, 0x2C.
        byte[] bytes = new byte[3];
        bytes[0] = (byte) ((length >> 16) & 0xff);
        bytes[1] = (byte) ((length >> 8) & 0xff);
        bytes[2] = (byte) (length & 0xff);
        return bytes;
    }

}
