package com.auth.security.api.base.core.common.sasl;

/**
 * Client side of one SASL mechanism (RFC 4422).
 */
public interface SaslClient {

	String getMechanismName();

	boolean hasInitialResponse();

	byte[] evaluateChallenge(byte[] challenge) throws SaslException;

	boolean isComplete();

	void dispose() throws SaslException;
}
