/*
 * Stand-in for the host's HTTP server (not served anywhere): one application provider mounted at
 * /<provider id> with sessions; the application (id = provider id) is created and initialized on
 * its first request and gets every request, with Jetty's own request object.
 */
package org.eclipse.gyrex.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.gyrex.context.IModifiableRuntimeContext;
import org.eclipse.gyrex.http.application.Application;
import org.eclipse.gyrex.http.application.ApplicationException;
import org.eclipse.gyrex.http.application.context.IApplicationContext;
import org.eclipse.gyrex.http.application.context.IResourceProvider;
import org.eclipse.gyrex.http.application.context.NamespaceException;
import org.eclipse.gyrex.http.application.provider.ApplicationProvider;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.URIUtil;

class ApplicationMount extends ServletContextHandler implements IApplicationContext {

	private final ApplicationProvider provider;
	private final String applicationId;
	private final Set<String> pathSpecs = new HashSet<>();
	private Application application;

	ApplicationMount(final ApplicationProvider provider) {
		super(SESSIONS);
		this.provider = provider;
		applicationId = provider.getId();
		setContextPath("/" + applicationId);
	}

	@Override
	public void doScope(final String target, final Request baseRequest, final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
		// before the servlet mapping is looked up, so that the first request finds the registrations
		synchronized (this) {
			if (application == null) {
				try {
					final Application created = provider.createApplication(applicationId, new RuntimeContext());
					created.initialize(this);
					application = created;
				} catch (final Exception e) {
					throw new ServletException("Application " + applicationId + " could not be created", e);
				}
			}
		}
		super.doScope(target, baseRequest, request, response);
	}

	@Override
	public void doHandle(final String target, final Request baseRequest, final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
		try {
			application.handleRequest(baseRequest, response);
		} catch (final ApplicationException e) {
			throw new ServletException(e);
		}
		baseRequest.setHandled(true);
	}

	@Override
	public void handleRequest(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ApplicationException {
		try {
			super.doHandle(URIUtil.addPaths(req.getServletPath(), req.getPathInfo()), Request.getBaseRequest(req), req, resp);
		} catch (final ServletException e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<String, String> getInitProperties() {
		final String prefix = applicationId + ".";
		final Map<String, String> properties = new HashMap<>();
		for (final String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				properties.put(name.substring(prefix.length()), System.getProperty(name));
			}
		}
		return properties;
	}

	@Override
	public void registerServlet(final String alias, final Class<? extends Servlet> servletClass, final Map<String, String> initparams) throws NamespaceException {
		final ServletHolder holder = new ServletHolder(servletClass);
		holder.setInitParameters(initparams);
		addServlet(alias, holder);
	}

	@Override
	public void registerFilter(final String alias, final Filter filter, final Map<String, String> initparams) {
		final FilterHolder holder = new FilterHolder(filter);
		holder.setInitParameters(initparams);
		getServletHandler().addFilterWithMapping(holder, alias, EnumSet.of(DispatcherType.REQUEST));
	}

	@Override
	public void registerResources(final String alias, final String name, final IResourceProvider resources) throws NamespaceException {
		addServlet(alias.endsWith("/") ? alias + "*" : alias + "/*", new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
				final String path = name + (req.getPathInfo() == null ? "" : req.getPathInfo());
				final URL resource = resources.getResource(path);
				if (resource == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				resp.setContentType(getServletContext().getMimeType(path));
				try (InputStream in = resource.openStream()) {
					IO.copy(in, resp.getOutputStream());
				}
			}
		}));
	}

	private void addServlet(final String pathSpec, final ServletHolder holder) throws NamespaceException {
		if (!pathSpecs.add(pathSpec)) {
			throw new NamespaceException("Alias " + pathSpec + " is already in use");
		}
		getServletHandler().addServletWithMapping(holder, pathSpec);
	}

	/**
	 * The application's context; a local value is kept for the thread of the request that sets it,
	 * so concurrent requests do not see each other's.
	 */
	private static class RuntimeContext implements IModifiableRuntimeContext {

		private final ThreadLocal<Map<Class<?>, Object>> locals = ThreadLocal.withInitial(HashMap::new);

		@Override
		public <T> void setLocal(final Class<T> type, final T value) {
			locals.get().put(type, value);
		}
	}
}
