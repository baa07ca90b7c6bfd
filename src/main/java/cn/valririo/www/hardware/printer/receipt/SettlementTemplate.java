package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * A settlement slip (debts settled). getPayType() is the name of the pay method; cash opens the cash drawer before printing.
 * Printers recognise the kind by its class; concrete receipts of the kind extend it.
 */
public abstract class SettlementTemplate extends PrintTemplate {
    protected String payType = "";

    /** Name of the pay method, as printed. */
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType == null ? "" : payType;
    }
}
