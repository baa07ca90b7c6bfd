/*
 * Two static helpers: one encodes an Android Bitmap as PNG bytes, the other spells a BigDecimal
 * amount in Chinese financial numerals with yuan, jiao and fen units.
 */
package app.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class ImageMoneyUtils {
    /**
     * Compresses the whole bitmap into memory and returns the bytes. When recycle is true, the
     * bitmap is recycled after compression, so the caller must not draw it afterwards.
     */
    public static byte[] toPngBytes(Bitmap source, boolean recycle) {
        //作为输出流和这个字节数组
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //将bitmap 格式转换成 PNG 格式然后在经bos输出
        source.compress(Bitmap.CompressFormat.PNG, 100, bos);
        //释放图片
        if (recycle) {
            source.recycle();
        }
        //bos转换为字节数组
        byte[] bs = bos.toByteArray();
        try {
            //关闭
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    /*
    这个方法用来实现
    * 166.00                179.88
    *
    * ==>
    *
    * 壹佰陆拾陆元整        壹佰柒拾玖元捌角捌分
    */
    public static String toChineseAmount(BigDecimal numberOfMoney) {
        // A null amount yields the single character 零 instead of an exception.
        if (numberOfMoney == null) {
            return "零";
        }
        final String[] ANGLE = {"角", "分"};
        final String[] CN_NUM = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
        final String[][] CN_UNIT = {{"元", "万", "亿"},{"", "拾", "佰", "仟"}};
        String signStr = "";
        // 处理负数
        if (numberOfMoney.compareTo(BigDecimal.ZERO) < 0)
        {
            signStr = "负";
        }
        // 取正数
        BigDecimal absBig = numberOfMoney.abs();
        final String absBigStr = absBig.toString();
        String decimalStr;
        Integer integers;
        String angle = "";
        // 是否存在小数点
        if (absBigStr.contains("."))
        {
            String[] split = absBigStr.split("\\.");
            if (split.length > 1)
            {
                decimalStr = split[1];
                // Only the first two fractional digits are used, so 179.888 reads as 179.88. A
                // single digit such as 0.5 counts as jiao and gives 伍角.
                decimalStr = decimalStr.length() > 2 ? decimalStr.substring(0, 2) : decimalStr;
                integers = Integer.valueOf(decimalStr);
                for (int i = 0; i < decimalStr.length() && i < 2; i++)
                {   //拼接各部分角、分数值的转化结果
                    angle = (CN_NUM[integers % 10] + ANGLE[decimalStr.length() - i - 1]) + angle;
                    integers /= 10;
                }
                //使用正则表达式去除拼接结果中的汉字零 => 0.06 零角陆分 => 陆分
                angle = angle.replaceAll("(零.)+", "");
            }
        }
        if (angle.length() < 1)
        {
            angle = "整";
        }
        // Example 179.88: the fraction gives 捌角捌分, and 179 fills the 元 group as 零仟壹佰柒拾玖. The
        // leading 零仟 is stripped later, leaving 壹佰柒拾玖元捌角捌分. The integer part comes from intValue
        // and is split into groups of four digits under 元, 万 and 亿.
        integers = absBig.intValue();
        for (int i = 0; i < CN_UNIT[0].length && integers > 0; i++)
        {
            String tempNum = "";
            for (int j = 0; j < CN_UNIT[1].length && absBig.compareTo(BigDecimal.ZERO) > 0; j++)
            {
                tempNum = (CN_NUM[integers % 10] + CN_UNIT[1][j]) + tempNum;
                integers /= 10;
            }
            //上面的拼接结果可能会有零存在,如果拼接结果中出现零,便传递给下面进行处理
            tempNum = tempNum.replaceAll("(零.)*零$", "").replaceAll("^$", "零");
            angle = tempNum + CN_UNIT[0][i] + angle;
        }
        //去除元前面的汉字零
        angle = angle.replaceAll("(零.)*零元", "元");
        //去除第一段汉字零
        angle = angle.replaceFirst("(零.)+", "");
        //连续的汉字零合并为一个零
        angle = angle.replaceAll("(零.)+", "零");
        //整数和小数部分都为零 0.00
        angle = angle.replaceAll("^整$", "零元整");
        return signStr + angle;
    }
}
