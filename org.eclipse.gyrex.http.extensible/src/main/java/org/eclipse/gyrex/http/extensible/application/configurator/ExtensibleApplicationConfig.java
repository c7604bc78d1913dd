/*
 * Holds one extensible application's settings: a map of raw properties plus typed fields parsed
 * from known keys. Callers feed properties through updateConfig, which merges them into the map
 * and refreshes the typed fields. Configurators then read either the typed getters or getProperty.
 * createCopy builds a new instance by replaying the bundle and the property map, so the map is
 * what survives copying.
 */
package org.eclipse.gyrex.http.extensible.application.configurator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;

public class ExtensibleApplicationConfig {

	private Bundle bundle = null;
	
	private String loginConfigurationName = null;
	
	private String  loginConfigFilePath = null;

	private String securityContextId = null;
	
	private boolean handleSecurity = false; 
	
	private String securityRealm = "default"; 
	
	private boolean bundleScannerLocalMode = false;

	/**
	 * Null means no filter, so the helper runs every configurator; a list restricts it to the
	 * class names it contains.
	 */
	private List<String> includedConfigurators = null;
	
	/**
	 * Stays null until the first updateConfig call, so getProperty and createCopy depend on that
	 * call having happened.
	 */
	private Map<String, Object> properties;

	public final static String CONFIG_HANDLE_SECURITY = "gyrex.login.config.handleSecurity";
	
	public final static String CONFIG_SECURITY_REALM = "gyrex.login.config.handleSecurity.realm";
	
	public final static String CONFIG_NAME = "gyrex.login.config.name";

	public final static String CONFIG_SECURITY_CONTEXT_ID = "gyrex.login.config.securityContext.id";

	private final static String CONFIG_BUNDLE_SCANNER_LOCAL_MODE = "gyrex.bundle.scanner.local.mode";
	
	private final static String CONFIG_INCLUDED_CONFIGURATORS = "gyrex.included.configurators";
	

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getLoginConfigurationName() {
		return loginConfigurationName;
	}

	public void setLoginConfigurationName(String loginConfigurationName) {
		this.loginConfigurationName = loginConfigurationName;
	}

	public boolean isHandleSecurity() {
		return handleSecurity;
	}

	public void setHandleSecurity(boolean handleSecurity) {
		this.handleSecurity = handleSecurity;
	}

	/**
	 * Parses the stored string on each call; a string that is not a valid URL, such as a path with
	 * no protocol, yields null instead of an exception.
	 */
	public URL getLoginConfigFilePath() {
		try {
			return new URL(loginConfigFilePath);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public void setLoginConfigFilePath(String loginConfigFilePath) {
		this.loginConfigFilePath = loginConfigFilePath;
	}

	public String getSecurityContextId() {
		return securityContextId;
	}

	public void setSecurityContextId(String securityContextId) {
		this.securityContextId = securityContextId;
	}
	
	public void setBundleScannerLocalMode(boolean bundleScannerLocalMode) {
		this.bundleScannerLocalMode = bundleScannerLocalMode;
	}
	
	public boolean getBundleScannerLocalMode() {
		return bundleScannerLocalMode;
	}

	public List<String> getIncludedConfigurators() {
		return includedConfigurators;
	}

	public void setIncludedConfigurators(List<String> includedConfigurators) {
		this.includedConfigurators = includedConfigurators;
	}
	
	/**
	 * Splits on commas without trimming, so "a.B,a.C" gives two names, but "a.B, a.C" keeps a
	 * leading space that will not match a class name. The resulting list has a fixed size.
	 */
	public void setIncludedConfigurators(String includedConfigurators) {
		this.includedConfigurators = Arrays.asList(includedConfigurators.split(","));
	}

	public String getSecurityRealm() {
		return securityRealm;
	}

	public void setSecurityRealm(String securityRealm) {
		this.securityRealm = securityRealm;
	}

	public ExtensibleApplicationConfig createCopy() {
		try {
			// Uses the runtime class, so a subclass needs an accessible no-argument constructor;
			// if instantiation fails, the trace is printed and null is returned.
			ExtensibleApplicationConfig config = this.getClass().newInstance();
			config.setBundle(this.getBundle());
			// Typed fields are rebuilt from the properties, so a value set only through a setter,
			// with no matching property, is not carried into the copy.
			config.updateConfig(this.getProperties());
			return config;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key){
		return (T) this.getProperties().get(key);
	}
	
	public void updateConfig(Map<String, ?> theProperties) {
		
		if(this.getProperties() == null){
			this.properties = new HashMap<String, Object>();
		}
		
		// Merges into the existing map, so later calls override shared keys and keep all other
		// earlier ones; the argument must not be null.
		this.properties.putAll(theProperties);
		
		// Each typed field changes only when its key is present, so an absent key keeps the
		// current value. Boolean keys are compared case-insensitively with "true": "TRUE" enables,
		// while "yes" or "1" disable. Non-String values throw ClassCastException.
		if(getProperties().containsKey(CONFIG_HANDLE_SECURITY)){
			setHandleSecurity("true".equals(((String)getProperties().get(CONFIG_HANDLE_SECURITY)).toLowerCase()));
    	}
		
		
		if(getProperties().containsKey(CONFIG_SECURITY_REALM)){
			setSecurityRealm((String)getProperties().get(CONFIG_SECURITY_REALM));
    	}

		if(getProperties().containsKey(CONFIG_NAME)){
			setLoginConfigurationName((String)getProperties().get(CONFIG_NAME));
    	}
		
		if(getProperties().containsKey(ExtensibleApplicationConfig.CONFIG_SECURITY_CONTEXT_ID)){
			setSecurityContextId((String)getProperties().get(ExtensibleApplicationConfig.CONFIG_SECURITY_CONTEXT_ID));
    	}
		
		if(getProperties().containsKey(ExtensibleApplicationConfig.CONFIG_BUNDLE_SCANNER_LOCAL_MODE)){
    		setBundleScannerLocalMode("true".equals(((String)getProperties().get(ExtensibleApplicationConfig.CONFIG_BUNDLE_SCANNER_LOCAL_MODE)).toLowerCase()));
    	}
		
		if(getProperties().containsKey(ExtensibleApplicationConfig.CONFIG_INCLUDED_CONFIGURATORS)){
    		setIncludedConfigurators((String)getProperties().get(ExtensibleApplicationConfig.CONFIG_INCLUDED_CONFIGURATORS));
    	}
		
	}
	
	
	public Map<String, ? extends Object> getProperties() {
		return properties;
	}

}
