/*
 * Serializable link from a ticket to the table it sits on: table uid and table area uid as
 * primitive longs, and the table name, table number and table card number as Strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketOnTable implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The uids default to 0 when unset, which cannot be told apart from a real 0.
     */
    private long tableAreaUid;
    private String tableCardNo;
    private String tableName;
    /**
     * A String, so leading zeros or letters are kept as set.
     */
    private String tableNumber;
    private long tableUid;

    public TicketOnTable() {
    }

    public long getTableAreaUid() {
        return tableAreaUid;
    }

    public void setTableAreaUid(long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }
}
