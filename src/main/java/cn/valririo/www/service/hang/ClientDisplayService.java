package cn.valririo.www.service.hang;

/**
 * A background connection the app starts after sign-in and stops on logout or exit (notify sync,
 * hang-order socket, customer display, host client). Holders of plain settings may implement it
 * without a connection, so both methods do nothing unless overridden.
 */
public interface ClientDisplayService {

    default void start() {
    }

    default void stop() {
    }
}
