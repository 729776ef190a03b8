package com.melsavel.jet.billing.play;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
	/**
	 * The billing result carried by this exception; set once in the constructor and never changed
	 * here.
	 */
	IabResult mResult;

	/**
	 * No underlying cause; chains to the two-argument constructor with a null cause.
	 */
	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	/**
	 * The exception message is taken from the result, so r must not be null.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB result (error) that this exception signals. */
	public IabResult getResult() { return mResult; }
}
