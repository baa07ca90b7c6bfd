/*
 * Holds the fixed command byte sequences that receipt printers send through printBytes. It also
 * holds the packet type that flushBuffer writes into the header of each buffered CFP packet.
 */
package app.print.wholesale;

public class EscPosCommands {
    // 全部使用标准字节数组表示命令
    public static final byte[] CMD_ALIGN_CENTER = {0x1B, 0x28, 0x55, 0x01, 0x00, 0x3C};
    public static final byte[] CMD_ALIGN_LEFT = {0x1B, 0x28, 0x55, 0x01, 0x00, 0x14};
    public static final byte[] CMD_SET_WIDTH = {0x1B, 0x28, 0x43, 0x02, 0x00, (byte) 0x94, 0x02};
    public static final byte[] CMD_SET_SPACING = {0x1B, 0x28, 0x43, 0x02, 0x00, 0x4A, 0x01};
    public static final byte[] CMD_SET_SPACING_ALT = {0x1B, 0x28, 0x43, 0x02, 0x00, 0x4A, 0x01};
    /**
     * Sent at the start of the settlement receipt, and again after CMD_END when a job finishes.
     */
    public static final byte[] CMD_INIT = {0x1B, 0x40};
    public static final byte[] CMD_FORM_FEED = {0x0C};
    /**
     * Package-private, so only classes in app.print.wholesale can send it.
     */
    static final byte[] CMD_SET_CODEPAGE = {0x1C, 0x76, 0x01};
    public static final byte[] CMD_RESET_POSITION = {0x1B, 0x24, 0x00, 0x00};
    public static final byte[] CMD_BOLD_ON = {0x1B, 0x30};
    public static final byte[] CMD_LINE_FEED = {0x1B, 0x32};
    public static final byte[] CMD_ALIGN_RIGHT = {0x1B, 0x28, 0x55, 0x01, 0x00, 0x3C};
    public static final byte[] CMD_CUT = {0x1B, 0x73, 0x55, 0x00};
    public static final byte[] CMD_END = {0x1B, 0x3C};
    // 缓冲数据打包发送时使用的命令类型
    public static int commandType = 80;
}
