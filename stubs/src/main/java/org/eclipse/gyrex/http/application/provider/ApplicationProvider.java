/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application.provider;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.Application;

/**
 * A service that creates the applications of one provider id.
 */
public abstract class ApplicationProvider {

	private String id;

	public String getId() {
		return id;
	}

	/**
	 * @throws IllegalStateException if the id has been set before
	 */
	protected void setId(final String id) {
		if (this.id != null) {
			throw new IllegalStateException("The id has already been set to " + this.id);
		}
		this.id = id;
	}

	public abstract Application createApplication(String applicationId, IRuntimeContext context) throws Exception;
}
