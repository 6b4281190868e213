/*
 * Builds a SASL client for the first mechanism in the caller's list that it supports, either PLAIN
 * or DIGEST-MD5. It returns null when none match.
 */
package com.auth.sasl.client.factory;

import com.auth.digest.md5.client.DigestMd5ClientFactory;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;
import com.auth.security.api.provider.plain.client.impl.PlainSaslClient;

import java.util.Map;

public class DefaultSaslClientFactory {
	public SaslClient createSaslClient(
            String[] mechs,
            String authorizationId,              
            String protocol,
            String serverName,
            Map<String, ?> props,       
            CallbackHandler cbh)
	                            throws SaslException {
		SaslClient result;

		// The order of mechs decides the result: {"DIGEST-MD5","PLAIN"} yields a DIGEST-MD5 client
		// because index 0 matches first. Unknown names are skipped.
		for (int i = 0; i < mechs.length; i++) {
			if ("PLAIN".equals(mechs[i])) {
				result = new PlainSaslClient(authorizationId, cbh);
				return result;
			}

			if ("DIGEST-MD5".equals(mechs[i])) {
				result = DigestMd5ClientFactory.createSaslClient(authorizationId,
                        protocol,
                        serverName, props, cbh);
				return result;
			}

		}

		return null;
	}

	/**
	 * props is ignored, and the same two names are returned on every call.
	 */
	public String[] getMechanismNames(Map<String, ?> props){
		String[] mechanisms = { "PLAIN", "DIGEST-MD5" }; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		return mechanisms;
	}
}
