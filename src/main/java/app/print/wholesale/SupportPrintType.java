/*
 * Value object pairing a PrintJob subclass with a long, with equals and hashCode both defined over
 * the pair so that instances can act as keys in hash-based collections.
 */
package app.print.wholesale;

import app.print.receipt.PrintJob;

public class SupportPrintType {

    public Class<? extends PrintJob> printType;

    public long value;

    public SupportPrintType() {
    }

    public void setValue(long value) {
        this.value = value;
    }

    public SupportPrintType(Class<? extends PrintJob> printType, long value) {
        this.printType = printType;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact class, so a subclass instance never equals this one; printType is
        // compared by reference, which is enough for Class objects from one loader.
        if (o != null && o.getClass() == SupportPrintType.class) {
            SupportPrintType supportPrintType = (SupportPrintType) o;
            return this.printType == supportPrintType.printType && this.value == supportPrintType.value;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The long is folded to an int the same way Long.hashCode does it, and a null printType
        // contributes 0.
        return 31 * (printType == null ? 0 : printType.hashCode()) + (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        String str = "SupportPrintType:";
        return str + printType + "-" + value;
    }
}
