package com.auth.security.api.provider.plain.client.impl;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * PLAIN mechanism (RFC 4616): one message, [authzid] NUL authcid NUL password, in UTF-8.
 * The authentication id and password come from the callback handler.
 */
public class PlainSaslClient implements SaslClient {

	private final String authorizationId;
	private final CallbackHandler cbh;
	private boolean completed;

	public PlainSaslClient(String authorizationId, CallbackHandler cbh) {
		this.authorizationId = authorizationId;
		this.cbh = cbh;
	}

	public String getMechanismName() {
		return "PLAIN";
	}

	public boolean hasInitialResponse() {
		return true;
	}

	public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
		if (completed) {
			throw new SaslException("PLAIN authentication already completed");
		}
		NameCallback name = new NameCallback("PLAIN authentication id: ");
		PasswordCallback password = new PasswordCallback("PLAIN password: ", false);
		try {
			cbh.handle(new Callback[] { name, password });
		} catch (Exception e) {
			throw new SaslException("Cannot get user name or password", e);
		}
		char[] pwd = password.getPassword();
		password.clearPassword();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (authorizationId != null) {
				out.write(authorizationId.getBytes("UTF-8"));
			}
			out.write(0);
			out.write(name.getName() == null ? new byte[0] : name.getName().getBytes("UTF-8"));
			out.write(0);
			out.write(new String(pwd == null ? new char[0] : pwd).getBytes("UTF-8"));
			completed = true;
			return out.toByteArray();
		} catch (UnsupportedEncodingException e) {
			throw new SaslException("UTF-8 not supported", e);
		} catch (java.io.IOException e) {
			throw new SaslException("Cannot build the response", e);
		}
	}

	public boolean isComplete() {
		return completed;
	}

	/** PLAIN negotiates no security layer, so there is nothing to unwrap or wrap. */
	public byte[] unwrap(byte[] incoming, int offset, int len) {
		throw new IllegalStateException("PLAIN supports neither integrity nor privacy");
	}

	public byte[] wrap(byte[] outgoing, int offset, int len) {
		throw new IllegalStateException("PLAIN supports neither integrity nor privacy");
	}

	/** Once complete, the quality of protection is "auth"; no other property is negotiated. */
	public Object getNegotiatedProperty(String propName) {
		if (!completed) {
			throw new IllegalStateException("PLAIN authentication not completed");
		}
		return Sasl.QOP.equals(propName) ? "auth" : null;
	}

	public void dispose() {
	}
}
