/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.context;

/**
 * A runtime context that accepts values local to it.
 */
public interface IModifiableRuntimeContext extends IRuntimeContext {

	<T> void setLocal(Class<T> type, T value);
}
