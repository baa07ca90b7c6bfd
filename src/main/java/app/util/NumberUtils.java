/*
 * Numeric helpers built on BigDecimal: zero tests, lenient parsing, and formatting whose scale
 * comes from AppSettings.priceDecimalPlaces, RamState.roundingType and DeviceUtil.isPad. It also
 * makes codes and ids: 13-digit barcodes from the user id, a timestamp and calcCheckDigit; short
 * timestamp or random codes that loop until ProductDao finds no product using them;
 * millisecond-plus-random longs; and MD5-based longs via CodecUtils.md5Hex. The later part of the
 * class is aliases that forward to these methods, so changing a target changes every alias that
 * calls it.
 */
package app.util;

import android.text.TextUtils;

import cn.valririo.www.database.ProductDao;
import app.log.Logger;

import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

public class NumberUtils {

    public static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    public static final BigDecimal NUM_998 = new BigDecimal(998);

    public static final BigDecimal NUM_999 = new BigDecimal(999);

    public static final BigDecimal GRAMS_PER_POUND = new BigDecimal("453.59237");

    public static final BigDecimal SIXTEEN = new BigDecimal(16);

    public static final BigDecimal SIXTY = new BigDecimal(60);

    public static final BigDecimal NUM_1440 = new BigDecimal(1440);

    /**
     * Uses compareTo, so 0.00 and 0 both count as zero; null gives false.
     */
    public static boolean isNonZero(BigDecimal bigDecimal) {
        return bigDecimal != null && bigDecimal.compareTo(BigDecimal.ZERO) != 0;
    }

