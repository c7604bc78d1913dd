/*
 * Turns each .class resource path listed through the bundle's wiring into a class name, loads that
 * class through the bundle, and keeps it if any of the configured annotations is present. Classes
 * that fail to load are logged at debug level and skipped.
 */
package org.eclipse.gyrex.http.extensible.application.annotation.scanner;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the classes of a bundle that carry one of the given annotations. In local mode only the
 * bundle's own classes are scanned, otherwise also those of the packages it imports.
 */
public class BundleAnnotatedClassScanner {

	private static final Logger LOG = LoggerFactory.getLogger(BundleAnnotatedClassScanner.class);

	private final Bundle bundle;
	private final boolean localMode;
	private final Class<? extends Annotation>[] annotations;

	@SafeVarargs
	public BundleAnnotatedClassScanner(final Bundle bundle, final boolean localMode, final Class<? extends Annotation>... annotations) {
		this.bundle = bundle;
		this.localMode = localMode;
		this.annotations = annotations;
	}

	public Set<Class<?>> scan() {
		final Set<Class<?>> classes = new HashSet<Class<?>>();
		// LISTRESOURCES_RECURSE walks every folder below the root. Local mode additionally sets
		// LISTRESOURCES_LOCAL.
		final int options = BundleWiring.LISTRESOURCES_RECURSE | (localMode ? BundleWiring.LISTRESOURCES_LOCAL : 0);
		for (final String resource : bundle.adapt(BundleWiring.class).listResources("/", "*.class", options)) {
			// Strips the .class suffix and turns slashes into dots, so a/b/C.class becomes a.b.C.
			final String className = resource.substring(0, resource.length() - ".class".length()).replace('/', '.');
			try {
				final Class<?> clazz = bundle.loadClass(className);
				for (final Class<? extends Annotation> annotation : annotations) {
					if (clazz.isAnnotationPresent(annotation)) {
						// A class that carries several of the annotations is kept once, because
						// the result is a set.
						classes.add(clazz);
					}
				}
			} catch (ClassNotFoundException | LinkageError e) {
				LOG.debug("Skipping class {} of bundle {}: {}", className, bundle, e);
			}
		}
		return classes;
	}
}
