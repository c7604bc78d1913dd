/*
 * Checks that the handler, given Base64 Basic credentials, splits the decoded user:pa:ss at the
 * first colon only, so the password pa:ss keeps its own colon. It also checks that the name stays
 * unset when no PasswordCallback comes with the NameCallback.
 */
package org.eclipse.gyrex.server.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.Test;

public class GyrexApplicationLoginCallbackHandlerTest {

	@Test
	public void splitsAtTheFirstColonWhenNameAndPasswordComeInOneCall() throws Exception {
		final String content = Base64.getEncoder().encodeToString("user:pa:ss".getBytes(StandardCharsets.UTF_8));
		final NameCallback name = new NameCallback("name");
		final PasswordCallback password = new PasswordCallback("password", false);
		// Name and password callbacks arrive in one array, which is the case in which the
		// credentials get split.
		new GyrexApplicationLoginCallbackHandler(content).handle(new Callback[] { name, password });
		assertEquals("user", name.getName());
		assertArrayEquals("pa:ss".toCharArray(), password.getPassword());

		final NameCallback nameAlone = new NameCallback("name");
		new GyrexApplicationLoginCallbackHandler(content).handle(new Callback[] { nameAlone });
		assertNull(nameAlone.getName());
	}
}
