/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.context.IApplicationContext;

/**
 * An HTTP application: initialized once with its application context, then given every request.
 */
public abstract class Application {

	private final String id;
	private final IRuntimeContext context;
	private IApplicationContext applicationContext;

	protected Application(final String id, final IRuntimeContext context) {
		this.id = id;
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public IRuntimeContext getContext() {
		return context;
	}

	public IApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void initialize(final IApplicationContext applicationContext) throws Exception {
		this.applicationContext = applicationContext;
		doInit();
	}

	protected void doInit() throws IllegalStateException, Exception {
		// nothing to do
	}

	/**
	 * Passes the request on to the servlets, filters and resources registered with the
	 * application context.
	 */
	public void handleRequest(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ApplicationException {
		applicationContext.handleRequest(req, resp);
	}
}
