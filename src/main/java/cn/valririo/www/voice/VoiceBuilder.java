package cn.valririo.www.voice;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * What VoiceManager speaks: an amount (yuan), optionally with its jiao and fen.
 * Built with {@code new VoiceBuilder.Builder().number("12.34").jiaoAndFen(false).builder()}.
 */
public class VoiceBuilder {

    private final String number;
    private final boolean jiaoAndFen;

    private VoiceBuilder(Builder builder) {
        this.number = builder.number;
        this.jiaoAndFen = builder.jiaoAndFen;
    }

    public String getNumber() {
        return number;
    }

    public boolean isJiaoAndFen() {
        return jiaoAndFen;
    }

    /**
     * The text to speak: "收款N元". Without jiao and fen the amount is cut to whole yuan; with them
     * it is read to two decimals. A number that does not parse is spoken as given.
     */
    public String toSpeechText() {
        if (number == null || number.trim().isEmpty()) {
            return "";
        }
        String amount;
        try {
            BigDecimal value = new BigDecimal(number.trim().replace(",", ""));
            if (jiaoAndFen) {
                amount = value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            } else {
                amount = value.setScale(0, RoundingMode.DOWN).toPlainString();
            }
        } catch (NumberFormatException e) {
            amount = number.trim();
        }
        return "收款" + amount + "元";
    }

    public static class Builder {
        private String number;
        private boolean jiaoAndFen = true;

        public Builder number(String number) {
            this.number = number;
            return this;
        }

        public Builder jiaoAndFen(boolean jiaoAndFen) {
            this.jiaoAndFen = jiaoAndFen;
            return this;
        }

        public VoiceBuilder builder() {
            return new VoiceBuilder(this);
        }
    }
}
