/*
 * Checks that updateConfig parses each known key for its typed getter and merges a later map over
 * earlier ones. It also checks that createCopy returns a distinct config with equal properties and
 * the same bundle.
 */
package org.eclipse.gyrex.http.extensible.application.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class ExtensibleApplicationConfigTest {

	@Test
	public void updateConfigSetsEachKeyAndMergesOverEarlierMaps() {
		final ExtensibleApplicationConfig config = new ExtensibleApplicationConfig();
		// "TRUE" counts as true, and the included configurators string is split at the comma into
		// a two-element list. The unknown key other is still stored as a property.
		config.updateConfig(map(ExtensibleApplicationConfig.CONFIG_HANDLE_SECURITY, "TRUE", "gyrex.bundle.scanner.local.mode", "true", ExtensibleApplicationConfig.CONFIG_SECURITY_REALM, "realm", ExtensibleApplicationConfig.CONFIG_NAME, "login", ExtensibleApplicationConfig.CONFIG_SECURITY_CONTEXT_ID, "context", "gyrex.included.configurators", "a.First,b.Second", "other", "kept"));
		assertTrue(config.isHandleSecurity());
		assertTrue(config.getBundleScannerLocalMode());
		assertEquals("realm", config.getSecurityRealm());
		assertEquals("login", config.getLoginConfigurationName());
		assertEquals("context", config.getSecurityContextId());
		assertEquals(Arrays.asList("a.First", "b.Second"), config.getIncludedConfigurators());

		// "yes" and "no" both read as false, turning both flags off. Keys absent from this map,
		// such as the login name and other, keep their earlier values.
		config.updateConfig(map(ExtensibleApplicationConfig.CONFIG_HANDLE_SECURITY, "yes", "gyrex.bundle.scanner.local.mode", "no", ExtensibleApplicationConfig.CONFIG_SECURITY_REALM, "later"));
		assertFalse(config.isHandleSecurity());
		assertFalse(config.getBundleScannerLocalMode());
		assertEquals("later", config.getSecurityRealm());
		assertEquals("login", config.getLoginConfigurationName());
		assertEquals("kept", config.getProperty("other"));
	}

	@Test
	public void createCopyGivesANewConfigWithThePropertiesAndTheBundle() {
		// A Bundle proxy that answers null to every call; only its identity matters for
		// assertSame.
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class }, (proxy, method, args) -> null);
		final ExtensibleApplicationConfig config = new ExtensibleApplicationConfig();
		config.setBundle(bundle);
		config.updateConfig(map(ExtensibleApplicationConfig.CONFIG_NAME, "login"));
		final ExtensibleApplicationConfig copy = config.createCopy();
		assertNotSame(config, copy);
		assertSame(bundle, copy.getBundle());
		assertEquals(config.getProperties(), copy.getProperties());
		assertEquals("login", copy.getLoginConfigurationName());
	}

	static Map<String, Object> map(final String... keysAndValues) {
		final Map<String, Object> map = new HashMap<String, Object>();
		// Reads the arguments as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
