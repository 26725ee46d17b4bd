/*
 * A checked exception that carries an IabResult. Every constructor ends in the (result, cause)
 * one, which takes the exception message from the result.
 */
package ru.valvonex.framework.billing;

public class IabException extends Exception {

    private static final long serialVersionUID = 2155061201655672130L;
    IabResult mResult;
    
    public IabException(final IabResult r) {
    	this(r, null);
    }

    public IabException(final int response, final String message) {
        this(new IabResult(response, message));
    }

    public IabException(final IabResult r, final Exception cause) {
    	// r must not be null, because its message is read here.
    	super(r.getMessage(), cause);
	    mResult = r;
    }
    
    public IabException(final int response, final String message, final Exception cause) {
    	this(new IabResult(response, message), cause);
    }

    /** Returns the result represented by this exception */
    public IabResult getResult() {
    	return mResult;
    }
}
