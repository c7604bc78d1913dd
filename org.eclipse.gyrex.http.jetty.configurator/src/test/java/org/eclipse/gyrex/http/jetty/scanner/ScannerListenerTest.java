/*
 * Runs Jersey's PackageNamesScanner over this test's own package with each scanner listener. It
 * checks that each listener collects exactly the one nested class carrying its annotation:
 * @WebServlet, @WebFilter or @WebListener.
 */
package org.eclipse.gyrex.http.jetty.scanner;

import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;

import java.util.Set;

import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;

import org.junit.Test;

import com.sun.jersey.core.spi.scanning.PackageNamesScanner;
import com.sun.jersey.spi.scanning.AnnotationScannerListener;

public class ScannerListenerTest {

	@WebServlet("/servlet")
	public static class AnnotatedServlet {
	}

	@WebFilter("/filter")
	public static class AnnotatedFilter {
	}

	@WebListener
	public static class AnnotatedListener {
	}

	@Test
	public void eachListenerCollectsTheClassesWithItsAnnotation() {
		assertEquals(singleton(AnnotatedServlet.class), scan(new WebServletScannerListener()));
		// Only the filter listener is built with a class loader, here the test's own.
		assertEquals(singleton(AnnotatedFilter.class), scan(new WebFilterScannerListener(getClass().getClassLoader())));
		assertEquals(singleton(AnnotatedListener.class), scan(new WebListenerScannerListener()));
	}

	private static Set<Class<?>> scan(final AnnotationScannerListener listener) {
		new PackageNamesScanner(new String[] { ScannerListenerTest.class.getPackage().getName() }).scan(listener);
		// The listener gathers its matches during scan, and they are read back afterwards.
		return listener.getAnnotatedClasses();
	}
}
