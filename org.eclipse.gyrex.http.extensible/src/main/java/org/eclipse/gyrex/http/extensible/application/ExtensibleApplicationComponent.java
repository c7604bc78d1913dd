package org.eclipse.gyrex.http.extensible.application;

import java.util.Map;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.Application;
import org.eclipse.gyrex.http.application.provider.ApplicationProvider;
import org.eclipse.gyrex.http.extensible.application.configurator.ExtensibleApplicationConfig;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;

/**
 * OSGi-DS compatible {@link ExtensibleApplicationComponent} implementation.
 * <p>
 * This component implementation allows creating a new {@link ApplicationProvider} from code
 * </p>
 */
public class ExtensibleApplicationComponent extends ApplicationProvider {

	/**
	 * The property to use for applicationProviderId.
	 */
	public static final String APPLICATION_PROVIDER_ID = "applicationProviderId";

	/** the bundle context of this component. */
	private BundleContext bundleContext;

	/**
	 * The application config
	 */
	protected ExtensibleApplicationConfig config;

	/**
	 * Performs actual component activation.
	 *
	 * @param context
	 */
	public void activate(final ComponentContext context, Map<String, Object> properties) {
		// the provider id can only be set once; a repeated activation is
		// accepted as long as it resolves to the same id
		final String applicationProviderId = getApplicationProviderId(context);
		try {
			setId(applicationProviderId);
		} catch (IllegalStateException e) {
			if (!applicationProviderId.equals(getId())) {
				throw new IllegalStateException(String.format("The ExtensibleApplicationComponent has already been initialized with an application provider id (%s) and cannot be initialized again with a different id (%s). Please check your component configuration!", getId(), applicationProviderId), e);
			}
		}

		bundleContext = context.getBundleContext();

		// The config is replaced on every activation and must exist before update() runs, because
		// update() dereferences it directly.
		config = getExtensibleApplicationConfig();
		config.setBundle(bundleContext.getBundle());

		update(properties);
	}

	/**
	 * Subclasses can override this to supply their own config type; it is called once per
	 * activation.
	 */
	protected ExtensibleApplicationConfig getExtensibleApplicationConfig() {
		return new ExtensibleApplicationConfig();
	}

	/**
	 * Creates an application provided by this provider using a copy of the
	 * current configuration.
	 *
	 * @param applicationId
	 *            the id for which the application is created
	 * @param context
	 *            the applications runtime context
	 * @return a ready to use application
	 */
	@Override
	public Application createApplication(final String applicationId, final IRuntimeContext context) throws Exception {
		// Each application receives the result of createCopy() instead of the shared config field,
		// so applications created earlier are not handed the instance that later update() calls
		// modify.
		return new ExtensibleApplication(applicationId, context, config.createCopy());
	}

	/**
	 * Call this only after activate(); before that the config is null and this throws a
	 * NullPointerException.
	 */
	public void update(Map<String, Object> properties) {
		// update ext. config
		config.updateConfig(properties);
	}

	/**
	 * Performs cleanup on component deactivation.
	 *
	 * @param context
	 */
	public void deactivate(final ComponentContext context) {
		bundleContext = null;
	}

	/**
	 * Falls back to the component name when no provider id property is set. A value that is not a
	 * String is rejected rather than converted.
	 */
	private String getApplicationProviderId(final ComponentContext context) {
		final Object applicationProviderIdValue = context.getProperties().get(APPLICATION_PROVIDER_ID);
		if (applicationProviderIdValue == null) {
			return (String) context.getProperties().get(ComponentConstants.COMPONENT_NAME);
		} else if (!(applicationProviderIdValue instanceof String)) {
			throw new IllegalStateException("The ApplicationComponent property 'applicationProviderId' must be of type String!");
		} else {
			return (String) applicationProviderIdValue;
		}
	}
}
