/*
 * Registers test configurators with the Activator and checks that ApplicationConfiguratorHelper
 * runs all of them, or only those named in the config's included list. It also checks that the
 * helper stops at the first configurator that throws and passes that exception on. Each
 * configurator records itself in the static ran list, which the test clears between steps. The
 * @After method removes all three instances so their registrations do not carry over to other
 * tests.
 */
package org.eclipse.gyrex.http.extensible.application.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.extensible.internal.Activator;
import org.eclipse.gyrex.http.application.context.IApplicationContext;
import org.junit.After;
import org.junit.Test;

public class ApplicationConfiguratorHelperTest {

	/**
	 * Records, in order, each configurator instance that ran.
	 */
	static final List<ApplicationConfigurator> ran = new ArrayList<ApplicationConfigurator>();

	public static class First implements ApplicationConfigurator {
		@Override
		public void configureApplication(final ExtensibleApplicationConfig config, final IRuntimeContext context, final IApplicationContext applicationContext) throws Exception {
			ran.add(this);
		}
	}

	/**
	 * Second inherits First's recording, so it differs only by class name, and the included list
	 * matches on that name.
	 */
	public static class Second extends First {
	}

	public static class Failing extends First {
		@Override
		public void configureApplication(final ExtensibleApplicationConfig config, final IRuntimeContext context, final IApplicationContext applicationContext) throws Exception {
			super.configureApplication(config, context, applicationContext);
			throw new IllegalStateException("fails");
		}
	}

	private final Activator activator = new Activator();
	private final List<ApplicationConfigurator> added = Arrays.<ApplicationConfigurator> asList(new First(), new Second(), new Failing());

	@After
	public void removeConfigurators() {
		for (final ApplicationConfigurator configurator : added) {
			activator.removeApplicationConfigurator(configurator);
		}
	}

	@Test
	public void runsAllOrTheIncludedConfiguratorsAndStopsAtAFailure() throws Exception {
		activator.addApplicationConfigurator(added.get(0));
		activator.addApplicationConfigurator(added.get(1));
		final ExtensibleApplicationConfig config = new ExtensibleApplicationConfig();
		ApplicationConfiguratorHelper.configureApplication(config, null, null);
		assertEquals(2, ran.size());

		ran.clear();
		// Naming only Second's class runs just that instance, even though First is also
		// registered.
		config.setIncludedConfigurators(Second.class.getName());
		ApplicationConfiguratorHelper.configureApplication(config, null, null);
		assertEquals(added.subList(1, 2), ran);

		ran.clear();
		activator.addApplicationConfigurator(added.get(2));
		// A null list removes the filter again, so all three registered configurators are
		// candidates.
		config.setIncludedConfigurators((List<String>) null);
		try {
			ApplicationConfiguratorHelper.configureApplication(config, null, null);
			fail("the configurator's exception is passed on");
		} catch (final IllegalStateException expected) {
			// those before the failing one ran, none after it
			final List<ApplicationConfigurator> expectedRuns = new ArrayList<ApplicationConfigurator>();
			// The expected runs follow the Activator's own order, because the test does not fix
			// where Failing lands among the three.
			for (final ApplicationConfigurator configurator : Activator.getApplicationConfigurators()) {
				expectedRuns.add(configurator);
				if (configurator instanceof Failing) {
					break;
				}
			}
			assertEquals(expectedRuns, ran);
		}
	}
}
