/*
 * Static entry that delegates to a DefaultSaslClientFactory or returns null. getMechanisms wraps
 * one new factory in a single-key Hashtable to hand it out as an Enumeration. createSaslClient
 * delegates to that factory only when one of the requested names is in its list.
 */
package com.auth.sasl.client.factory;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class SaslClientFactory {

	public static Enumeration<DefaultSaslClientFactory> getMechanisms() {

        DefaultSaslClientFactory f = new DefaultSaslClientFactory();

        Hashtable<DefaultSaslClientFactory, Object> h = new Hashtable<DefaultSaslClientFactory, Object>();

        h.put(f, new Object());

        return h.keys();

    }

	public static SaslClient createSaslClient(String[] mechanismNames,String authorizationId, String protocol, String serverName,Map<String, ?> props, CallbackHandler cbh) throws SaslException {
		// A null list fails at once. An empty list matches nothing and yields null.
		if (mechanismNames == null) {
			throw new NullPointerException("auth.33");
		}

		// The enumeration holds exactly one factory, so nextElement is taken without a
		// hasMoreElements check.
		DefaultSaslClientFactory f = getMechanisms().nextElement();
		boolean flag = false;
		String [] factoryNames = f.getMechanismNames(null);
		// only delegate when the factory supports at least one requested mechanism
		if(factoryNames != null){
			for (int i = 0; i < factoryNames.length; i++) {
				for (int j = 0; j < mechanismNames.length; j++) {
					if(factoryNames[i].equals(mechanismNames[j])) {
						flag = true;
						// break leaves only the inner loop, but once flag is true nothing resets
						// it.
						break;
					}
				}
			}
		}		
		// With {"GSSAPI","PLAIN"}, PLAIN sets flag; the delegate then skips GSSAPI and builds a
		// PLAIN client.
		return flag ? f.createSaslClient(mechanismNames,
				authorizationId, protocol,
				serverName, props, cbh) : null;
	}

}
