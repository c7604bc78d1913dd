/*
 * Runs the configurators returned by the activator against one application, in the order that
 * collection yields them; an exception from any configurator stops the remaining ones and reaches
 * the caller.
 */
package org.eclipse.gyrex.http.extensible.application.configurator;

import org.eclipse.gyrex.context.IRuntimeContext;
import org.eclipse.gyrex.extensible.internal.Activator;
import org.eclipse.gyrex.http.application.context.IApplicationContext;

public class ApplicationConfiguratorHelper {

	public static void configureApplication(ExtensibleApplicationConfig config, IRuntimeContext context, final IApplicationContext applicationContext) throws Exception {

	    for(ApplicationConfigurator cfg : Activator.getApplicationConfigurators()){
	    	// A null include list runs all configurators; otherwise the configurator's fully
	    	// qualified class name must match one entry exactly.
	    	if(config.getIncludedConfigurators() == null || config.getIncludedConfigurators().contains(cfg.getClass().getName())  ){
	    		cfg.configureApplication(config, context, applicationContext);
	    	}
	    }
 		
	}
	
}
