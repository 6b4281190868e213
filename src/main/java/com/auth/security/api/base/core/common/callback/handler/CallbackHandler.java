package com.auth.security.api.base.core.common.callback.handler;

/**
 * Supplies the user name, password and the like that a SASL client asks for.
 */
public interface CallbackHandler extends javax.security.auth.callback.CallbackHandler {
}
