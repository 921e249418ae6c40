/*
 * Declares the login operation, which takes a login name and a password.
 */
package com.prilalio.android.client;

public interface IAuthenticatorClient {
    void doLogin(String login, String password);
}
