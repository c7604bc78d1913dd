/*
 * Stand-in for the host's API (not served anywhere): only the members that this project calls.
 */
package org.eclipse.gyrex.context;

/**
 * The runtime context an application runs in.
 */
public interface IRuntimeContext {
}
