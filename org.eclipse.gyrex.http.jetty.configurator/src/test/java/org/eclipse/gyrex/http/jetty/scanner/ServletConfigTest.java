/*
 * Checks that ServletConfig honours the config's local mode when looking for @WebServlet classes.
 * A fake bundle lists the annotated class only for non-local listings, as if it came from an
 * imported package. Local mode therefore finds no servlets, and normal mode finds exactly that
 * one.
 */
package org.eclipse.gyrex.http.jetty.scanner;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.eclipse.gyrex.http.jetty.scanner.ScannerListenerTest.AnnotatedServlet;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

public class ServletConfigTest {

	@Test
	public void localModeKeepsTheScanToTheBundlesOwnClasses() {
		assertEquals(emptySet(), scan(true).getWebServletAnnotedClasses().keySet());
		assertEquals(singleton(AnnotatedServlet.class), scan(false).getWebServletAnnotedClasses().keySet());
	}

	/**
	 * Scans a bundle whose only annotated class is in a package that it imports.
	 */
	private static ServletConfig scan(final boolean localMode) {
		// args[2] is the options argument of listResources. With the LISTRESOURCES_LOCAL bit set
		// the listing is empty; otherwise it holds
		// org/eclipse/gyrex/http/jetty/scanner/ScannerListenerTest$AnnotatedServlet.class.
		final Object wiring = Proxy.newProxyInstance(BundleWiring.class.getClassLoader(), new Class<?>[] { BundleWiring.class }, (proxy, method, args) -> ((Integer) args[2] & BundleWiring.LISTRESOURCES_LOCAL) == 0 ? singletonList(AnnotatedServlet.class.getName().replace('.', '/') + ".class") : emptyList());
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "adapt":
				return wiring;
			case "loadClass":
				// loadClass resolves the name through Class.forName, and every other call, such as
				// toString, answers "bundle".
				return Class.forName((String) args[0]);
			default:
				return "bundle";
			}
		});
		final ExtensibleApplicationConfig config = new ExtensibleApplicationConfig();
		config.setBundle(bundle);
		config.setBundleScannerLocalMode(localMode);
		return new ServletConfig(config);
	}
}
