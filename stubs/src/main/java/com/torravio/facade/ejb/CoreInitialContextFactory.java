// Stand-in for the core banking server's JNDI naming (outside code that cannot be had): a context
// whose names are the facade homes of the stand-in core.
package com.torravio.facade.ejb;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Nombres: "FitFacade" (FitFacadeHome) y "BatchFacade" (BatchFacadeHome).
 */
public class CoreInitialContextFactory implements InitialContextFactory {

	public static final String FIT_FACADE = "FitFacade";

	public static final String BATCH_FACADE = "BatchFacade";

	public Context getInitialContext(final Hashtable<?, ?> pEnvironment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "lookup":
				String name = String.valueOf(args[0]);
				if (FIT_FACADE.equals(name)) {
					return new CoreFacades.Online();
				}
				if (BATCH_FACADE.equals(name)) {
					return new CoreFacades.Batch();
				}
				throw new NameNotFoundException("No existe el nombre " + name + " en la central");
			case "close":
				return null;
			case "getEnvironment":
				return pEnvironment;
			case "toString":
				return "CoreContext";
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}
}
