package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * String helpers: null-safe tests, keyword/barcode cleaning, and the column layout used by the
 * receipt printers. Print widths are counted in bytes of the printer's charset (GB18030 by
 * default), so a Chinese character takes two columns and an ASCII character one; a styled
 * (enlarged) text takes twice its width.
 */
public final class StringUtil {

    /** Path segment that every downloaded advertisement file lives under. */
    public static final String adPathMark = "/advertisement/";

    private static final String DEFAULT_CHARSET = "GB18030";

    private StringUtil() {
    }

    // ---- null / empty tests

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotNullOrEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    public static String defaultIfNull(String s, String def) {
        return s == null ? def : s;
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Trimmed text with line breaks and tabs removed; null gives "". */
    public static String normalize(String s) {
        return normalize(s, "");
    }

    public static String normalize(String s, String def) {
        if (s == null) {
            return def;
        }
        return s.replace("\r", "").replace("\n", "").replace("\t", "").trim();
    }

    public static String clean(String s) {
        return normalize(s);
    }

    public static String cleanInput(String s) {
        return normalize(s);
    }

    public static String normalizeInput(String s) {
        return normalize(s);
    }

    /** Keeps only the characters a barcode can hold (letters, digits, '-', '.', '_'). */
    public static String filterKeyword(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == '.' || c == '_') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Cleaned keyword, escaped for a SQLite LIKE ... ESCAPE '/' clause. */
    public static String formatKeyword(String s) {
        return sqliteEscape(normalize(s));
    }

    public static String escapeKeyword(String s) {
        return sqliteEscape(s);
    }

    /** Escapes a keyword for LIKE ... ESCAPE '/', and doubles single quotes. */
    public static String sqliteEscape(String keyWord) {
        if (keyWord == null) {
            return "";
        }
        return keyWord.replace("/", "//")
                .replace("'", "''")
                .replace("[", "/[")
                .replace("]", "/]")
                .replace("%", "/%")
                .replace("&", "/&")
                .replace("_", "/_")
                .replace("(", "/(")
                .replace(")", "/)");
    }

    // ---- barcodes, urls, files

    /** A scanned code that can be a barcode: 4 or more letters/digits, no other characters. */
    public static boolean isBarcode(String code) {
        String c = normalize(code);
        return c.length() >= 4 && c.matches("[0-9A-Za-z\\-]+");
    }

    public static String toBarcode(String code) {
        return normalize(code);
    }

    public static String prepareBarcode(String code) {
        return normalize(code);
    }

    public static boolean isUrl(String s) {
        if (s == null) {
            return false;
        }
        String lower = s.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The part after the last '/', without a query string. */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        return u.substring(u.lastIndexOf('/') + 1);
    }

    public static String getLocalFileName(String path) {
        return getFileNameFromUrl(path);
    }

    /** The last n characters, or the whole text when shorter; null gives "". */
    public static String takeLast(String s, int n) {
        if (s == null) {
            return "";
        }
        return s.length() <= n ? s : s.substring(s.length() - n);
    }

    public static String lastChars(String s, int n) {
        return takeLast(s, n);
    }

    /** The digits of a platform order number (letters and separators dropped). */
    public static String convertOrderNo(String orderNo) {
        if (orderNo == null) {
            return "";
        }
        return orderNo.replaceAll("[^0-9]", "");
    }

    public static int countChars(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    /**
     * A MIFARE key (6 bytes) from its hex text, e.g. "FFFFFFFFFFFF". Missing bytes are 0xFF;
     * non-hex text is taken as its own bytes.
     */
    public static byte[] toKeyBytes(String pwd) {
        byte[] key = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        String p = pwd == null ? "" : pwd.trim();
        if (p.matches("[0-9A-Fa-f]+") && p.length() % 2 == 0) {
            for (int i = 0; i < key.length && i * 2 + 1 < p.length(); i++) {
                key[i] = (byte) Integer.parseInt(p.substring(i * 2, i * 2 + 2), 16);
            }
        } else {
            byte[] raw = p.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
        }
        return key;
    }

    /** Filters for free-text fields: drops emoji and other characters outside the BMP. */
    public static InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    boolean drop = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
                    if (drop && sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    } else if (!drop && sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        }};
    }

