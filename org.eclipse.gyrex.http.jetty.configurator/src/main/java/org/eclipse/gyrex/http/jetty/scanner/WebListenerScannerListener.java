package org.eclipse.gyrex.http.jetty.scanner;

import com.sun.jersey.spi.scanning.AnnotationScannerListener;

import javax.servlet.annotation.WebListener;

/**
 * Scanner listener that collects classes annotated with {@link WebListener}.
 */
public final class WebListenerScannerListener extends AnnotationScannerListener {

	/**
	 * Default constructor that uses the current thread's context classloader
	 * when obtaining the resources to scan.
	 * <P>
	 * {@link Thread#getContextClassLoader()}
	 */
	public WebListenerScannerListener() {
		// Scans with the thread context classloader for WebListener-annotated classes.
		super(WebListener.class);
	}

	/**
	 * Construct with a classloader.
	 *
	 * @param classloader the classloader
	 */
	public WebListenerScannerListener(final ClassLoader classloader) {
		// Scans with the given classloader instead of the thread context classloader.
		super(classloader, WebListener.class);

	}
}