    public static final boolean isZeroOrNull(BigDecimal v) {
        return v == null || v.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * The regex must match the whole string, so "" gives false while isAllDigits("") gives true.
     */
    public static boolean isDigits(String str) {
        String regularExpression = "[0-9]+";
        return Pattern.matches(regularExpression, str);
    }

    /**
     * Character.isDigit accepts any Unicode digit, not only 0-9, and an empty string returns true.
     */
    public static boolean isAllDigits(String str) {
        int len = str.length();
        while (--len >= 0) {
            if (!Character.isDigit(str.charAt(len))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expects n >= 0. 16^15 still fits in a long, which is what hashToLong needs, while 16^16
     * wraps to 0.
     */
    public static long pow16(int n) {
        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return 16;
        } else {
            return pow16(n - 1) * 16;
        }
    }

    public static BigDecimal parseDecimal(String str) {
        return parseDecimalOrDefault(str, BigDecimal.ZERO);
    }

    public static BigDecimal parseDecimalOrDefault(String str, BigDecimal defaultValue) {
        // null, "" and "." give the default exactly as passed. Anything else goes through
        // normalizeDecimal, so "1.500" gives 1.5, and unparsable "abc" logs and gives the
        // normalized default.
        if (str == null || str.equals("") || str.equals(".")) {
            return defaultValue;
        }

        BigDecimal v = defaultValue;
        try {
            v = new BigDecimal(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return normalizeDecimal(v);
    }

    public static final int parseIntSafe(String number) {
        // null, or text that is not a plain int such as "1.5" or "99999999999", gives 0.
        if (number == null) {
            return 0;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

    private static String trimTrailingDot(String numStr) {
        // Acts only when a dot appears after the first character, so "12." becomes "12".
        if (numStr.indexOf(".") > 0) {
            numStr = numStr.replaceAll("[.]$", "");
        }

        return numStr;
    }

    public static String trimTrailingZeros(String numStr) {
        // Acts only when a dot appears after index 0, so "100" stays as it is while "100.00"
        // becomes "100." and then "100". The lazy quantifier still runs to the end of the string
        // because of the $ anchor.
        if (numStr.indexOf(".") > 0) {
            // 去掉多余的0
            numStr = numStr.replaceAll("0+?$", "");

            // 如最后一位是.则去掉
            numStr = numStr.replaceAll("[.]$", "");
        }

        return numStr;
    }

    // 计算检查位
    public static int calcCheckDigit(String barcode) {
        // Mod-10 check digit: from the right, digits alternate weights 3 and 1, starting with 3,
        // and the result is (10 - sum % 10) % 10. For "12", 2*3 + 1 = 7, which gives 3. Empty text
        // or any non-digit gives -1.
        if (TextUtils.isEmpty(barcode)) {
            return -1;
        }

        char[] chars = barcode.toCharArray();
        int evenSum = 0, oddSum = 0;

        int len = chars.length;
        boolean isEven = true;
        for (int i = len - 1; i > -1; i--) {
            char c = chars[i];

            if (!NumberUtils.isAllDigits(c + "")) {
                return -1;
            }

            int n = Integer.parseInt(c + "");
            if (isEven) {
                evenSum += n;
            } else {
                oddSum += n;
            }
            isEven = !isEven;
        }

        int checkDigit = (evenSum * 3 + oddSum) % 10;
        if (checkDigit != 0) {
            checkDigit = 10 - checkDigit;
        }

        return checkDigit;
    }

    public static final BigDecimal THOUSAND = new BigDecimal(1000);
    public static final BigDecimal MINUS_ONE = new BigDecimal(-1);
    public static final BigDecimal FIVE_HUNDRED = new BigDecimal(500);

    public static BigDecimal normalizeDecimal(BigDecimal d) {
        // stripTrailingZeros turns 100 into 1E+2; rebuilding from the plain string restores scale
        // 0, so whole values come back as 100, not in exponent form.
        String dStr = d.stripTrailingZeros().toPlainString();
        if (dStr.indexOf(".") == -1) {
            return new BigDecimal(dStr);
        }

        if (d.compareTo(BigDecimal.ZERO) == 0)
            return BigDecimal.ZERO;

        // Decimal values keep only their significant fraction digits, so 2.500 becomes 2.5.
        return d.stripTrailingZeros();
    }

    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    public static String generateBarcode() {
        while (true) {
            long userId = RamState.user.getId();
            String mark = "";
            // The cast applies to userId before the %. n from 0 to 9 gives prefix 020-029, 10 to
            // 19 gives 040-049, and 20 to 119 gives 200-299. For example, user id 125 gives n = 5
            // and prefix "025".
            int n = (int) userId % 120;
            if (n > 19) {
                mark = String.format("%03d", n - 20 + 200);
            } else if (n > 9) {
                mark = String.format("%03d", n + 30);
            } else {
                mark = String.format("%03d", n + 20);
            }

            //generate code13
            String code12 = mark + timestampThreeDigits();
            // Three prefix digits plus nine timestamp digits make 12 digits, and the check digit
            // makes the 13th.
            int checkNo = calcCheckDigit(code12);
            String code13 = code12 + checkNo;
            // Retries until no product has this barcode; the 50 ms sleep moves the millisecond
            // timestamp so the next try differs.
            if (ProductDao.getInstance().query("barcode=?", new String[]{code13}).size() == 0) {
                return code13;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String generateCode22() {
        while (true) {
            // A 7-character code with no check digit, retried every 50 ms until no product barcode
            // equals it.
            String code = "22" + timestampTwoDigits();
            if (ProductDao.getInstance().query("barcode=?", new String[]{code}).size() == 0) {
                return code;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String generateRandomCode() {
        while (true) {
            Random rand = new Random();
            // Eight zero-padded digits from 0 to 99999999, checked against attribute4 rather than
            // barcode, with a fresh Random on each round.
            int n = rand.nextInt(100000000);

            // 限定范围
            String code = (new DecimalFormat("00000000")).format(n);
            if (ProductDao.getInstance().query("attribute4=?", new String[]{code}).size() == 0) {
                return code;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static long generateTimestampId() {
        Random rand = new Random();
        int n = rand.nextInt(1000000);

        // 限定范围
        DecimalFormat df = new DecimalFormat("000000");

        // Appending six zero-padded digits makes the value milliseconds * 1,000,000 + n, so ids
        // from one millisecond differ only by the random part; parseLong throws once that value
        // exceeds Long.MAX_VALUE.
        return Long.parseLong(System.currentTimeMillis() + df.format(n));
    }

    public static String formatTwoDecimals(BigDecimal v) {
        // null gives "0", 2.50 gives "2.5" and 3 gives "3".
        return formatWithScale(v, "0", 2);
    }

    public static BigDecimal parseScaledQuantity(String s) {
        BigDecimal v = BigDecimal.ZERO;
        if (!TextUtils.isEmpty(s)) {
            // Non-numeric text throws NumberFormatException, and null or empty gives zero; the
            // result always carries the configured scale.
            v = new BigDecimal(s);
        }

        return v.setScale(AppSettings.priceDecimalPlaces, RoundingMode.HALF_UP);
    }

    public static BigDecimal scaleQuantity(BigDecimal quantity) {
        return quantity.setScale(AppSettings.priceDecimalPlaces, RoundingMode.HALF_UP);
    }

    /**
     * 保留五位小数，为整数时只显示整数部分
     */
    public static String formatFiveDecimals(BigDecimal v) {
        if (v == null) {
            return "0";
        }

        // 若整体数字后面为.0则只显示整数
        if (isInteger(v)) {
            // Reached only for whole values inside the int range, since isInteger compares against
            // intValue, so 3.000 prints "3". Other values keep five places with their zeros, so
            // 2.5 prints "2.50000".
            return "" + v.intValue();
        }

        v = v.setScale(5, RoundingMode.HALF_UP);
        return v.toPlainString();
    }

    /**
     * Format amount， pad 保留两位小数，手机上后面为0时会省略
     */
    public static String formatAmount(BigDecimal v) {
        if (v == null) {
            return "0";
        }

        if (DeviceUtil.isPad()) {
            // Pads always show two places (2.5 gives "2.50"); other devices go through
            // formatDefault, which drops trailing zeros.
            return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }

        return formatDefault(v);
    }

    /**
     * 根据小数点设置格式化金额
     */
    public static String formatPrice(BigDecimal v) {
        if (v == null) {
            return "0";
        }

        // Two HALF_UP places is the fallback when the rounding type matches none of the four cases
        // below, the same choices roundByRule makes. For 12.35, ROUNDING_JIAO gives 12.4,
        // WIPE_ZERO_FEN gives 12.3, and ROUNDING_YUAN and WIPE_ZERO_JIAO both give 12.
        String vStr = v.setScale(2, RoundingMode.HALF_UP).toPlainString();

        if (RamState.roundingType == RoundingType.ROUNDING_JIAO) {
            vStr = v.setScale(1, RoundingMode.HALF_UP).toPlainString();
        } else if (RamState.roundingType == RoundingType.ROUNDING_YUAN) {
            vStr = v.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else if (RamState.roundingType == RoundingType.WIPE_ZERO_FEN) {
            vStr = v.setScale(1, RoundingMode.DOWN).toPlainString();
        } else if (RamState.roundingType == RoundingType.WIPE_ZERO_JIAO) {
            vStr = v.setScale(0, RoundingMode.DOWN).toPlainString();
        }

        // Pads keep trailing zeros, as in "12.30", while other devices trim them to "12.3".
        if (DeviceUtil.isPad()) {
            return NumberUtils.trimTrailingDot(vStr);
        }
        return NumberUtils.trimTrailingZeros(vStr);
    }

    /**
     * 保留两位小数
     */
    public static BigDecimal scaleTwo(BigDecimal decimal) {
        return decimal.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 根据pos配置进行保留小数，后面为0时会省略
     */
    public static String formatDefault(BigDecimal d) {
        return formatWithDefault(d, "0");
    }

    /**
     * 根据pos配置进行保留小数，后面为0时会省略，为null会返回defaultValue
     */
    public static String formatWithDefault(BigDecimal d, String defaultValue) {
        return formatWithScale(d, defaultValue, AppSettings.priceDecimalPlaces);
    }

    /**
     * @param d            值
     * @param defaultValue 若为null，则用defaultValue替代
     * @param scale        小数位
     */
    public static String formatWithScale(BigDecimal d, String defaultValue, int scale) {
        if (d == null) {
            return defaultValue;
        }

        // Rounds HALF_UP, then trims zeros: at scale 2, 1.005 gives "1.01", 3.10 gives "3.1" and
        // 100 gives "100".
        String s = d.setScale(scale, RoundingMode.HALF_UP).toPlainString();
        return trimTrailingZeros(s);
    }

    /**
     * 保留三位小数
     */
    public static BigDecimal scaleThree(BigDecimal decimal) {
        return decimal.setScale(3, RoundingMode.HALF_UP);
    }

    /**
     * @param divisor 除数
     * @return 结果根据系统配置保留小数
     */
    public static final BigDecimal divideScaled(BigDecimal v, BigDecimal divisor) {
        // A null operand or a zero divisor gives 0 instead of an ArithmeticException; 10 / 3 with
        // two configured places gives 3.33.
        if (v == null || divisor == null || divisor.compareTo(BigDecimal.ZERO) == 0)
            return BigDecimal.ZERO;
        return v.divide(divisor, AppSettings.priceDecimalPlaces, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 保留9位小数
     *
     * @param divisor 除数
     */
    public static final BigDecimal divideNineDigits(BigDecimal v, BigDecimal divisor) {
        if (v == null || divisor == null || divisor.compareTo(BigDecimal.ZERO) == 0)
            return BigDecimal.ZERO;
        // Keeps nine places, so 1 / 3 gives 0.333333333; the same null and zero rules apply.
        return v.divide(divisor, 9, BigDecimal.ROUND_HALF_UP);
    }


    public static String formatFloat(float f) {
        // One decimal place, with DecimalFormat's default HALF_EVEN rounding and the default
        // locale's separator; 2f gives "2.0".
        DecimalFormat formater = new DecimalFormat("0.0");
        return formater.format(f);
    }

    // 取MD5前15位，按十六进制转换为数字
    public static long hashToLong(String content) {
        // Blank or null text gives 0. Lowercasing first makes "ABC" and "abc" map to the same
        // value.
        if (content == null || content.trim().equals("")) {
            return 0;
        }
        String md5 = CodecUtils.md5Hex(content.toLowerCase());
        // Fifteen hex digits hold 60 bits, so the sum stays below Long.MAX_VALUE and is never
        // negative.
        String md5Prefix = md5.substring(0, 15);
        Logger.error("dbg", "stringMd5 ==" + md5Prefix);
        int i = 0;
        int length = md5Prefix.length();
        long result = 0;
        for (int pos = length - 1; (i < length) && (pos >= 0); pos--, i++) {
            // md5Hex returns uppercase, so lowercasing here lets the 'a'-'z' branch handle hex
            // letters. pos runs from 14 down to 0 as i runs up, so the first digit is the most
            // significant, and the prefix "000000000000010" gives 16.
            long digit = md5Prefix.toLowerCase().charAt(i);
            if (digit >= '0' && digit <= '9') {
                digit = digit - '0';
            } else if (digit >= 'a' && digit <= 'z') {
                digit = digit - 'a' + 10;
            } else {
                return 0;
            }

            result += digit * pow16(pos);
        }

        return Math.abs(result);
    }

    /**
     * The last five digits of the current millisecond, so a code repeats every 100 seconds.
     */
    public static String timestampTwoDigits() {
        long ts = System.currentTimeMillis();

        return String.format("%05d", ts % 100000);
    }

    /**
     * The last nine digits of the current millisecond, built the same way.
     */
    public static String timestampThreeDigits() {
        long ts = System.currentTimeMillis();

        return String.format("%09d", ts % 1000000000);
    }

    public static String randomAlphanumeric(int count) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // Each of count characters is drawn from 62 letters and digits; a count of 0 or less gives
        // an empty string.
        for (int i = 0; i < count; i++) {
            String charOrNum = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            sb.append(charOrNum.charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * 根据价格规则四舍五入
     */
    public static BigDecimal roundByRule(BigDecimal v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }

        // Null gives 0; otherwise the scale follows RamState.roundingType as in formatPrice. For
        // example, 9.99 gives 10 under ROUNDING_YUAN and 9 under WIPE_ZERO_JIAO, with two HALF_UP
        // places as the fallback.
        BigDecimal rounded = BigDecimal.ZERO;
        if (RamState.roundingType == RoundingType.ROUNDING_JIAO) {
            rounded = v.setScale(1, RoundingMode.HALF_UP);
        } else if (RamState.roundingType == RoundingType.ROUNDING_YUAN) {
            rounded = v.setScale(0, RoundingMode.HALF_UP);
        } else if (RamState.roundingType == RoundingType.WIPE_ZERO_FEN) {
            rounded = v.setScale(1, RoundingMode.DOWN);
        } else if (RamState.roundingType == RoundingType.WIPE_ZERO_JIAO) {
            rounded = v.setScale(0, RoundingMode.DOWN);
        } else {
            rounded = v.setScale(2, RoundingMode.HALF_UP);
        }

        return rounded;
    }

    public static boolean isInteger(BigDecimal v) {
        // Compares against intValue, so 5.00 gives true and null throws. Whole numbers outside the
        // int range, such as 3000000000, give false.
        return v.compareTo(new BigDecimal(v.intValue())) == 0;
    }

    // ---- Names the callers know this class by (MoneyFormatter, NumUtil, NumberUtil, MoneyUtils).

    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal HUNDRED = ONE_HUNDRED;
    /** Discounts are percentages: 100 means no discount. */
    public static final BigDecimal DEFAULT_DISCOUNT = ONE_HUNDRED;
    public static final BigDecimal defaultDiscount = ONE_HUNDRED;
    public static final BigDecimal DISCOUNT_FULL = ONE_HUNDRED;
    public static final BigDecimal NO_DISCOUNT = ONE_HUNDRED;
    public static final BigDecimal FULL_PERCENT = ONE_HUNDRED;
    /** The same as FULL_PERCENT: the whole width (100) shared out among the template columns. */
    public static final BigDecimal TOTAL_PERCENT = FULL_PERCENT;
    /** Quantities must be above this (-1) to count; 0 is still accepted. */
    public static final BigDecimal QTY_LOWER_BOUND = MINUS_ONE;

    /** As generateBarcode: a new 13-digit barcode no product uses yet. */
    public static String generateBarcodeNumber() {
        return generateBarcode();
    }
    public static final BigDecimal PERCENT_BASE = ONE_HUNDRED;
    public static final BigDecimal DISCOUNT_BASE = ONE_HUNDRED;
    public static final BigDecimal MAX_DISCOUNT = ONE_HUNDRED;
    /** Tax and service rates are percentages. */
    public static final BigDecimal TAX_RATE_DIVISOR = ONE_HUNDRED;
    public static final BigDecimal rateBase = ONE_HUNDRED;
    public static final BigDecimal DIVISOR = new BigDecimal(2);
    public static final BigDecimal MAX_SALE_QTY = new BigDecimal(100000);
    /** A preset pay amount of zero means "no preset". */
    public static final BigDecimal DEFAULT_AMOUNT = BigDecimal.ZERO;
    /** Scale of intermediate divisions. */
    public static final int SCALE = 9;

    /**
     * format, formatDecimal, formatNumber, formatQty, formatPoint, formatDiscount and dcm2String
     * all round to the configured places and trim zeros; null gives "0".
     */
    public static String format(BigDecimal v) {
        return formatDefault(v);
    }

    public static String formatDecimal(BigDecimal v) {
        return formatDefault(v);
    }

    public static String formatNumber(BigDecimal v) {
        return formatDefault(v);
    }

    public static String formatQty(BigDecimal v) {
        return formatDefault(v);
    }

    public static String formatPoint(BigDecimal v) {
        return formatDefault(v);
    }

    public static String formatDiscount(BigDecimal v) {
        return formatDefault(v);
    }

    public static String dcm2String(BigDecimal v) {
        return formatDefault(v);
    }

    /**
     * formatMoney, dcm2PrintString and dcm2AmountString follow the device rule of formatAmount.
     */
    public static String formatMoney(BigDecimal v) {
        return formatAmount(v);
    }

    public static String dcm2PrintString(BigDecimal v) {
        return formatAmount(v);
    }

    public static String dcm2AmountString(BigDecimal v) {
        return formatAmount(v);
    }

    /** Full-precision text for storing in the database; null stays null. */
    public static String toPreciseString(BigDecimal v) {
        // toPlainString keeps the full scale and never uses exponent form, so 2.500 stays "2.500"
        // and 1E+3 gives "1000".
        return v == null ? null : v.toPlainString();
    }

    public static String bigDecimalToString(BigDecimal v) {
        return toPreciseString(v);
    }

    public static String decimalToString(BigDecimal v) {
        return toPreciseString(v);
    }

    public static String formatForDb(BigDecimal v) {
        return toPreciseString(v);
    }

    public static String toAmountString(BigDecimal v) {
        return toPreciseString(v);
    }

    public static BigDecimal parse(String s) {
        // These parse aliases inherit parseDecimal's rules: null, "" and "." give 0, bad text logs
        // and gives 0, and results are normalized.
        return parseDecimal(s);
    }

    public static BigDecimal toBigDecimal(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal stringToBigDecimal(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal stringToDecimal(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal str2Decimal(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal parseBigDecimal(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal parseMoney(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal parseAmount(String s) {
        return parseDecimal(s);
    }

    public static BigDecimal toDecimal(String s) {
        return parseDecimal(s);
    }

    /** Same as formatWithDefault: null gives defaultValue. */
    public static String format(BigDecimal v, String defaultValue) {
        return formatWithDefault(v, defaultValue);
    }

    public static BigDecimal nullToZero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    public static BigDecimal roundMoney(BigDecimal v) {
        return roundByRule(v);
    }

    public static BigDecimal divide(BigDecimal v, BigDecimal divisor) {
        return divideScaled(v, divisor);
    }

    /** Price of one unit: amount / qty, scaled by the configured decimals (0 for qty 0). */
    public static BigDecimal getUnitPrice(BigDecimal amount, BigDecimal qty) {
        return divideScaled(amount, qty);
    }

    public static BigDecimal getDealPrice(BigDecimal subtotal, BigDecimal qty) {
        return divideScaled(subtotal, qty);
    }

    public static boolean isSameAmount(BigDecimal a, BigDecimal b) {
        // Two nulls count as equal and one null as different; otherwise compareTo ignores scale,
        // so 2.0 equals 2.00.
        if (a == null || b == null) {
            return a == b;
        }
        return a.compareTo(b) == 0;
    }

    public static boolean isValidCardNo(String cardNo) {
        // Needs 4 to 32 characters, all of them digits by Character.isDigit.
        return cardNo != null && cardNo.length() >= 4 && cardNo.length() <= 32 && isAllDigits(cardNo);
    }

    // Unique ids: milliseconds followed by six random digits (see generateTimestampId).

    public static long generateUid() {
        // Each call draws new random digits, so two ids taken in the same millisecond still differ
        // unless the six random digits repeat.
        return generateTimestampId();
    }

    public static long getRandomUid() {
        return generateTimestampId();
    }

    public static long newUid() {
        return generateTimestampId();
    }

    public static long createUid() {
        return generateTimestampId();
    }

    public static long generateTicketUid() {
        return generateTimestampId();
    }

    public static long newTicketUid() {
        return generateTimestampId();
    }

    public static long newBatchUid() {
        return generateTimestampId();
    }

    public static long generateBatchUid() {
        return generateTimestampId();
    }

    public static long newBatchId() {
        return generateTimestampId();
    }

    public static long defaultBatchId() {
        return generateTimestampId();
    }

    public static long newGroupId() {
        return generateTimestampId();
    }

    public static long generateGoodsNo() {
        return generateTimestampId();
    }

    /** Random token for request signing: 16 letters and digits. */
    public static String getRandom() {
        return randomAlphanumeric(16);
    }

    public static String randomString() {
        return randomAlphanumeric(16);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Uid of a product that is known only by its barcode (see hashToLong). */
    public static long barcodeToUid(String barcode) {
        return hashToLong(barcode);
    }

    public static long toUid(String barcode) {
        return hashToLong(barcode);
    }

    /** An order number as a long: its value when all digits, else its hash (see hashToLong). */
    public static long toLong(String orderNo) {
        // A string of at most 18 digits always fits in a long, so such numbers parse directly, and
        // "123456" gives 123456. Longer digit strings, other text, null and "" go to hashToLong,
        // where null and "" give 0.
        if (orderNo != null && !orderNo.isEmpty() && isAllDigits(orderNo) && orderNo.length() <= 18) {
            return Long.parseLong(orderNo);
        }
        return hashToLong(orderNo);
    }

    public static long toLongId(String orderNo) {
        return toLong(orderNo);
    }

    public static long toOrderUid(String orderNo) {
        return toLong(orderNo);
    }

    public static boolean isNotZero(BigDecimal v) {
        // signum ignores scale just as compareTo does in isNonZero, so the two give the same
        // result.
        return v != null && v.signum() != 0;
    }

    public static boolean isZero(BigDecimal v) {
        return isZeroOrNull(v);
    }

    /** A new external order number (see generateTimestampId). */
    public static long generateOrderNo() {
        return generateTimestampId();
    }

    public static BigDecimal parseDecimal(String str, BigDecimal defaultValue) {
        return parseDecimalOrDefault(str, defaultValue);
    }

    /** Points held as float: shown like formatDefault (exact decimal of the float's text). */
    public static String formatPoint(float v) {
        // String.valueOf gives the float's short text, so 0.1f becomes 0.1 rather than the float's
        // full binary expansion.
        return formatDefault(new BigDecimal(String.valueOf(v)));
    }
}
