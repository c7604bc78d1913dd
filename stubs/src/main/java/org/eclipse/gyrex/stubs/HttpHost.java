/*
 * Stand-in for the host's HTTP server (not served anywhere): Jetty on 127.0.0.1 at the port of the
 * property gyrex.http.port, with every ApplicationProvider service mounted at /<provider id>.
 */
package org.eclipse.gyrex.stubs;

import java.net.InetSocketAddress;

import org.eclipse.gyrex.http.application.provider.ApplicationProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class HttpHost implements BundleActivator {

	private Server server;
	private ServiceTracker<ApplicationProvider, ApplicationMount> tracker;

	@Override
	public void start(final BundleContext context) throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(context.getProperty("gyrex.http.port"))));
		final ContextHandlerCollection mounts = new ContextHandlerCollection();
		server.setHandler(mounts);
		server.start();
		tracker = new ServiceTracker<ApplicationProvider, ApplicationMount>(context, ApplicationProvider.class, null) {
			@Override
			public ApplicationMount addingService(final ServiceReference<ApplicationProvider> reference) {
				final ApplicationMount mount = new ApplicationMount(context.getService(reference));
				mounts.addHandler(mount);
				try {
					// a handler added to a running server is not started with it
					mount.start();
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
				return mount;
			}

			@Override
			public void removedService(final ServiceReference<ApplicationProvider> reference, final ApplicationMount mount) {
				mounts.removeHandler(mount);
				try {
					mount.stop();
				} catch (final Exception e) {
					throw new IllegalStateException(e);
				}
				context.ungetService(reference);
			}
		};
		tracker.open();
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		tracker.close();
		server.stop();
	}
}
