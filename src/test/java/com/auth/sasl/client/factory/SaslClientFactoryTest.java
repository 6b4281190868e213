/*
 * Asks SaslClientFactory for clients by mechanism name and checks what they send. One callback
 * handler answers every name and password prompt. PLAIN's single response is checked byte for
 * byte, and DIGEST-MD5 is only checked to be chosen. A list with no supported name gives null.
 */
package com.auth.sasl.client.factory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;

import org.junit.Test;

/** The SASL client factory: PLAIN's one response, DIGEST-MD5 through the platform, nothing else. */
public class SaslClientFactoryTest {

	/**
	 * Sets the name and password on the callbacks it knows and leaves any other callback as it is.
	 */
	private final CallbackHandler user = callbacks -> {
		for (Callback c : callbacks) {
			if (c instanceof NameCallback) {
				((NameCallback) c).setName("demo");
			} else if (c instanceof PasswordCallback) {
				((PasswordCallback) c).setPassword("密码1".toCharArray());
			}
		}
	};

	@Test
	public void plainSendsAuthzidUserAndPasswordOnce() throws Exception {
		SaslClient plain = SaslClientFactory.createSaslClient(new String[] {"PLAIN"}, "admin", "xmpp",
				"push.example", null, user);
		assertEquals("PLAIN", plain.getMechanismName());
		assertTrue(plain.hasInitialResponse());
		// PLAIN's response is authzid, NUL, user name, NUL, password, in UTF-8, sent for an empty
		// challenge; the non-ASCII password checks the encoding.
		assertArrayEquals("admin\0demo\0密码1".getBytes(StandardCharsets.UTF_8), plain.evaluateChallenge(new byte[0]));
		assertTrue(plain.isComplete());

		SaslClient noAuthzid = SaslClientFactory.createSaslClient(new String[] {"PLAIN"}, null, "xmpp",
				"push.example", null, user);
		// A null authzid leaves the first field empty, so the response starts with NUL.
		assertArrayEquals("\0demo\0密码1".getBytes(StandardCharsets.UTF_8), noAuthzid.evaluateChallenge(new byte[0]));
	}

	@Test
	public void firstSupportedMechanismWins() throws Exception {
		// CRAM-MD5 is skipped as unsupported; DIGEST-MD5 comes before PLAIN, so it is picked.
		SaslClient digest = SaslClientFactory.createSaslClient(new String[] {"CRAM-MD5", "DIGEST-MD5", "PLAIN"}, null,
				"xmpp", "push.example", null, user);
		assertEquals("DIGEST-MD5", digest.getMechanismName());
		// A list with only unsupported names gives null, not an exception.
		assertNull(SaslClientFactory.createSaslClient(new String[] {"CRAM-MD5"}, null, "xmpp", "push.example", null,
				user));
	}
}
