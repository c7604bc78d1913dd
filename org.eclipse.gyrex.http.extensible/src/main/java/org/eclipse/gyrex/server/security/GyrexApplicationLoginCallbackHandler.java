/*
 * Supplies JAAS login modules with a user name and password decoded from a Base64 "user:password"
 * string, the form an HTTP Basic authorization header carries.
 */
package org.eclipse.gyrex.server.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.equinox.security.storage.EncodingUtils;

public class GyrexApplicationLoginCallbackHandler implements CallbackHandler {
	
	private final String headerContent;
	
	private NameCallback usernameCallback;
	
	private PasswordCallback passwordCallback;

	public GyrexApplicationLoginCallbackHandler(String headerContent) {
		this.headerContent = headerContent;
	}
	
	/**
	 * Callbacks are kept in fields across calls, so credentials are filled in once both kinds have
	 * been seen, even if they arrive in separate calls; other callback types are ignored.
	 */
	public void handle(final Callback[] callbacks) throws IOException,UnsupportedCallbackException {
		for (final Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				usernameCallback = (NameCallback) callback;
			}
			if (callback instanceof PasswordCallback) {
				passwordCallback = (PasswordCallback) callback;
			}
		}
		if (usernameCallback != null && passwordCallback != null) {
			setCredentials();
		}
	}

	private void setCredentials() {
		String credentials = new String(EncodingUtils.decodeBase64(headerContent));
        // Splits at the first colon, so "user:pa:ss" yields the name "user" and the password
        // "pa:ss"; input without a colon makes indexOf return -1, and substring then throws.
        int colonIndex = credentials.indexOf(":");
        String userName = credentials.substring(0, colonIndex);
        
        this.usernameCallback.setName(userName);
        
        String password = credentials.substring(colonIndex + 1);
        
        this.passwordCallback.setPassword(password.toCharArray());
	}

}
