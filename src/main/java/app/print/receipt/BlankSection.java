/*
 * Yields no print lines at all: toPrintStrings returns null for every printer.
 */
package app.print.receipt;

import app.print.wholesale.Printer;

import java.util.List;

/**
 * 空格
 *
 */

public class BlankSection extends PrintJob {

    @Override
    public List<String> toPrintStrings(Printer printer) {
        return null;
    }
}
