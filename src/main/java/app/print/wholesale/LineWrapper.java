package app.print.wholesale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkUser;

/**
 * Lays text out in the printer's line length: wrapping, centring, two-column rows, separator
 * lines, and the store header / print-time footer of a receipt. Widths are counted in print
 * columns: a character above U+00FF (Chinese) takes two columns, style commands take none.
 * Every returned line ends with the printer's line end.
 *
 * The receipt layouts were written against several names for the same operations; each name is
 * kept as a method here and delegates to one of the primitives
 * ({@link #wrapText(String)}, {@link #centerLines(String)}, {@link #pair(String, String)},
 * {@link #separatorLine()}).
 */
public class LineWrapper {

    private final Printer printer;

    private final String nl;

    public LineWrapper(Printer printer) {
        this.printer = printer;
        this.nl = printer.newlineString;
    }

    private int lineLen() {
        return printer.maxLineLen;
    }

    // ---------------------------------------------------------------- measuring

    /** Print columns of a string: style commands and line ends count 0, wide characters 2. */
    public int width(String s) {
        if (s == null) {
            return 0;
        }
        String text = stripCommands(s);
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += charWidth(text.charAt(i));
        }
        return w;
    }

    private String stripCommands(String s) {
        return s.replace(printer.textStyleLargeStr, "").replace(printer.textStyleMediumStr, "")
                .replace(printer.textStyleNormalStr, "").replace(nl, "").replace("\n", "").replace("\r", "");
    }

    private static int charWidth(char c) {
        if (c < 32) {
            return 0;
        }
        return c > 0xff ? 2 : 1;
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    private String stripLineEnd(String s) {
        if (s == null) {
            return "";
        }
        String t = s;
        while (t.endsWith(nl) || t.endsWith("\n")) {
            t = t.endsWith(nl) ? t.substring(0, t.length() - nl.length()) : t.substring(0, t.length() - 1);
        }
        return t;
    }

    // ---------------------------------------------------------------- primitives

    /**
     * Splits text into pieces of at most maxWidth columns (a piece is never empty unless the text
     * is), without line ends. Existing line breaks start a new piece.
     */
    public List<String> split(String text, int maxWidth) {
        List<String> result = new ArrayList<>();
        if (maxWidth <= 0) {
            maxWidth = 1;
        }
        String body = text == null ? "" : text.replace(nl, "\n");
        String[] paragraphs = body.split("\n", -1);
        int count = paragraphs.length;
        // a trailing line end does not open an empty last line
        if (count > 1 && paragraphs[count - 1].isEmpty()) {
            count--;
        }
        for (int p = 0; p < count; p++) {
            String para = paragraphs[p];
            StringBuilder line = new StringBuilder();
            int w = 0;
            for (int i = 0; i < para.length(); i++) {
                char c = para.charAt(i);
                int cw = charWidth(c);
                if (w + cw > maxWidth && line.length() > 0) {
                    result.add(line.toString());
                    line.setLength(0);
                    w = 0;
                }
                line.append(c);
                w += cw;
            }
            result.add(line.toString());
        }
        return result;
    }

    /** Text wrapped to the line length, one list entry per printed line. */
    public List<String> wrapText(String text) {
        return wrapLines(text, lineLen());
    }

    /** Text wrapped to width columns; the result also reads as the joined text. */
    public Lines wrapText(String text, int width) {
        Lines lines = new Lines();
        for (String piece : split(text, width)) {
            lines.add(piece + nl);
        }
        return lines;
    }

    /** With large set, the text is printed double size, so only half as many characters fit. */
    public List<String> wrapText(String text, boolean large) {
        if (!large) {
            return wrapText(text);
        }
        List<String> result = new ArrayList<>();
        for (String piece : split(text, Math.max(1, lineLen() / 2))) {
            result.add(printer.textStyleLargeStr + piece + printer.textStyleNormalStr + nl);
        }
        return result;
    }

    /** Each line centred in the line length. */
    public List<String> centerLines(String text) {
        List<String> result = new ArrayList<>();
        for (String piece : split(stripLineEnd(text), lineLen())) {
            int pad = Math.max(0, (lineLen() - width(piece)) / 2);
            result.add(spaces(pad) + piece + nl);
        }
        return result;
    }

    /** Each line pushed to the right edge. */
    public List<String> rightAlignedLines(String text) {
        List<String> result = new ArrayList<>();
        for (String piece : split(stripLineEnd(text), lineLen())) {
            result.add(spaces(Math.max(0, lineLen() - width(piece))) + piece + nl);
        }
        return result;
    }

    /**
     * Left text at the left edge, right text at the right edge of one line. When both do not fit
     * with a space between, the left text is wrapped on its own lines and the right text follows
     * right-aligned on the next line.
     */
    public List<String> pair(String left, String right) {
        String l = stripLineEnd(left);
        String r = stripLineEnd(right);
        List<String> result = new ArrayList<>();
        int lw = width(l);
        int rw = width(r);
        if (lw + rw + 1 <= lineLen() || (lw + rw <= lineLen() && (lw == 0 || rw == 0))) {
            result.add(l + spaces(Math.max(0, lineLen() - lw - rw)) + r + nl);
        } else {
            for (String piece : split(l, lineLen())) {
                result.add(piece + nl);
            }
            result.addAll(rightAlignedLines(r));
        }
        return result;
    }

    /** Same as {@link #pair(String, String)}: left text at the left edge, right text at the right. */
    public List<String> joinLeftRight(String left, String right) {
        return pair(left, right);
    }

    /** A line of dashes across the paper. */
    public String separatorLine() {
        return repeat('-', lineLen()) + nl;
    }

    /** The store name (centred), as it heads every receipt. */
    public List<String> storeHeader() {
        SdkUser user = RamState.user;
        String company = user == null ? null : user.getCompany();
        List<String> result = new ArrayList<>();
        if (company != null && !company.isEmpty()) {
            result.addAll(centerLines(company));
        }
        return result;
    }

    /**
     * The end of a receipt: a separator and the print time. Chinese labels when chinese is set,
     * English ones otherwise; then blank lines to tear the paper off.
     */
    public List<String> footer(boolean chinese) {
        List<String> result = new ArrayList<>();
        result.add(separatorLine());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        result.add((chinese ? "打印时间: " : "Print time: ") + time + nl);
        result.add(nl);
        result.add(nl);
        return result;
    }

    // ---------------------------------------------------------------- separators

    public String getSeparatorLine() { return separatorLine(); }

    public String separator() { return separatorLine(); }

    public String dividerLine() { return separatorLine(); }

    public String dashLine() { return separatorLine(); }

    public String getDividerLine() { return separatorLine(); }

    public String getSectionLine() { return separatorLine(); }

    /** The line that closes a group of items: a line of '='. */
    public String getGroupEndLine() { return repeat('=', lineLen()) + nl; }

    public String closingLine() { return repeat('=', lineLen()) + nl; }

    public String groupEnd() { return getGroupEndLine(); }

    /** One empty line, as a list for addAll. */
    public List<String> emptyLine() {
        List<String> l = new ArrayList<>(1);
        l.add(nl);
        return l;
    }

    public List<String> centeredTitle(String s) { return centerLines(s); }

    /** A section heading: the text centred. */
    public List<String> header(String s) { return centerLines(s); }

    public List<String> pairRow(String l, String r) { return pair(l, r); }

    /** A banner block (void / return notice): the text centred, wrapped to the line width. */
    public List<String> blockLines(String s) { return centerLines(s); }

    /** An empty line. */
    public String blankLine() { return nl; }

    public String lineBreak() { return nl; }

    // ---------------------------------------------------------------- centred titles

    public List<String> getTitleLines(String s) { return centerLines(s); }

    public List<String> titleLines(String s) { return centerLines(s); }

    public List<String> headerLines(String s) { return centerLines(s); }

    public List<String> centeredLines(String s) { return centerLines(s); }

    public List<String> formatTitle(String s) { return centerLines(s); }

    public List<String> getSubTitleLines(String s) { return centerLines(s); }

    public List<String> headingLines(String s) { return centerLines(s); }

    public List<String> noticeLines(String s) { return centerLines(s); }

    public List<String> getHeadingLines(String s) { return centerLines(s); }

    public List<String> title(String s) { return centerLines(s); }

    public List<String> subtitleLines(String s) { return centerLines(s); }

    public List<String> wrapCentered(String s) { return centerLines(s); }

    public List<String> formatCenterText(String s) { return centerLines(s); }

    public List<String> buildHeadingLines(String s) { return centerLines(s); }

    public List<String> buildTitleLines(String s) { return centerLines(s); }

    public List<String> formatHeading(String s) { return centerLines(s); }

    public List<String> wrapTitle(String s) { return centerLines(s); }

    // ---------------------------------------------------------------- store header / footer

    public List<String> headerLines() { return storeHeader(); }

    public List<String> getHeaderLines() { return storeHeader(); }

    public List<String> leadingLines() { return storeHeader(); }

    public List<String> headerBanner() { return storeHeader(); }

    public List<String> buildStoreHeader() { return storeHeader(); }

    public List<String> formatReceiptHeader() { return storeHeader(); }

    public List<String> header() { return storeHeader(); }

    public List<String> getFooterLines(boolean chinese) { return footer(chinese); }

    public List<String> trailingLines(boolean chinese) { return footer(chinese); }

    public List<String> buildFooterLines(boolean chinese) { return footer(chinese); }

    public List<String> footerLines(boolean chinese) { return footer(chinese); }

    // ---------------------------------------------------------------- two columns

    public List<String> formatTwoColumns(String l, String r) { return pair(l, r); }

    public List<String> twoColumnLines(String l, String r) { return pair(l, r); }

    public List<String> leftRight(String l, String r) { return pair(l, r); }

    public List<String> buildTwoColumnLines(String l, String r) { return pair(l, r); }

    public List<String> getTwoColumnLines(String l, String r) { return pair(l, r); }

    public List<String> wrapPair(String l, String r) { return pair(l, r); }

    public List<String> suffixed(String l, String r) { return pair(l, r); }

    /** Coupon name in leftWidth columns, count and discount right-aligned in rightWidth each. */
    public String formatThreeColumns(String name, String cnt, String discount, int leftWidth, int rightWidth) {
        return couponRow(name, cnt, discount, leftWidth, rightWidth);
    }

    public String couponRow(String name, String cnt, String discount, int leftWidth, int rightWidth) {
        StringBuilder sb = new StringBuilder();
        List<String> names = split(name, Math.max(1, leftWidth));
        for (int i = 0; i < names.size() - 1; i++) {
            sb.append(names.get(i)).append(nl);
        }
        String last = names.isEmpty() ? "" : names.get(names.size() - 1);
        sb.append(last).append(spaces(Math.max(0, leftWidth - width(last))));
        sb.append(spaces(Math.max(0, rightWidth - width(cnt)))).append(cnt);
        sb.append(spaces(Math.max(0, rightWidth - width(discount)))).append(discount);
        sb.append(nl);
        return sb.toString();
    }

    // ---------------------------------------------------------------- wrapping

    public List<String> wrap(String s, int width) { return wrapText(s, width); }

    public List<String> wrapLine(String s) { return wrapText(s); }

    public ArrayList<String> wrapLines(String s) { return wrapLines(s, lineLen()); }

    public ArrayList<String> wrapLines(String s, int width) {
        ArrayList<String> result = new ArrayList<>();
        for (String piece : split(s, width)) {
            result.add(piece + nl);
        }
        return result;
    }

    /** With large set the lines are printed double size (half the characters per line). */
    public ArrayList<String> wrapLines(String s, int width, boolean large) {
        if (!large) {
            return wrapLines(s, width);
        }
        ArrayList<String> result = new ArrayList<>();
        for (String piece : split(s, Math.max(1, width / 2))) {
            result.add(printer.textStyleLargeStr + piece + printer.textStyleNormalStr + nl);
        }
        return result;
    }

    public List<String> wrappedLines(String s) { return wrapText(s); }

    public List<String> wrapInfo(String s) { return wrapText(s); }

    public List<String> wrapLabel(String s) { return wrapText(s); }

    public List<String> wrapIndex(String s) { return wrapText(s); }

    public List<String> infoLines(String s) { return wrapText(s); }

    public List<String> bodyLines(String s) { return wrapText(s); }

    public List<String> toLineList(String s) { return wrapText(s); }

    public List<String> splitByWidth(String s, int width) { return wrapLines(s, width); }

    public List<String> wrapToList(String s, int width) { return wrapLines(s, width); }

    public List<String> splitToWidth(String s, int width, boolean large) { return wrapLines(s, width, large); }

    /** The wrapped text as one string. */
    public String wrapString(String s, int width) { return wrapText(s, width).toString(); }

    public String fitToWidth(String s, int width) { return wrapText(s, width).toString(); }

    public List<String> buildRightAlignedLines(String s) { return rightAlignedLines(s); }

    /**
     * Printed lines that also read as their joined text, so a result can go into a list of lines
     * or into a template string.
     */
    public static class Lines extends ArrayList<String> implements CharSequence {

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (String line : this) {
                sb.append(line);
            }
            return sb.toString();
        }

        @Override
        public int length() {
            return toString().length();
        }

        @Override
        public char charAt(int index) {
            return toString().charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return toString().subSequence(start, end);
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }
    }
}
