package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.mo.Ticket;

/**
 * Base of the label templates (price labels, kitchen labels): the ticket the labels belong to and
 * the label size. The size starts from the configured label (AppSettings.labelWidth/Height) and a
 * template may set its own (e.g. from its label spec) before it is printed; label printers read it
 * through getLabelWidth/getLabelHeight.
 */
public abstract class LabelPrintTemplate extends PrintTemplate {

    protected Ticket ticket;

    protected int labelWidth;

    protected int labelHeight;

    /** Takes the configured label size. */
    protected void init() {
        labelWidth = AppSettings.labelWidth;
        labelHeight = AppSettings.labelHeight;
    }

    public Ticket getTicket() {
        return ticket;
    }

    @Override
    public int getLabelWidth() {
        return labelWidth > 0 ? labelWidth : AppSettings.labelWidth;
    }

    @Override
    public int getLabelHeight() {
        return labelHeight > 0 ? labelHeight : AppSettings.labelHeight;
    }

    /** Fills the guider and remark of the ticket (afterTicketReplace); unchanged without a ticket. */
    protected String postTicketReplace(String content) {
        return ticket == null ? content : afterTicketReplace(ticket, content);
    }

    /**
     * Fills the ticket fields of a label template when the label belongs to a ticket (ticket
     * number, time, guider, remark); a label without a ticket keeps them for the later steps.
     */
    protected String replaceExtraFields(String content) {
        if (ticket == null || content == null) {
            return content;
        }
        return postTicketReplace(ticketReplace(ticket, "", content));
    }
}
