package com.auth.security.api.base.core.common.sasl;

import java.io.IOException;

/**
 * Failure during SASL authentication.
 */
public class SaslException extends IOException {

	private static final long serialVersionUID = 1L;

	public SaslException(String detail) {
		super(detail);
	}

	public SaslException(String detail, Throwable cause) {
		super(detail, cause);
	}
}
