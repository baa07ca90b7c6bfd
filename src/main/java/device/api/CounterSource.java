/*
 * Contract reporting three int readings: a count, a total and a limit.
 */
package device.api;

public interface CounterSource {
    int readCount();

    int readTotal();

    int readLimit();
}
