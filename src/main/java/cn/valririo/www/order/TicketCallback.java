/*
 * Single-method callback through which a Ticket is handed to a listener.
 */
package cn.valririo.www.order;

import cn.valririo.www.mo.Ticket;

public interface TicketCallback {

    void onTicket(Ticket ticket);
}
