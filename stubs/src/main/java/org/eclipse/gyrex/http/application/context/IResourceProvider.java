/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application.context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

/**
 * Finds the resources served under a registered alias.
 */
public interface IResourceProvider {

	URL getResource(String path) throws MalformedURLException;

	Set<String> getResourcePaths(String path);
}
