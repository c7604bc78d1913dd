/*
 * Answers GET on /hello with one plain-text line built from the greeting init parameter and the
 * request's security details: remote user, principal name, admin role membership and
 * authentication scheme.
 */
package example;

import java.io.IOException;

import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = "/hello", initParams = @WebInitParam(name = "greeting", value = "Hello"))
public class HelloServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		// With greeting Hello and user alice logged in by Basic as an admin, this prints "Hello
		// alice (principal alice, admin: true, auth: BASIC)".
		resp.getWriter().println(getInitParameter("greeting") + " " + req.getRemoteUser() + " (principal " + req.getUserPrincipal().getName() + ", admin: " + req.isUserInRole("admin") + ", auth: " + req.getAuthType() + ")");
	}
}
