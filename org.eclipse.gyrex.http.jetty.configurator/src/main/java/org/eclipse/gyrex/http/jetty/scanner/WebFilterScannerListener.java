package org.eclipse.gyrex.http.jetty.scanner;

import com.sun.jersey.spi.scanning.AnnotationScannerListener;

import javax.servlet.annotation.WebFilter;

/**
 * Scanner listener that collects classes annotated with {@link WebFilter}.
 */
public final class WebFilterScannerListener extends AnnotationScannerListener {

	/**
	 * Default constructor that uses the current thread's context classloader
	 * when obtaining the resources to scan.
	 * <P>
	 * {@link Thread#getContextClassLoader()}
	 */
	public WebFilterScannerListener() {
		// Scans with the thread context classloader for WebFilter-annotated classes.
		super(WebFilter.class);
	}

	/**
	 * Construct with a classloader.
	 *
	 * @param classloader the classloader
	 */
	public WebFilterScannerListener(final ClassLoader classloader) {
		// Scans with the given classloader instead of the thread context classloader.
		super(classloader, WebFilter.class);

	}
}
