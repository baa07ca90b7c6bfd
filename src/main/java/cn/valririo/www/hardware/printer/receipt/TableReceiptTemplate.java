package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * A table receipt (the slip put on a restaurant table), printed by table printers in their own number of copies.
 * Printers recognise the kind by its class; concrete receipts of the kind extend it.
 */
public abstract class TableReceiptTemplate extends PrintTemplate {
}
