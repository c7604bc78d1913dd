/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application.context;

/**
 * Thrown when an alias is registered twice.
 */
public class NamespaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public NamespaceException(final String message) {
		super(message);
	}
}
