package org.eclipse.gyrex.http.jetty.scanner;

import com.sun.jersey.spi.scanning.AnnotationScannerListener;

import javax.servlet.annotation.WebServlet;

/**
 * Scanner listener that collects classes annotated with {@link WebServlet}.
 */
public final class WebServletScannerListener extends AnnotationScannerListener {

	/**
	 * Default constructor that uses the current thread's context classloader
	 * when obtaining the resources to scan.
	 * <P>
	 * {@link Thread#getContextClassLoader()}
	 */
	public WebServletScannerListener() {
		// Scans with the thread context classloader for WebServlet-annotated classes.
		super(WebServlet.class);
	}

	/**
	 * Construct with a classloader.
	 *
	 * @param classloader the classloader
	 */
	public WebServletScannerListener(final ClassLoader classloader) {
		// Scans with the given classloader instead of the thread context classloader.
		super(classloader, WebServlet.class);

	}
}
