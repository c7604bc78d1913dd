/*
 * Turns the classes that ServletConfig finds into servlet and filter registrations on the
 * application context. configureApplication builds a ServletConfig, which scans the application's
 * bundle when it is constructed, then registers servlets before filters. Each annotation yields
 * one registration per URL pattern, and all patterns of a class share one init-parameter map.
 * Servlets are handed over as classes, while filters are instantiated here.
 */
package org.eclipse.gyrex.http.jetty.configurator.internal;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.context.IApplicationContext;
import org.eclipse.gyrex.http.application.context.NamespaceException;
import org.eclipse.gyrex.http.extensible.application.configurator.ApplicationConfigurator;
import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.eclipse.gyrex.http.jetty.scanner.ServletConfig;

/**
 * Handles the configuration of the web application. The configurator scans the
 * bundle of the {@link ExtensibleApplicationConfig} for classes annotated with
 * {@link WebServlet} and {@link WebFilter} and registers them as servlets and
 * servlet filters.
 */
public class WebAppConfigurator implements ApplicationConfigurator {

	/**
	 * Constructing ServletConfig runs the scan, so its maps are filled before either register
	 * method reads them. An exception from any registration stops the remaining ones.
	 */
	@Override
	public void configureApplication(final ExtensibleApplicationConfig applicationConfig,
			final IRuntimeContext context, final IApplicationContext applicationContext) throws ServletException,
					InstantiationException,
	IllegalAccessException, NamespaceException {
		final ServletConfig config = new ServletConfig(applicationConfig);

		registerServlets(config, applicationContext);
		registerFilters(config, applicationContext);
	}

	/**
	 * Registers {@link Servlet}s from the {@link ServletConfig}
	 *
	 * @throws NamespaceException
	 * @throws ServletException
	 */
	@SuppressWarnings("unchecked")
	private void registerServlets(final ServletConfig servletConfig, final IApplicationContext applicationContext)
			throws NamespaceException,
			ServletException {
		for (final Map.Entry<Class<?>, WebServlet> entry : servletConfig.getWebServletAnnotedClasses().entrySet()) {
			final Class<?> clazz = entry.getKey();
			final WebServlet webServlet = entry.getValue();

			final String[] urlPatterns = webServlet.urlPatterns().length > 0 ? webServlet.urlPatterns() : webServlet.value();
			// The same map instance is passed for every pattern of this class.
			final Map<String, String> initParams = convertInitParameters(webServlet.initParams());
			// The paths come from urlPatterns, or from value() when urlPatterns is empty.
			for (final String pattern : urlPatterns) {
				// One registration per pattern, so a servlet with both urlPatterns and value empty
				// is not registered at all.
				applicationContext.registerServlet(pattern, (Class<? extends Servlet>) clazz, initParams);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void registerFilters(final ServletConfig servletConfig, final IApplicationContext applicationContext)
			throws InstantiationException,
			IllegalAccessException, ServletException {
		for (final Map.Entry<Class<?>, WebFilter> entry : servletConfig.getWebFilters().entrySet()) {
			final Class<? extends Filter> clazz = (Class<? extends Filter>) entry.getKey();
			final WebFilter webFilter = entry.getValue();
			// For example, @WebFilter("/a") leaves urlPatterns empty, so the value array {"/a"} is
			// used.
			final String[] urlPatterns = webFilter.urlPatterns().length > 0 ? webFilter.urlPatterns() : webFilter.value();
			final Map<String, String> initParams = convertInitParameters(webFilter.initParams());

			for (final String pattern : urlPatterns) {
				// A fresh filter object is created for each pattern, so a filter mapped to "/a"
				// and "/b" gets two separate instances. newInstance needs an accessible
				// no-argument constructor, and its InstantiationException or
				// IllegalAccessException propagates out of configureApplication.
				applicationContext.registerFilter(pattern, clazz.newInstance(), initParams);
			}
		}
	}

	/**
	 * Returns the servlet init parameters for an array of {@link WebInitParam}'s
	 */
	private Map<String, String> convertInitParameters(final WebInitParam[] initParams) {
		// Returns an empty map for a null or empty array. A repeated parameter name keeps the
		// value of its last occurrence.
		final Map<String, String> params = new HashMap<String, String>();

		if (initParams != null) {
			for (final WebInitParam initParam : initParams) {
				params.put(initParam.name(), initParam.value());
			}
			return params;
		}

		return params;
	}

}
