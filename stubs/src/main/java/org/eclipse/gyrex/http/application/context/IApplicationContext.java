/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.http.application.context;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.gyrex.http.application.ApplicationException;

/**
 * Where an application registers its servlets, filters and resources.
 */
public interface IApplicationContext {

	Map<String, String> getInitProperties();

	void registerServlet(String alias, Class<? extends Servlet> servletClass, Map<String, String> initparams) throws ServletException, NamespaceException;

	void registerFilter(String alias, Filter filter, Map<String, String> initparams) throws ServletException;

	void registerResources(String alias, String name, IResourceProvider provider) throws NamespaceException;

	/**
	 * Passes a request on to what is registered here.
	 */
	void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ApplicationException;
}
