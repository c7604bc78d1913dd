/*
 * Adds static resource serving to an extensible application when its configuration sets a bundle
 * resource path, a development doc-root environment variable or a static directory. It reads these
 * settings as properties, picks the alias under which resources are served, and registers a
 * ResourceProvider built from the same values with the application context. If none of the three
 * properties is set, nothing is registered, even when resource.alias is present.
 */
package org.eclipse.gyrex.http.jetty.configurator.internal;

import javax.servlet.ServletException;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.context.IApplicationContext;
import org.eclipse.gyrex.http.application.context.NamespaceException;
import org.eclipse.gyrex.http.extensible.application.configurator.ApplicationConfigurator;
import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.osgi.framework.Bundle;

/**
 * Configurator provides static resource support for an application
 */
public class StaticResourceConfigurator implements ApplicationConfigurator {

	/* (non-Javadoc)
	 * @see org.eclipse.gyrex.http.extensible.application.configurator.ApplicationConfigurator#configureApplication(org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig, org.eclipse.gyrex.context.IRuntimeContext, org.eclipse.gyrex.http.application.context.IApplicationContext)
	 */
	@Override
	public void configureApplication(final ExtensibleApplicationConfig applicationConfig, final IRuntimeContext context, final IApplicationContext applicationContext) throws ServletException, InstantiationException, IllegalAccessException, NamespaceException {
		// The bundle is passed on so the provider can look up entries under resource.path.
		final Bundle bundle = applicationConfig.getBundle();
		String resourceAlias = applicationConfig.getProperty("resource.alias");
		final String bundleResourcePath = applicationConfig.getProperty("resource.path");
		final String devModeDocRootEnvVar = applicationConfig.getProperty("resource.devModeDocRootEnvVar");
		final String staticResourcePath = applicationConfig.getProperty("resource.staticResourcePath");
		if ((bundleResourcePath != null) || (devModeDocRootEnvVar != null) || (staticResourcePath != null)) {
			// Without an explicit alias, the bundle resource path also serves as the alias, so
			// resource.path=/web serves under /web. Otherwise resources are served at the root
			// "/".
			if (resourceAlias == null) {
				if (bundleResourcePath != null)
					resourceAlias = bundleResourcePath;
				else
					resourceAlias = "/";
			}
			// The provider receives every configured source, so its own order of precedence
			// decides which one answers each request.
			applicationContext.registerResources(resourceAlias, "", new ResourceProvider(bundle, bundleResourcePath, devModeDocRootEnvVar, staticResourcePath));
		}
	}

}
