package org.eclipse.gyrex.http.extensible.application;

import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.equinox.security.auth.ILoginContext;
import org.eclipse.equinox.security.auth.LoginContextFactory;
import org.eclipse.gyrex.context.IModifiableRuntimeContext;
import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.Application;
import org.eclipse.gyrex.http.application.ApplicationException;
import org.eclipse.gyrex.http.extensible.application.configurator.ApplicationConfiguratorHelper;
import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.eclipse.gyrex.http.extensible.internal.SecureContextExtenstionPointhandler;
import org.eclipse.gyrex.security.context.GyrexSecurityContext;
import org.eclipse.gyrex.server.security.GyrexApplicationLoginCallbackHandler;
import org.eclipse.gyrex.server.security.internal.jetty.JettyUserIdentity;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application which is configured by an {@link ExtensibleApplicationConfig}
 * and can optionally secure requests via BASIC authentication.
 */
public class ExtensibleApplication extends Application {

	private static final Logger LOG = LoggerFactory.getLogger(ExtensibleApplication.class);

	/**
	 * The application configuration.
	 */
	protected final ExtensibleApplicationConfig configuration;

	/**
	 * Construct an application containing an applicationId {@link Application#getId()}
	 * and has a respective runtime context whereby it can access resources.
	 *
	 * @param applicationId the applications id
	 * @param context the applications runtime context
	 * @param configuration the application configuration
	 */
	protected ExtensibleApplication(String applicationId, IRuntimeContext context, ExtensibleApplicationConfig configuration) {
		super(applicationId, context);
		this.configuration = configuration;
	}

	/**
	 * Initializes the application, updates the configuration with the init
	 * properties and applies the registered configurators.
	 */
	@Override
	protected void doInit() throws IllegalStateException, Exception {
		// The init properties are merged in before the configurators run, so the configurators see
		// the final settings, such as included configurators and security.
		super.doInit();
		configuration.updateConfig(getApplicationContext().getInitProperties());
		ApplicationConfiguratorHelper.configureApplication(configuration, getContext(), getApplicationContext());
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ApplicationException {
		// The request is passed on only when handleSecurity allows it; otherwise the status and
		// headers it set are the whole answer.
		if (handleSecurity(req, resp)) {
			super.handleRequest(req, resp);
		}
	}

	/**
	 * Returns true when the request may proceed. On false the response has already been prepared,
	 * either as 401 or as a preflight answer.
	 */
	protected boolean handleSecurity(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		// With security off every request passes, including an OPTIONS request.
		if (!configuration.isHandleSecurity()) {
			return true;
		}

		String authHeader = req.getHeader("Authorization");
		if (authHeader == null) {
			// Only an OPTIONS request without Authorization counts as a preflight; one with
			// credentials goes through login like any other request.
			if (req.getMethod().equals("OPTIONS")) {
				// answer CORS preflight request
				prepareAccessControl(req, resp);
				return false;
			}
			LOG.debug("[handleSecurity] No authorization header set, denying access");
			prepareUnauthorized(req, resp);
			return false;
		}
		StringTokenizer tokenizer = new StringTokenizer(authHeader);
		// An empty or blank header yields no token, so the scheme is "" and the request is
		// refused.
		String authScheme = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
		// The scheme is compared without regard to case, so "Basic" passes. A scheme with no
		// credential token after it is refused.
		if (!"BASIC".equals(authScheme.toUpperCase()) || !tokenizer.hasMoreTokens()) {
			LOG.debug("[handleSecurity] Authentication scheme must be BASIC with credentials but was {}", authScheme);
			prepareUnauthorized(req, resp);
			return false;
		} else {
			// Only the first token after the scheme reaches the callback handler; anything after
			// it is ignored.
			String authorizationContent = tokenizer.nextToken();

			String configName = configuration.getLoginConfigurationName();
			// This is null when the configured path is not a valid URL.
			URL configPath = configuration.getLoginConfigFilePath();
			ILoginContext loginContext = LoginContextFactory.createContext(configName, configPath, new GyrexApplicationLoginCallbackHandler(authorizationContent));
			try {
				loginContext.login();
				Subject subject = loginContext.getSubject();
				// compute context
				GyrexSecurityContext ctx = SecureContextExtenstionPointhandler.getSecureContextForExtenstionId(configuration.getSecurityContextId());
				ctx.setSubject(subject);

				// The cast requires Jetty's own Request. getSession() creates a session when none
				// exists yet.
				Request jettyRequest = (Request) req;
				jettyRequest.setAuthentication(new JettyUserIdentity(ctx));
				jettyRequest.getSession().setAttribute(GyrexSecurityContext.SECURITY_CONTEXT_ATTR, ctx);
				// also put the context in the request to allow access by other bundle without
				// having knowledge of the request/security implementation
				req.setAttribute(GyrexSecurityContext.SECURITY_CONTEXT_ATTR, ctx);

				// Stored locally in the runtime context, so code that has the context but not the
				// request can reach the security context. The cast requires a modifiable context.
				IModifiableRuntimeContext context = (IModifiableRuntimeContext) getContext();
				context.setLocal(GyrexSecurityContext.class, ctx);

				return true;
			} catch (LoginException e) {
				// A failed login is logged at error level and answered with 401, just like a
				// missing header.
				LOG.error("[handleSecurity] Access denied for this resource", e);
				prepareUnauthorized(req, resp);
				return false;
			}
		}
	}

	private void prepareAccessControl(HttpServletRequest req, HttpServletResponse resp) {
		// tell browser which origin is allowed to access
		String origin = req.getHeader("Origin");
		// Each value is copied only when present and non-empty, exactly as the browser sent it.
		if (origin != null && origin.length() > 0) {
			resp.addHeader("Access-Control-Allow-Origin", origin);
		}
		// also tell browser which headers and methods are allowed
		String reqHeaders = req.getHeader("Access-Control-Request-Headers");
		if (reqHeaders != null && reqHeaders.length() > 0) {
			resp.setHeader("Access-Control-Allow-Headers", reqHeaders);
		}
		String reqMethod = req.getHeader("Access-Control-Request-Method");
		if (reqMethod != null && reqMethod.length() > 0) {
			resp.setHeader("Access-Control-Allow-Methods", reqMethod);
		}
		// A 200 with no body ends the preflight.
		resp.setStatus(HttpServletResponse.SC_OK);
	}

	private void prepareUnauthorized(HttpServletRequest req, HttpServletResponse resp) {
		// don't raise the 401 authentication popup if the request was an XMLHttpRequest
		// (else it may happen, that the default browser prompt is overlaying any given custom one...)
		String headerXReq = req.getHeader("X-Requested-With");
		// Only the exact, case-sensitive value "XMLHttpRequest" suppresses the challenge.
		if (headerXReq == null || !headerXReq.equals("XMLHttpRequest")) {
			resp.setHeader(HttpHeader.WWW_AUTHENTICATE.asString(), "Basic realm=\"" + configuration.getSecurityRealm() + "\"");
		}
		resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
