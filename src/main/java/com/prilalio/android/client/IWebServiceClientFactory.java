package com.prilalio.android.client;

import android.os.Handler;

/**
 * Hands out the HTTP clients; each reports back to the given handler, with a Response code in
 * Message.what.
 */
public interface IWebServiceClientFactory {

    IAuthenticatorClient getAuthenticatorClient(Handler handler);

    IRegistrationClient getRegistrationClient(Handler handler);

    IRigClient getRigClient(Handler handler);

    IAccountClient getAccountClient(Handler handler);

    IAutocompleteSuggestionClient getAutocompleteSuggestionClient(Handler handler);

    /**
     * Outcome of a request. Codes are HTTP statuses, except NOT_CONNECTED: 0 is what the HTTP
     * client reports when no response arrived.
     */
    enum Response {
        RESPONSE_OK(200, "The request succeeded."),
        RESPONSE_UNAUTHORIZED(401, "You are not authorized to do this. Please log in again."),
        NOT_FOUND(404, "The requested item was not found."),
        UNPROCESSABLE(422, "The request could not be processed. Please check your input."),
        NOT_CONNECTED(0, "Unable to establish a connection. Please check your internet settings."),
        /**
         * No other constant uses 500, so getResponse gives UNKNOWN both for 500 and for any
         * unmatched status.
         */
        UNKNOWN(500, "We could not process your request at this moment. Please try again later.");

        private final int code;
        private final String info;

        Response(int code, String info) {
            this.code = code;
            this.info = info;
        }

        public int getCode() {
            return code;
        }

        /**
         * Text to show when the server sent no message of its own.
         */
        public String getInfo() {
            return info;
        }

        /**
         * Any status without a constant of its own is UNKNOWN.
         */
        public static Response getResponse(int httpStatus) {
            // Each code appears once, so at most one constant can match.
            for (Response response : values()) {
                if (response.code == httpStatus) {
                    return response;
                }
            }
            // e.g. 403 or 503 end up here, and getCode then reads 500, not the status that came
            // in.
            return UNKNOWN;
        }
    }
}
