/*
 * Holds a total and a current position, both settable, plus an enabled flag that nothing in the
 * class writes, so it keeps its default false.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

public final class ProgressState {
    private boolean enabled;
    private int total;
    private int position;

    public final int getTotal() {
        return this.total;
    }

    public final int getPosition() {
        return this.position;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
