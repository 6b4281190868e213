package com.auth.digest.md5.client;

import java.util.Map;

import javax.security.sasl.Sasl;

import com.auth.security.api.base.core.common.callback.handler.CallbackHandler;
import com.auth.security.api.base.core.common.sasl.SaslClient;
import com.auth.security.api.base.core.common.sasl.SaslException;

/**
 * DIGEST-MD5 (RFC 2831) client, handed on to the Java platform's SASL provider.
 */
public class DigestMd5ClientFactory {

	public static SaslClient createSaslClient(String authorizationId, String protocol,
			String serverName, Map<String, ?> props, CallbackHandler cbh) throws SaslException {
		final javax.security.sasl.SaslClient client;
		try {
			client = Sasl.createSaslClient(new String[] { "DIGEST-MD5" }, authorizationId,
					protocol, serverName, props, cbh);
		} catch (javax.security.sasl.SaslException e) {
			throw new SaslException(e.getMessage(), e);
		}
		if (client == null) {
			return null;
		}
		return new SaslClient() {
			public String getMechanismName() {
				return client.getMechanismName();
			}

			public boolean hasInitialResponse() {
				return client.hasInitialResponse();
			}

			public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
				try {
					return client.evaluateChallenge(challenge);
				} catch (javax.security.sasl.SaslException e) {
					throw new SaslException(e.getMessage(), e);
				}
			}

			public boolean isComplete() {
				return client.isComplete();
			}

			public void dispose() throws SaslException {
				try {
					client.dispose();
				} catch (javax.security.sasl.SaslException e) {
					throw new SaslException(e.getMessage(), e);
				}
			}
		};
	}
}
