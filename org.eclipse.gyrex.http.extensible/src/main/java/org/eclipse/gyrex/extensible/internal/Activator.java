/*
 * Keeps a registry of ApplicationConfigurator instances shared by every Activator instance, since
 * the set and its lock are static. Adds and removes take the write lock. Reads take the read lock
 * and return a snapshot copy, so callers can iterate without holding the lock.
 */
package org.eclipse.gyrex.extensible.internal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.gyrex.http.extensible.application.configurator.ApplicationConfigurator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * Being a set, it stores a configurator that is equal to one already added only once.
	 */
	private static HashSet<ApplicationConfigurator> configs = new HashSet<>();
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	@Override
	public void start(BundleContext context) throws Exception {
		// nothing to do
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// nothing to do
	}

	public void addApplicationConfigurator(ApplicationConfigurator applicationConfigurator) {
		lock.writeLock().lock();
		try {
			configs.add(applicationConfigurator);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void removeApplicationConfigurator(ApplicationConfigurator applicationConfigurator) {
		lock.writeLock().lock();
		try {
			configs.remove(applicationConfigurator);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public static Set<ApplicationConfigurator> getApplicationConfigurators() {
		lock.readLock().lock();
		try {
			// The copy is made under the read lock, so later adds and removes never change a set
			// that was already returned.
			return new HashSet<>(configs);
		} finally {
			lock.readLock().unlock();
		}
	}
}
