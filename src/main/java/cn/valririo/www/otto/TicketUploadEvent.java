package cn.valririo.www.otto;

import java.util.HashMap;

/**
 * Upload state of tickets, by ticket uid (see the history list).
 */
public class TicketUploadEvent {

    private HashMap<Long, Integer> ticketStatusMap;

    public HashMap<Long, Integer> getTicketStatusMap() {
        return ticketStatusMap;
    }

    public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
        this.ticketStatusMap = ticketStatusMap;
    }
}
