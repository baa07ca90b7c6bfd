/*
 * Callback that receives a single Ticket through onTicket.
 */
package app.customer;

import cn.valririo.www.mo.Ticket;

public interface TicketCallback {

    void onTicket(Ticket ticket);
}
