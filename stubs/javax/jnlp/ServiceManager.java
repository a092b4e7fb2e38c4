// Stand-in for the Java Web Start API (javax.jnlp), which current JDKs no longer ship.
package javax.jnlp;

/**
 * As on a plain desktop run, outside Java Web Start: no service is available.
 */
public final class ServiceManager {

	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException("Java Web Start service not available: " + name);
	}
}
