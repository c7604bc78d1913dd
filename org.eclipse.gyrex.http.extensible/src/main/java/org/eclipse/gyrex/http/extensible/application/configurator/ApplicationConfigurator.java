/*
 * Callback that a contributed configurator implements to set up an application from its extensible
 * config, runtime context and application context.
 */
package org.eclipse.gyrex.http.extensible.application.configurator;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.http.application.context.IApplicationContext;

public interface ApplicationConfigurator {
	public void configureApplication(ExtensibleApplicationConfig config, IRuntimeContext context, final IApplicationContext applicationContext) throws Exception;
}
