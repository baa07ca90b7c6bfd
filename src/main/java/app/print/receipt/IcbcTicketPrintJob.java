/*
 * Builds a print job whose single line is the whole content of a ticket text file read from a
 * fixed location under the configured root path.
 */
package app.print.receipt;

import app.cart.CompressConfig;
import app.log.Logger;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.ArrayList;
import java.util.List;

public class IcbcTicketPrintJob extends ReceiptPrinterBase {
    @Override
    public List<String> toPrintStrings(Printer printer) {
        List<String> resultLines = new ArrayList<>(1);
        String dir = CompressConfig.getRootPath();
        // With no root path, or when reading the file yields null, the list stays empty and
        // nothing is printed.
        if (dir != null) {
            String icbcPrintPath = dir + "/jwMisPos/Ticket/prtTicket.txt";
            String ticketContent = CompressConfig.readText(icbcPrintPath);
            Logger.error("chl", "icbc ticket==" + ticketContent);
            if (ticketContent != null) {
                resultLines.add(ticketContent);
            }
        }

        return resultLines;
    }
}
