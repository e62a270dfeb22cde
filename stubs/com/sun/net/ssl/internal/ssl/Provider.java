/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, a class that only older JDKs had. It is a
 * java.security.Provider named SunJSSE with nothing registered, so Security.addProvider leaves
 * the JDK's own SunJSSE (which does the real work) in place.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	public Provider() {
		super("SunJSSE", "1.0", "Stand-in; the JDK's own SunJSSE does the work");
	}
}
