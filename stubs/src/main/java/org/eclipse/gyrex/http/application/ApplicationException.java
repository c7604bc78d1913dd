/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application;

/**
 * Thrown when an application cannot handle a request.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(final Throwable cause) {
		super(cause);
	}
}
