/*
 * Adapts a GyrexSecurityContext so that one object serves Jetty as both the UserIdentity and the
 * Authentication.User. Subject, principal, role checks and authentication method are all read from
 * the wrapped context on each call.
 */
package org.eclipse.gyrex.server.security.internal.jetty;

import java.security.Principal;

import javax.security.auth.Subject;

import org.eclipse.gyrex.security.context.GyrexSecurityContext;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.UserIdentity;

/**
 * Implements the jetty UserIdentity interface which is used by jetty to get the current userIdentity from
 * within an request
 *
 */
@SuppressWarnings("deprecation")
public class JettyUserIdentity implements UserIdentity, Authentication.User {
	private final GyrexSecurityContext ctx;

	public JettyUserIdentity(final GyrexSecurityContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public Subject getSubject() {
		return ctx.getSubject();
	}

	@Override
	public Principal getUserPrincipal() {
		return ctx.getUserPrincipal();
	}

	@Override
	public boolean isUserInRole(final String role, final Scope scope) {
		// The Jetty scope is ignored, so a role answers the same in every scope.
		return ctx.isUserInRole(role);
	}

	@Override
	public String getAuthMethod() {
		return ctx.getAuthenticationScheme();
	}

	@Override
	public UserIdentity getUserIdentity() {
		return this;
	}

	@Override
	public boolean isUserInRole(final Scope scope, final String role) {
		// The Authentication.User variant takes its arguments in the opposite order and routes to
		// the UserIdentity variant, so both give the same answer.
		return isUserInRole(role, scope);
	}

	@Override
	public void logout() {
	}
}
