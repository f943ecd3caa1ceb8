// Plain stand-in for the Mac UI bridge: a method named at run time, called by reflection.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
	private final String name;
	private final int parameterCount;

	public NSSelector(String name, Class[] params) {
		this.name = name;
		// Only the count of params is kept; the bridge looks methods up by their parameter types.
		this.parameterCount = params == null ? 0 : params.length;
	}

	public String name() { return name; }

	/** The method of this name on the target's class or a superclass, any access; one with the given parameter count first. */
	Method methodOn(Object target) {
		Method found = null;
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name)) {
					if (m.getParameterCount() == parameterCount) {
						m.setAccessible(true);
						return m;
					}
					if (found == null) found = m;
				}
		if (found == null) throw new RuntimeException("NSSelector: " + target.getClass().getName() + " has no method " + name);
		found.setAccessible(true);
		return found;
	}

	public Object invoke(Object target, Object[] args) {
		return invoke(methodOn(target), target, args);
	}

	public Object invoke(Object target, Object arg) { return invoke(target, new Object[] { arg }); }

	/** Calls m, handing on what it throws. */
	public static Object invoke(Method m, Object target, Object[] args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
