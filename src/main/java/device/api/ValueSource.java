/*
 * Maps an int value to a low int and a high int.
 */
package device.api;

public interface ValueSource {
    int getLowValue(int value);

    int getHighValue(int value);
}
