/*
 * Serializable settings for a table: a head count, a seat fee as BigDecimal and a print flag. They
 * are filled either through the setters or through the nested Builder, whose chained calls write
 * into one instance that build() returns.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TableInputConfigVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not checked; zero or negative counts are stored as given.
     */
    private int peopleCnt;
    private BigDecimal seatFee;
    private boolean print;

    public TableInputConfigVo() {
    }

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public void setPeopleCnt(int peopleCnt) {
        this.peopleCnt = peopleCnt;
    }

    public BigDecimal getSeatFee() {
        return seatFee;
    }

    public void setSeatFee(BigDecimal seatFee) {
        this.seatFee = seatFee;
    }

    /**
     * Named getPrint rather than isPrint; JavaBeans also accepts a get prefix for a primitive
     * boolean.
     */
    public boolean getPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }
    /** What the table-opening dialog collected: guests, seat fee per guest, and whether to print. */
    public static class Builder {
        /**
         * Created once with the Builder and written by every call, so build() returns this same
         * object each time, and builder calls made after build() still change it.
         */
        private final TableInputConfigVo vo = new TableInputConfigVo();

        public Builder peopleCnt(int peopleCnt) {
            vo.setPeopleCnt(peopleCnt);
            return this;
        }

        public Builder seatFee(BigDecimal seatFee) {
            vo.setSeatFee(seatFee);
            return this;
        }

        public Builder print(boolean print) {
            vo.setPrint(print);
            return this;
        }

        public TableInputConfigVo build() {
            return vo;
        }
    }

}
