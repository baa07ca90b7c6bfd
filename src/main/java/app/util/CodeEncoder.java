package app.util;

/**
 * Writes numbers with a given digit alphabet (its length is the base); "0123456789" gives plain
 * decimal text. null gives "".
 */
public final class CodeEncoder {

    private final String alphabet;

    public CodeEncoder(String alphabet) {
        if (alphabet == null || alphabet.length() < 2) {
            throw new IllegalArgumentException("alphabet needs at least two digits");
        }
        this.alphabet = alphabet;
    }

    public String encode(Number value) {
        if (value == null) {
            return "";
        }
        long v = value.longValue();
        boolean negative = v < 0;
        v = Math.abs(v);
        int base = alphabet.length();
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(alphabet.charAt((int) (v % base)));
            v /= base;
        } while (v > 0);
        if (negative) {
            sb.append('-');
        }
        return sb.reverse().toString();
    }
}
