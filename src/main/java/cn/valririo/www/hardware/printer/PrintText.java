/*
 * Holds one text entry and its print type. All widths derive from the display length that
 * StringUtil reports for the content, and print type 2 doubles each one.
 */
package cn.valririo.www.hardware.printer;

import app.util.StringUtil;

/**
 * @ClassName: PrintText.class
 * @Description: 小票机打印条目
 */

public class PrintText {

    private String content;// 文字内容

    private int printType;// 打印类型

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int getBaseWidth() {
        return StringUtil.getDisplayLength(content);
    }

    public int getDisplayWidth() {
        return printType == 2 ? getBaseWidth() * 2 : getBaseWidth();
    }

    /**
     * Counts 12 bytes per display unit, or 24 for type 2. For example, a display length of 5 gives
     * 60 bytes, or 120 for type 2.
     */
    public int getRawByteCount() {
        return printType == 2 ? getBaseWidth() * 24 : getBaseWidth() * 12;
    }
}
