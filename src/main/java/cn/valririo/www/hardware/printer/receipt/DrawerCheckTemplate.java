package cn.valririo.www.hardware.printer.receipt;

import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * A cash drawer check slip; printers open the drawer first when the cashier may open it.
 * Printers recognise the kind by its class; concrete receipts of the kind extend it.
 */
public abstract class DrawerCheckTemplate extends PrintTemplate {
}
