/*
 * A single process-wide factory keeps one client instance per service type, created on first
 * request. Every getter rebinds the shared instance to the Handler passed in, so the last caller's
 * Handler receives all later callbacks from that client, including callbacks for requests started
 * by an earlier caller. The factory itself is created lazily through the nested holder class.
 */
package com.prilalio.android.client.impl;

import android.os.Handler;

import com.prilalio.android.client.IAccountClient;
import com.prilalio.android.client.IAuthenticatorClient;
import com.prilalio.android.client.IAutocompleteSuggestionClient;
import com.prilalio.android.client.IRegistrationClient;
import com.prilalio.android.client.IRigClient;
import com.prilalio.android.client.IWebServiceClientFactory;

public class WebServiceClientFactory implements IWebServiceClientFactory {

    private AuthenticatorClient authenticatorClient;
    private RegistrationClient registrationClient;
    private RigClient rigClient;
    private AccountClient accountClient;
    private AutocompleteSuggestionClient autocompleteSuggestionClient;

    /**
     * The constructor is private, so WSHolder holds the only instance.
     */
    private WebServiceClientFactory() {
    }

    public static WebServiceClientFactory getInstance() {
        return WSHolder.webServiceClientFactory;
    }

    /**
     * Only the authenticator and registration clients are cleared, so their next getters build
     * fresh instances. The rig, account and autocomplete clients stay as they are.
     */
    public void nullAllClients() {
        authenticatorClient = null;
        registrationClient = null;
    }

    public IAuthenticatorClient getAuthenticatorClient(Handler handler) {
        if (authenticatorClient == null) {
            authenticatorClient = new AuthenticatorClient(handler);
        }
        // The handler is set even right after construction, because on later calls the reused
        // instance must be rebound to the new caller's Handler.
        authenticatorClient.setHandler(handler);
        return authenticatorClient;
    }

    public IRegistrationClient getRegistrationClient(Handler handler) {
        if (registrationClient == null) {
            registrationClient = new RegistrationClient(handler);
        }
        registrationClient.setHandler(handler);
        return registrationClient;
    }

    public IRigClient getRigClient(Handler handler) {
        if (rigClient == null) {
            rigClient = new RigClient(handler);
        }
        rigClient.setHandler(handler);
        return rigClient;
    }

    public IAccountClient getAccountClient(Handler handler) {
        if (accountClient == null) {
            accountClient = new AccountClient(handler);
        }
        accountClient.setHandler(handler);
        return accountClient;
    }

    public IAutocompleteSuggestionClient getAutocompleteSuggestionClient(Handler handler) {
        if (autocompleteSuggestionClient == null) {
            autocompleteSuggestionClient = new AutocompleteSuggestionClient(handler);
        }
        autocompleteSuggestionClient.setHandler(handler);
        return autocompleteSuggestionClient;
    }

    public static class WSHolder {
        /**
         * The JVM initialises WSHolder on first access, so the factory is created on the first
         * getInstance call and only once.
         */
        public static WebServiceClientFactory webServiceClientFactory = new WebServiceClientFactory();
    }
}
