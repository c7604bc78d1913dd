package org.eclipse.gyrex.http.jetty.configurator.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	/**
	 * Nothing is set up or torn down here; the bundle has no activation state.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}
}
