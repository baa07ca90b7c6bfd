/*
 * Holds the fixed control byte sequences that the wholesale printers send unchanged through
 * writeBytes, and the packet type numbers that WholesalePrinterBase.flushPacket places in the
 * second byte of each CFP packet. All members are static, so every printer instance shares the
 * same arrays.
 */
package cn.valririo.www.hardware.printer;

/**
 * 打印机控制指令字节序列及 CFP 打印机数据包类型常量。
 */
public class PrintCommands
{
    public static final byte[] cmdInitialize = new byte[]{0x1B, 0x40};

    public static final byte[] cmdFormFeed = new byte[]{0x0C};

    /**
     * The two bold sequences differ only in their last byte and are package-private, so only
     * classes in this package, such as ReturnSlipPrinter, can send them.
     */
    static final byte[] cmdDisableBold = new byte[]{0x1C, 0x76, 0x00};
    static final byte[] cmdEnableBold = new byte[]{0x1C, 0x76, 0x01};

    public static final byte[] cmdResetLineSpacing = new byte[]{0x1B, 0x24, 0x00, 0x00};
    public static final byte[] cmdSetLineSpacingTight = new byte[]{0x1B, 0x32};
    public static final byte[] cmdSetLineSpacingDefault = new byte[]{0x1B, 0x30};

    /**
     * The three tab-position arrays hold identical bytes, so choosing one over another sends the
     * same sequence.
     */
    public static final byte[] cmdSetTabPositions = new byte[]{0x1B, 0x24, 0x2C, 0x01};
    public static final byte[] cmdSetTabPositionsWide = new byte[]{0x1B, 0x24, 0x2C, 0x01};
    public static final byte[] cmdSetTabPositionsNarrow = new byte[]{0x1B, 0x24, 0x2C, 0x01};
    public static final byte[] cmdSetHorizontalOffset = new byte[]{0x1B, 0x24, 0x3C, 0x01};

    public static final byte[] cmdSetPageHeightLong = new byte[]{0x1B, 0x28, 0x56, 0x02, 0x00, 0x3C, 0x00};
    public static final byte[] cmdSetPageHeightReset = new byte[]{0x1B, 0x28, 0x56, 0x02, 0x00, 0x00, 0x00};
    public static final byte[] cmdSetPageHeightMedium = new byte[]{0x1B, 0x28, 0x56, 0x02, 0x00, 0x5A, 0x00};
    public static final byte[] cmdSetPageHeightShort = new byte[]{0x1B, 0x28, 0x56, 0x02, 0x00, 0x78, 0x00};
    public static final byte[] cmdSetPageHeightCustom = new byte[]{0x1B, 0x28, 0x56, 0x02, 0x00, 0x08, 0x01};

    /**
     * The small and medium graphics-width arrays hold identical bytes; only the large one differs,
     * in its last two bytes.
     */
    public static final byte[] cmdSetGraphicsWidthSmall = new byte[]{0x1B, 0x28, 0x43, 0x02, 0x00, 0x4A, 0x01};
    public static final byte[] cmdSetGraphicsWidthMedium = new byte[]{0x1B, 0x28, 0x43, 0x02, 0x00, 0x4A, 0x01};
    public static final byte[] cmdSetGraphicsWidthLarge = new byte[]{0x1B, 0x28, 0x43, 0x02, 0x00, (byte) 0x94, 0x02};

    public static final byte[] cmdSetQualityDraft = new byte[]{0x1B, 0x28, 0x55, 0x01, 0x00, 0x14};

    public static final byte[] cmdSetQualityStandard = new byte[]{0x1B, 0x28, 0x55, 0x01, 0x00, 0x3C};

    /**
     * Holds the same bytes as cmdSetQualityStandard.
     */
    public static final byte[] cmdSetQualityHigh = new byte[]{0x1B, 0x28, 0x55, 0x01, 0x00, 0x3C};

    public static final byte[] cmdSetAlignLeft = new byte[]{0x1B, 0x3C};

    public static final byte[] cmdSetCutPaper = new byte[]{0x1B, 0x73, 0x55, 0x00};

    /** CFP 打印机数据包类型 */
    public static int packetTypeData = 0x50;
    public static int packetTypeStatus = 0x51;
}
