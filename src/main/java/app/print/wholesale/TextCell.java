/*
 * Holds a piece of text with a kind flag and sizes it from StringUtil.calculateWidth, counting
 * kind 2 as double width.
 */
package app.print.wholesale;

import app.util.StringUtil;

/**
 * 文字列
 */

public class TextCell {
    /**
     * 文字
     */
    private String text;

    /**
     * 文字种类，2 为双倍宽度
     */
    private int kind;

    public String getText() {
        return text;
    }

    public int getLineCount() {
        if (kind == 2) {
            return getTextWidth() * 2;
        } else {
            return getTextWidth();
        }
    }

    public int getTextWidth() {
        return StringUtil.calculateWidth(text);
    }

    public int getKind() {
        return kind;
    }

    /**
     * Each width unit costs 12, or 24 when kind is 2: text of width 3 gives 36, or 72 at double
     * width.
     */
    public int getLineWidth() {
        if (kind == 2) {
            return getTextWidth() * 24;
        } else {
            return getTextWidth() * 12;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
