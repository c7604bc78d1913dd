/*
 * Stand-in for the host's launcher (not served anywhere): starts Equinox with the system
 * properties, installs every bundle jar of the folders or jars it is given, starts all but
 * fragments, reports any that fail to start or stop, and waits until the framework stops.
 */
package org.eclipse.gyrex.stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Launcher {

	public static void main(final String[] args) throws Exception {
		final Map<String, String> config = new HashMap<>();
		for (final String name : System.getProperties().stringPropertyNames()) {
			config.put(name, System.getProperty(name));
		}
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		final Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		framework.getBundleContext().addFrameworkListener(event -> {
			if (event.getType() == FrameworkEvent.ERROR) {
				System.err.println("FAILED in " + event.getBundle().getSymbolicName() + ": " + event.getThrowable());
			}
		});
		final List<Bundle> bundles = new ArrayList<>();
		for (final String arg : args) {
			final File[] files = new File(arg).isDirectory() ? new File(arg).listFiles((dir, name) -> name.endsWith(".jar")) : new File[] { new File(arg) };
			for (final File file : files) {
				bundles.add(framework.getBundleContext().installBundle(file.toURI().toString()));
			}
		}
		int failed = 0;
		for (final Bundle bundle : bundles) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				try {
					bundle.start();
				} catch (final BundleException e) {
					failed++;
					System.err.println("FAILED to start " + bundle.getSymbolicName() + ": " + e);
					e.printStackTrace();
				}
			}
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				framework.stop();
				framework.waitForStop(10000);
				System.out.println("stopped");
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("started " + bundles.size() + " bundles, " + failed + " failed");
		framework.waitForStop(0);
	}
}
