/*
 * ValueSource that ignores its argument and returns 0 for both low and high.
 */
package device.api;

public class DefaultValueSource implements ValueSource {

    @Override
    public int getLowValue(int value) {
        return 0;
    }

    @Override
    public int getHighValue(int value) {
        return 0;
    }
}
