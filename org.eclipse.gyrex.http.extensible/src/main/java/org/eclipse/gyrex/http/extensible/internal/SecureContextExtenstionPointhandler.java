package org.eclipse.gyrex.http.extensible.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gyrex.security.context.GyrexSecurityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds security contexts contributed to the "org.eclipse.gyrex.http.extensible.context" extension
 * point.
 */
public class SecureContextExtenstionPointhandler {

	private static final Logger LOG = LoggerFactory.getLogger(SecureContextExtenstionPointhandler.class);
	
	private final static String EXT_POINT = "org.eclipse.gyrex.http.extensible.context";
	
	private final static String EXT_POINT_SECURITY_CONTEXT = "Context";
	
	private final static String EXT_POINT_ATTR_SECURITY_CONTEXT_CLASS = "class";
	
	private final static String EXT_POINT_ATTR_SECURITY_CONTEXT_ID = "id";

	/**
	 * Creates the security context contributed to the extension point under the given id.
	 *
	 * @param id the id of the contributed context
	 * @return the security context, or <code>null</code> if none is found or it cannot be created
	 */
	public static GyrexSecurityContext getSecureContextForExtenstionId(String id){
		
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		
		IConfigurationElement[] elems = extensionRegistry.getConfigurationElementsFor(EXT_POINT);
		
		for(IConfigurationElement el : elems){
			// Only "Context" elements count; the first one whose id matches is used, so duplicate
			// ids after it are ignored.
			if(el.getName().equals(EXT_POINT_SECURITY_CONTEXT) && el.getAttribute(EXT_POINT_ATTR_SECURITY_CONTEXT_ID).equals(id)){
				try {
					// A new instance is created on every call.
					return (GyrexSecurityContext) el.createExecutableExtension(EXT_POINT_ATTR_SECURITY_CONTEXT_CLASS);
				} catch (CoreException e) {
					LOG.error(
							String.format("Could not find SecurityContext Extensionpoint for id %s. Please make sure that the %s ExtensionPoint is defined",
									id, (EXT_POINT + EXT_POINT_SECURITY_CONTEXT)), e);
					return null;
				}
			}
		}
		
		
		return null;
	}

}
