package cn.valririo.www.service.common;

/**
 * Texts the background services and the hang host use in their answers.
 */
public final class ServiceConstants {

    /** Error message of the hang host when the same receipt was sent twice. */
    public static final String REPEAT_ERROR = "repeat";

    private ServiceConstants() {
    }
}
