/*
 * An empty Cloneable type with only a no-argument constructor and no state.
 */
package app.checkout.promotion;

public class PromotionMarker implements Cloneable {

    public PromotionMarker() {
    }

}
