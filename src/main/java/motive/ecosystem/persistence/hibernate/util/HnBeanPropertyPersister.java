/*
 * Copies bean-style properties from a persistable onto its database object by reflection. Each
 * public no-argument method whose name starts with "get" is paired with a public method on the db
 * object named with "set" in place of "get" and taking exactly the getter's return type. Getters
 * without such a setter are skipped quietly.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoBase;

public class HnBeanPropertyPersister extends HnPersister {

	public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
		throws ServiceInvocationException {
		return null;
	}

	/**
	 * Copies every getX() value of the persistable to a matching setX() on the db object.
	 */
	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {
		try {

			Method[] fromMethods = ip.getClass().getMethods();

			for (int i = 0; i < fromMethods.length; i++) {
				Method fromMethod = fromMethods[i];
				String fromMethodName = fromMethod.getName();

				if (fromMethod.getName().startsWith("get") && fromMethod.getParameterTypes().length == 0) {
					// Only the first "get" is swapped, so "getName" becomes "setName". getClass()
					// also qualifies and becomes "setClass" with a Class parameter, which is
					// skipped when absent.
					String toMethodName = fromMethodName.replaceFirst("get", "set");
					Class returnType = fromMethod.getReturnType();
					Class[] args = {returnType};
					Method toMethod = null;
					try {
						// getMethod matches the parameter type exactly, so a setter taking a
						// supertype, or a primitive where the getter returns its wrapper, is not
						// found.
						toMethod = dbObject.getClass().getMethod(toMethodName, args);
					} catch (Exception e) {
						// no matching setter, skip this property
					}

					if (toMethod != null) {
					Object fromValue = fromMethod.invoke(ip, null);
					Object[] setArray = {fromValue};
					toMethod.invoke(dbObject, setArray);
					}
				}
			}

		} catch (SecurityException e) {
			// Runtime reflection errors pass through unchanged, while the checked ones below are
			// wrapped in IllegalStateException rather than ServiceInvocationException.
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}


}
