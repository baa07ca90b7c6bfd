/*
 * Turns a bitmap into PNG bytes and a BigDecimal amount into the written Chinese capital form used
 * on receipts. The amount conversion first builds the fraction and then the integer part as
 * strings of digit and unit pairs. It then collapses runs of 零 with regular expressions, so the
 * order of those replacements matters.
 */
package cn.valririo.www.android_phone_pos.wholesale;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class ReceiptUtil {
  public static byte[] toPngBytes(Bitmap image, boolean recyclePic) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // The bitmap is compressed before it is recycled; a recycled bitmap can no longer be used, so
    // callers passing true must not draw it again.
    image.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (recyclePic) {
      image.recycle();
    }

    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 金额转换成大写
   *
   * @param currencyDigits 要转换的金额
   * @return 金额大写
   */
  public static String toChineseAmount(BigDecimal currencyDigits) {
    if (null == currencyDigits) {
      return "零";
    }

    String digits = "整";
    final String[] units = new String[]{"角", "分"};
    final String[] digitArray = new String[]{"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    final String[][] units3 = new String[][]{new String[]{"元", "万", "亿"}, new String[]{"", "拾", "佰", "仟"}};
    boolean negative = currencyDigits.compareTo(BigDecimal.ZERO) < 0;
    BigDecimal absNum = currencyDigits.abs();
    String[] arr = absNum.toString().split("\\.");
    String result = "";
    //处理小数部分
    if (arr.length > 1) {
      // Digits past the second decimal place are cut off, not rounded: 1.239 gives 壹元贰角叁分.
      String fraction = arr[1].length() > 2 ? arr[1].substring(0, 2) : arr[1];
      String temp = "";
      Integer fractionValue = Integer.valueOf(fraction);
      for (int i = 0; i < fraction.length() && i < 2; i++) {
        temp = digitArray[fractionValue % 10] + units[fraction.length() - i - 1] + temp;
        fractionValue = fractionValue / 10;
      }
      // For 105.50 the loop builds 伍角零分, and this drops every zero-unit pair to leave 伍角; a
      // fraction of 00 leaves nothing, so 整 is used below.
      result += temp.replaceAll("(零.)+", "");
    }

    if (result.length() < 1) {
      result = digits;
    }

    //处理整数部分
    int integerValue = absNum.intValue();
    for (int i = 0; i < units3[0].length && integerValue > 0; i++) {
      String temp = "";
      for (int j = 0; j < units3[1].length && absNum.compareTo(BigDecimal.ZERO) > 0; j++) {
        temp = digitArray[integerValue % 10] + units3[1][j] + temp;
        integerValue = integerValue / 10;
      }
      // In each group of four digits, trailing zeros are stripped (零仟壹佰零拾零 becomes 零仟壹佰 for 100),
      // and a group left empty becomes 零.
      temp = temp.replaceAll("(零.)*零$", "").replaceAll("^$", "零");
      result = temp + units3[0][i] + result;
    }

    //处理负数、大写处理
    return (negative ? "负" : "") + result.replaceAll("(零.)*零元", "元").replaceFirst("(零.)+", "")
        .replaceAll("(零.)+", "零").replaceAll("^整$", "零元整");
  }


}
