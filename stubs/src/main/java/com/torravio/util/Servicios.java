// Stand-in for the core banking framework's Servicios (outside code that cannot be had):
// loads the implementations listed in META-INF/services.
package com.torravio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

public class Servicios {

	public static <T> Collection<T> load(Class<T> type) {
		Collection<T> services = new ArrayList<T>();
		for (T service : ServiceLoader.load(type)) {
			services.add(service);
		}
		return services;
	}
}
