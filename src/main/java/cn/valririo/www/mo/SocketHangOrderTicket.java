/*
 * Subtype of HangTicket that adds only its own serialVersionUID and a no-arg constructor.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangOrderTicket extends HangTicket {
    private static final long serialVersionUID = 1L;


    public SocketHangOrderTicket() {
    }
}
