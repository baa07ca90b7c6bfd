package cn.valririo.www.hardware.printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.RamState;

/**
 * Line layout for the templates of the cn.valririo.www.hardware printers, measured in the
 * printer's line width: wrapping, centring, columns, separator lines, titles in large print, and
 * the store header / print-time footer. A character above U+00FF counts two columns, style
 * commands none. Returned lines end with the printer's line end unless said otherwise.
 * Several names the templates use for the same layout delegate to one primitive.
 */
public class PrintUtil {

    private final BasePrinter printer;

    private final String nl;

    public PrintUtil(BasePrinter printer) {
        this.printer = printer;
        this.nl = printer.lineEndText;
    }

    private int width() {
        return printer.getLineWidth();
    }

    // ---------------------------------------------------------------- measuring

    public int textWidth(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.replace(printer.largeFontText, "").replace(printer.boldOnText, "")
                .replace(printer.boldOffText, "").replace(nl, "").replace("\n", "").replace("\r", "");
        int w = 0;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            w += c < 32 ? 0 : (c > 0xff ? 2 : 1);
        }
        return w;
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private String line(char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width(); i++) {
            sb.append(c);
        }
        return sb.append(nl).toString();
    }

    private String stripEnd(String s) {
        if (s == null) {
            return "";
        }
        String t = s;
        while (t.endsWith(nl) || t.endsWith("\n")) {
            t = t.endsWith(nl) ? t.substring(0, t.length() - nl.length()) : t.substring(0, t.length() - 1);
        }
        return t;
    }

    /** Pieces of at most maxWidth columns, without line ends; line breaks in the text split too. */
    public List<String> cutString(String text, int maxWidth) {
        List<String> result = new ArrayList<>();
        int limit = Math.max(1, maxWidth);
        String body = text == null ? "" : text.replace(nl, "\n");
        String[] paragraphs = body.split("\n", -1);
        int count = paragraphs.length;
        if (count > 1 && paragraphs[count - 1].isEmpty()) {
            count--;
        }
        for (int p = 0; p < count; p++) {
            StringBuilder piece = new StringBuilder();
            int w = 0;
            for (char c : paragraphs[p].toCharArray()) {
                int cw = c < 32 ? 0 : (c > 0xff ? 2 : 1);
                if (w + cw > limit && piece.length() > 0) {
                    result.add(piece.toString());
                    piece.setLength(0);
                    w = 0;
                }
                piece.append(c);
                w += cw;
            }
            result.add(piece.toString());
        }
        return result;
    }

    // ---------------------------------------------------------------- lines

    public String separatorLine() {
        return line('-');
    }

    public String getSeparatorLine() {
        return separatorLine();
    }

    public String getDivider() {
        return separatorLine();
    }

    public String getDividerLine() {
        return separatorLine();
    }

    public String buildDivider() {
        return separatorLine();
    }

    public String printDivider() {
        return separatorLine();
    }

    /** The line that closes a group of items: '='. */
    public String getGroupSeparatorLine() {
        return line('=');
    }

    /** The last line of a receipt body: '='. */
    public String buildBottomBorder() {
        return line('=');
    }

    /** The store name centred on one line (cut to the width). */
    public String ticketTitle() {
        String company = RamState.user == null ? "" : RamState.user.getCompany();
        List<String> pieces = cutString(company == null ? "" : company, width());
        String first = pieces.isEmpty() ? "" : pieces.get(0);
        return spaces(Math.max(0, (width() - textWidth(first)) / 2)) + first + nl;
    }

    /** The text wrapped to the given width, joined into one string. */
    public String fitLine(String text, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        for (String piece : cutString(stripEnd(text), maxWidth)) {
            sb.append(piece).append(nl);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- wrapping

    public List<String> wrapLeft(String text) {
        List<String> result = new ArrayList<>();
        for (String piece : cutString(stripEnd(text), width())) {
            result.add(piece + nl);
        }
        return result;
    }

    public List<String> wrapText(String text) {
        return wrapLeft(text);
    }

    /** With large set, the text is printed double size: half as many columns fit. */
    public List<String> wrapText(String text, int maxWidth, boolean large) {
        List<String> result = new ArrayList<>();
        int limit = large ? Math.max(1, maxWidth / 2) : maxWidth;
        for (String piece : cutString(stripEnd(text), limit)) {
            result.add(large ? printer.largeFontText + piece + printer.boldOffText + nl : piece + nl);
        }
        return result;
    }

    public ArrayList<String> splitToLines(String text, boolean large) {
        return new ArrayList<>(wrapText(text, width(), large));
    }

    public List<String> splitLines(String text) {
        return wrapLeft(text);
    }

    public List<String> getRemarkLines(String text) {
        return wrapLeft(text);
    }

    public List<String> splitRemarkLines(String text) {
        return wrapLeft(text);
    }

    public List<String> wrapCentered(String text) {
        List<String> result = new ArrayList<>();
        for (String piece : cutString(stripEnd(text), width())) {
            result.add(spaces(Math.max(0, (width() - textWidth(piece)) / 2)) + piece + nl);
        }
        return result;
    }

    public List<String> formatTitle(String text) {
        return wrapCentered(text);
    }

    public List<String> buildTitle(String text) {
        return wrapCentered(text);
    }

    public List<String> buildTitleLines(String text) {
        return wrapCentered(text);
    }

    public List<String> printCenterTitle(String text) {
        return wrapCentered(text);
    }

    /** Centred in large print (each character twice as wide). */
    public List<String> formatLargeTitle(String text) {
        List<String> result = new ArrayList<>();
        int limit = Math.max(1, width() / 2);
        for (String piece : cutString(stripEnd(text), limit)) {
            int pad = Math.max(0, (limit - textWidth(piece)) / 2);
            result.add(printer.largeFontText + spaces(pad) + piece + printer.boldOffText + nl);
        }
        return result;
    }

    /** A title that marks the receipt as reversed / cancelled: large, between separators. */
    public List<String> formatReversedTitle(String text) {
        List<String> result = new ArrayList<>();
        result.add(separatorLine());
        result.addAll(formatLargeTitle(text));
        result.add(separatorLine());
        return result;
    }

    public List<String> formatReturnTitle(String text) {
        return formatReversedTitle(text);
    }

    /** A notice at the top (reprint, re-sent): large and centred. */
    public List<String> formatNoticeTitle(String text) {
        return formatLargeTitle(text);
    }

    /** Text to be noticed (a reprint warning): medium print, wrapped. */
    public List<String> getEmphasizedLines(String text) {
        List<String> result = new ArrayList<>();
        for (String piece : cutString(stripEnd(text), Math.max(1, width() / 2))) {
            result.add(printer.boldOnText + piece + printer.boldOffText + nl);
        }
        return result;
    }

    // ---------------------------------------------------------------- columns

    /** Left text at the left edge, right text at the right edge; on separate lines if too long. */
    public List<String> formatRow(String left, String right) {
        String l = stripEnd(left);
        String r = stripEnd(right);
        List<String> result = new ArrayList<>();
        int lw = textWidth(l);
        int rw = textWidth(r);
        if (lw + rw + 1 <= width() || (lw + rw <= width() && (lw == 0 || rw == 0))) {
            result.add(l + spaces(Math.max(0, width() - lw - rw)) + r + nl);
        } else {
            result.addAll(wrapLeft(l));
            for (String piece : cutString(r, width())) {
                result.add(spaces(Math.max(0, width() - textWidth(piece))) + piece + nl);
            }
        }
        return result;
    }

    /** Same as {@link #formatRow(String, String)}. */
    public ArrayList<String> buildLeftRightLines(String left, String right) {
        return new ArrayList<>(formatRow(left, right));
    }

    public List<String> buildTwoColumns(String left, String right) {
        return formatRow(left, right);
    }

    public List<String> twoColumnLine(String left, String right) {
        return formatRow(left, right);
    }

    /** Name in what is left, quantity in width1 and total in width2 columns, both right-aligned. */
    public String formatThreeColumns(String name, String qty, String total, int width1, int width2) {
        int nameWidth = Math.max(1, width() - width1 - width2);
        List<String> names = cutString(name, nameWidth);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size() - 1; i++) {
            sb.append(names.get(i)).append(nl);
        }
        String last = names.isEmpty() ? "" : names.get(names.size() - 1);
        sb.append(last).append(spaces(Math.max(0, nameWidth - textWidth(last))));
        sb.append(spaces(Math.max(0, width1 - textWidth(qty)))).append(qty);
        sb.append(spaces(Math.max(0, width2 - textWidth(total)))).append(total);
        return sb.append(nl).toString();
    }

    /**
     * One table row: cell i in widths[i] columns, wrapped inside its column; the row takes as many
     * printed lines as its tallest cell.
     */
    public List<String> layoutTable(List<String> cells, List<Integer> widths) {
        List<List<String>> columns = new ArrayList<>();
        int height = 1;
        for (int i = 0; i < cells.size() && i < widths.size(); i++) {
            List<String> pieces = cutString(cells.get(i) == null ? "" : cells.get(i), Math.max(1, widths.get(i) - 1));
            columns.add(pieces);
            height = Math.max(height, pieces.size());
        }
        List<String> result = new ArrayList<>();
        for (int row = 0; row < height; row++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                String piece = row < columns.get(i).size() ? columns.get(i).get(row) : "";
                sb.append(piece).append(spaces(Math.max(0, widths.get(i) - textWidth(piece))));
            }
            result.add(sb.toString().replaceAll("\\s+$", "") + nl);
        }
        return result;
    }

    // ---------------------------------------------------------------- header / footer

    /** The store name, centred. */
    public List<String> headerLines() {
        String company = RamState.user == null ? null : RamState.user.getCompany();
        List<String> result = new ArrayList<>();
        if (company != null && !company.isEmpty()) {
            result.addAll(wrapCentered(company));
        }
        return result;
    }

    /** Separator, print time (Chinese label when chinese is set) and two blank lines. */
    public List<String> footerLines(boolean chinese) {
        List<String> result = new ArrayList<>();
        result.add(separatorLine());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        result.add((chinese ? "打印时间: " : "Print time: ") + time + nl);
        result.add(nl);
        result.add(nl);
        return result;
    }
}
