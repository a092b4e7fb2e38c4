// Stand-in for the Java Web Start API (javax.jnlp), which current JDKs no longer ship.
package javax.jnlp;

/**
 * Thrown by ServiceManager.lookup when the requested service is not available.
 */
public class UnavailableServiceException extends Exception {

	public UnavailableServiceException() {
		super();
	}

	public UnavailableServiceException(String message) {
		super(message);
	}
}
