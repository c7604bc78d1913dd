/*
 * Resolves an application's request paths to resource URLs, either from a directory on disk or
 * from an entry inside a bundle. The directory is either one named by an environment variable in
 * development mode or a configured static directory. File lookups go through getFileResource,
 * which keeps results inside the base directory by comparing canonical paths and returns only
 * files that exist. Bundle lookups append the request path to the configured bundle path.
 */
package org.eclipse.gyrex.http.jetty.configurator.internal;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gyrex.http.application.context.IResourceProvider;
import org.osgi.framework.Bundle;

public class ResourceProvider implements IResourceProvider {

	private final Bundle bundle;
	private final String bundleResourcePath;
	private final String devModeDocRootEnvVar;
	private final String staticResourcePath;

	/**
	 * Returns null when canonicalisation fails, when the file is missing, or when the canonical
	 * file path lies outside the canonical base. For example, base /srv/www with path ../etc/x
	 * resolves to /srv/etc/x and fails the prefix test.
	 */
	private static URL getFileResource(final String baseDir, final String path) throws MalformedURLException {
		final File base = new File(baseDir, "");
		final File file = new File(baseDir, path);
		try {
			final String basePath = base.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
				return null;
		} catch (final IOException e) {
			return null;
		}
		return file.exists() ? file.toURI().toURL() : null;
	}

	/**
	 * Any of the three path values may be null, and getResource then treats that source as not
	 * configured.
	 */
	public ResourceProvider(final Bundle bundle, final String bundleResourcePath, final String devModeDocRootEnvVar, final String staticResourcePath) {
		this.bundle = bundle;
		this.bundleResourcePath = bundleResourcePath;
		this.devModeDocRootEnvVar = devModeDocRootEnvVar;
		this.staticResourcePath = staticResourcePath;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gyrex.http.application.context.IResourceProvider#getResource(java.lang.String)
	 */
	@Override
	public URL getResource(final String path) throws MalformedURLException {
		// The environment doc root wins only in development mode and only when the variable is
		// actually set; otherwise the static path, then the bundle entry, is used; with none of
		// them, nothing is found.
		if (Platform.inDevelopmentMode() && (devModeDocRootEnvVar != null) && (System.getenv(devModeDocRootEnvVar) != null)) {
			// The environment value is used as the base directory, so each request reads the
			// variable as it is at that moment.
			return getFileResource(System.getenv(devModeDocRootEnvVar), path);
		} else if (staticResourcePath != null) {
			return getFileResource(staticResourcePath, path);
		} else if (bundleResourcePath != null)
			return bundle.getEntry(new Path(bundleResourcePath).append(path).toString());
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gyrex.http.application.context.IResourceProvider#getResourcePaths(java.lang.String)
	 */
	@Override
	public Set<String> getResourcePaths(final String path) {
		// no listing supported
		return null;
	}

}
