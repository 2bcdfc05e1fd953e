package app.cytetia;

/**
 * Interface to get unregister listener.
 */
public interface Unregisterable {
	/**
	 * Ends the registration that this handle was returned for.
	 */
	void unregister();
}
