package cn.valririo.www.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Chinese text to its pinyin, lower case and without tones ("水果" -> "shuiguo"); other characters
 * are kept. For a character with several readings the first is used.
 */
public final class Cn2SpellUtil {

    private Cn2SpellUtil() {
    }

    public static String converterToSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() * 3);
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0 && readings[0] != null) {
                sb.append(readings[0].replaceAll("[0-9]", "").replace("u:", "v"));
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
