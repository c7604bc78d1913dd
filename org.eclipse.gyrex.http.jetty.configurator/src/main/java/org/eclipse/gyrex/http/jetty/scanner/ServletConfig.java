/*
 * Scans an extensible application's bundle once, from the constructor, for classes carrying
 * WebServlet or WebFilter. It exposes each found class with its annotation through two maps. scan
 * first sorts the classes into two sets, then handleWebServlets and handleWebFilters copy them
 * with their annotations into the maps and log their URL patterns. A class with both annotations
 * ends up in both maps. The getters return the internal maps themselves, not copies.
 */
package org.eclipse.gyrex.http.jetty.scanner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebServlet;

import org.eclipse.gyrex.http.extensible.application.annotation.scanner.BundleAnnotatedClassScanner;
import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the classes of an extensible application's bundle that are
 * annotated with {@link WebServlet} or {@link WebFilter}, together with their
 * annotations.
 */
public class ServletConfig {

	private static final Logger LOG = LoggerFactory.getLogger(ServletConfig.class);

	/**
	 * Classes the scanner reported as carrying WebServlet. They are filled only in scan and read
	 * by handleWebServlets.
	 */
	private final Set<Class<?>> internalWebServlets;
	private final Map<Class<?>, WebServlet> webServlets;

	private final Set<Class<?>> internalWebFilters;
	private final Map<Class<?>, WebFilter> webFilters;

	private ExtensibleApplicationConfig config;

	public ServletConfig(final ExtensibleApplicationConfig config) {
		this.config = config;

		internalWebServlets = new HashSet<Class<?>>();
		webServlets = new HashMap<Class<?>, WebServlet>();

		internalWebFilters = new HashSet<Class<?>>();
		webFilters = new HashMap<Class<?>, WebFilter>();

		// The scan runs last because it fills the collections created above.
		scan();
	}

	/**
	 * Runs the {@link BundleAnnotatedClassScanner} to scan the bundle for Annotated Classes
	 */
	@SuppressWarnings("unchecked")
	private void scan() {
		LOG.info("Scanning bundle '{}' for annotated classes.", config.getBundle());

		// One scanner pass looks for both annotation types. The local mode setting is taken from
		// the application config.
		final BundleAnnotatedClassScanner bundleScanner = new BundleAnnotatedClassScanner(config.getBundle(), config.getBundleScannerLocalMode(), WebFilter.class, WebServlet.class);

		final Set<Class<?>> classes = bundleScanner.scan();

		// The two checks are independent, so a class can go into both sets.
		classes.forEach((clazz) -> {
			if (clazz.getAnnotation(WebServlet.class) != null) {
				internalWebServlets.add(clazz);
			}
			if (clazz.getAnnotation(WebFilter.class) != null) {
				internalWebFilters.add(clazz);
			}
		});

		handleWebServlets();
		handleWebFilters();
	}

	private void handleWebFilters() {
		// With no filters found, this logs once and leaves webFilters empty.
		if (internalWebFilters.isEmpty()) {
			LOG.info("No WebFilters found");
			return;
		}

		for (final Class<?> clazz : internalWebFilters) {
			final WebFilter annotation = clazz.getAnnotation(WebFilter.class);
			if (annotation != null) {
				webFilters.put(clazz, annotation);
				// Joins urlPatterns with " + " for the log, so {"/a","/b"} logs as "/a + /b".
				// Patterns given only through value() leave this string empty.
				final StringBuffer patterns = new StringBuffer();
				boolean first = true;
				for (final String pattern : annotation.urlPatterns()) {
					if (!first) {
						patterns.append(" + ");
					} else {
						first = false;
					}
					patterns.append(pattern);
				}
				LOG.info("Found Filter Class {} for Path {}", clazz.getPackage().getName() + "." + clazz.getName(), patterns);
			}
		}
	}

	private void handleWebServlets() {
		// With no servlets found, this logs once and leaves webServlets empty.
		if (internalWebServlets.isEmpty()) {
			LOG.info("No WebServlets found");
			return;
		}

		for (final Class<?> clazz : internalWebServlets) {
			final WebServlet annotation = clazz.getAnnotation(WebServlet.class);
			if (annotation != null) {
				webServlets.put(clazz, annotation);
				final StringBuffer patterns = new StringBuffer();
				boolean first = true;
				for (final String pattern : annotation.urlPatterns()) {
					if (!first) {
						patterns.append(" + ");
					} else {
						first = false;
					}
					patterns.append(pattern);
				}
				LOG.info("Found Servlet Class {} for Path {}", clazz.getPackage().getName() + "." + clazz.getName(), patterns);
			}
		}
	}

	/**
	 * Callers get the live map that the scan filled.
	 */
	public Map<Class<?>, WebServlet> getWebServletAnnotedClasses() {
		return webServlets;
	}

	public Map<Class<?>, WebFilter> getWebFilters() {
		return webFilters;
	}
}
