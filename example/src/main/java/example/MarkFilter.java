/*
 * Adds an X-Example-Filter: passed header to every response that passes through the web
 * application, then hands the request on down the chain; init and destroy do nothing.
 */
package example;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletResponse;

@WebFilter("/*")
public class MarkFilter implements Filter {

	@Override
	public void init(final FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
		((HttpServletResponse) response).setHeader("X-Example-Filter", "passed");
		// The header is set before the chain runs because once the servlet commits the response,
		// headers can no longer be added.
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
