package cn.garravan.valririo.checkout.vo;

/**
 * Thrown by the discount engine when the context's stop flag is set while it calculates, so that
 * a calculation nobody waits for any more ends at once.
 */
public class StopCalculateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StopCalculateException() {
		super("discount calculation stopped");
	}

	public StopCalculateException(String message) {
		super(message);
	}
}
