/*
 * Checks how ExtensibleApplicationComponent.activate picks its id. It takes the application
 * provider id property when that is present and otherwise the component name. It throws
 * IllegalStateException for an id that differs from one set before, and for the Integer 42.
 */
package org.eclipse.gyrex.http.extensible.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;

public class ExtensibleApplicationComponentTest {

	@Test
	public void activateTakesOneIdFromItsProperties() {
		final ExtensibleApplicationComponent named = new ExtensibleApplicationComponent();
		named.activate(context(null), Collections.<String, Object> emptyMap());
		assertEquals("component", named.getId());

		final ExtensibleApplicationComponent component = new ExtensibleApplicationComponent();
		component.activate(context("provider"), Collections.<String, Object> emptyMap());
		assertEquals("provider", component.getId());
		// Activating again with the same id is accepted; only a different id is refused.
		component.activate(context("provider"), Collections.<String, Object> emptyMap());
		assertRefused(component, "another");
		// A fresh component also refuses an id that is not a string.
		assertRefused(new ExtensibleApplicationComponent(), 42);
	}

	private static void assertRefused(final ExtensibleApplicationComponent component, final Object applicationProviderId) {
		try {
			component.activate(context(applicationProviderId), Collections.<String, Object> emptyMap());
			fail("activation with id " + applicationProviderId + " is refused");
		} catch (final IllegalStateException expected) {
			// refused
		}
	}

	private static ComponentContext context(final Object applicationProviderId) {
		final Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(ComponentConstants.COMPONENT_NAME, "component");
		if (applicationProviderId != null) {
			properties.put(ExtensibleApplicationComponent.APPLICATION_PROVIDER_ID, applicationProviderId);
		}
		// A proxy BundleContext whose every method returns null.
		final Object bundleContext = Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
		// getProperties returns the table; every other method, such as getBundleContext, returns
		// the proxy BundleContext.
		return (ComponentContext) Proxy.newProxyInstance(ComponentContext.class.getClassLoader(), new Class<?>[] { ComponentContext.class }, (proxy, method, args) -> method.getName().equals("getProperties") ? properties : bundleContext);
	}
}