    // ---- widths

    private static String charsetOf(Object printer) {
        String cs = null;
        if (printer instanceof app.print.wholesale.Printer) {
            cs = ((app.print.wholesale.Printer) printer).getCharsetName();
        } else if (printer instanceof cn.valririo.www.hardware.printer.BasePrinter) {
            cs = ((cn.valririo.www.hardware.printer.BasePrinter) printer).getCharset();
        }
        return cs == null || cs.isEmpty() ? DEFAULT_CHARSET : cs;
    }

    private static int byteWidth(String s, String charset) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        try {
            return s.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            return displayWidthOf(s);
        }
    }

    /** Columns without a printer: 2 for CJK and other wide characters, 1 otherwise. */
    private static int displayWidthOf(String s) {
        if (s == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            w += cp < 0x1100 ? 1 : 2;
            i += Character.charCount(cp);
        }
        return w;
    }

    public static int getPrintWidth(String s, Object printer) {
        return byteWidth(s, charsetOf(printer));
    }

    public static int getPrintLength(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    public static int printWidth(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    public static int measureWidth(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    public static int displayWidth(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    public static int getDisplayWidth(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    public static int textWidth(String s, Object printer) {
        return getPrintWidth(s, printer);
    }

    /** Width of s; styled (enlarged) text takes twice the columns. */
    public static int getStyledPrintWidth(String s, boolean styled, Object printer) {
        int w = getPrintWidth(s, printer);
        return styled ? w * 2 : w;
    }

    public static int measureWidth(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int printLength(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int visualLength(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int getTextWidth(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int indentWidth(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int calcPrintLength(String s, boolean styled, Object printer) {
        return getStyledPrintWidth(s, styled, printer);
    }

    public static int calculateWidth(String s) {
        return displayWidthOf(s);
    }

    public static int getDisplayLength(String s) {
        return displayWidthOf(s);
    }

    // ---- column layout

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** s followed by fill characters up to width columns (left-aligned); longer text is kept. */
    public static String padRight(char fill, int width, String s, Object printer) {
        String t = s == null ? "" : s;
        return t + repeat(fill, width - getPrintWidth(t, printer));
    }

    /** Fill characters then s, so s ends at width columns (right-aligned). */
    public static String padLeft(char fill, int width, String s, Object printer) {
        String t = s == null ? "" : s;
        return repeat(fill, width - getPrintWidth(t, printer)) + t;
    }

    /** s centred in width columns; an odd remainder goes to the right. */
    public static String padCenter(char fill, int width, String s, Object printer) {
        String t = s == null ? "" : s;
        int rest = width - getPrintWidth(t, printer);
        if (rest <= 0) {
            return t;
        }
        int left = rest / 2;
        return repeat(fill, left) + t + repeat(fill, rest - left);
    }

    public static String alignLeft(char fill, int width, String s, Object printer) {
        return padRight(fill, width, s, printer);
    }

    public static String alignRight(char fill, int width, String s, Object printer) {
        return padLeft(fill, width, s, printer);
    }

    public static String padEnd(char fill, int width, String s, Object printer) {
        return padRight(fill, width, s, printer);
    }

    public static String padStart(char fill, int width, String s, Object printer) {
        return padLeft(fill, width, s, printer);
    }

    public static String padText(char fill, int width, String s, Object printer) {
        return padRight(fill, width, s, printer);
    }

    public static String padToWidth(char fill, int width, String s, Object printer) {
        return padRight(fill, width, s, printer);
    }

    public static String fixedColumn(char fill, int width, String s, Object printer) {
        return padRight(fill, width, s, printer);
    }

    /** Numeric column: right-aligned in width columns. */
    public static String formatColumn(char fill, int width, String s, Object printer) {
        return padLeft(fill, width, s, printer);
    }

    public static String flushLeft(int width, String s, Object printer) {
        return padRight(' ', width, s, printer);
    }

    public static String flushRight(int width, String s, Object printer) {
        return padLeft(' ', width, s, printer);
    }

    public static String flushRight(char fill, int width, String s, Object printer) {
        return padLeft(fill, width, s, printer);
    }
}
