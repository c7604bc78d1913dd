package org.eclipse.gyrex.security.context;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Security context of an authenticated request; contributed contexts are (or extend) this class.
 */
public class GyrexSecurityContext {

	/**
	 * Name of the session and request attribute that holds the context.
	 */
	public static final String SECURITY_CONTEXT_ATTR = GyrexSecurityContext.class.getName();

	private Subject subject;

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(final Subject subject) {
		this.subject = subject;
	}

	/**
	 * Returns the subject's first principal, or <code>null</code> if it has none.
	 */
	public Principal getUserPrincipal() {
		// Which principal comes first follows the iteration order of the subject's principal set.
		// A subject must be set before this is called.
		final Iterator<Principal> principals = subject.getPrincipals().iterator();
		return principals.hasNext() ? principals.next() : null;
	}

	/**
	 * A user is in a role when a principal of the subject bears its name.
	 */
	public boolean isUserInRole(final String role) {
		// Roles are principal names compared case-sensitively, so a principal named "admin" grants
		// the admin role.
		for (final Principal principal : subject.getPrincipals()) {
			if (principal.getName().equals(role)) {
				return true;
			}
		}
		return false;
	}

	public String getAuthenticationScheme() {
		// This is always BASIC, the only scheme ExtensibleApplication accepts.
		return "BASIC";
	}
}
