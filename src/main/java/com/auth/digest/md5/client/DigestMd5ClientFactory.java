package com.auth.digest.md5.client;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * DIGEST-MD5 (RFC 2831) client, handed on to the Java platform's SASL provider.
 */
public class DigestMd5ClientFactory {

	public static SaslClient createSaslClient(String authorizationId, String protocol,
			String serverName, Map<String, ?> props, CallbackHandler cbh) throws SaslException {
		return Sasl.createSaslClient(new String[] { "DIGEST-MD5" }, authorizationId,
				protocol, serverName, props, cbh);
	}
}
