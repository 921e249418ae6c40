/*
 * Logs a user in by posting the email and password as JSON to the login endpoint, then reports the
 * result to the Handler. A success parses the returned user and posts it under "user_account" with
 * code 7080. A failure first posts a success message with code 708114. It then posts a fail
 * message carrying either the server's message as unauthorized, or the status's own text and code.
 */
package com.prilalio.android.client.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.prilalio.android.client.IAuthenticatorClient;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.PrilalioAsyncClient;
import com.prilalio.android.constant.Config;
import com.prilalio.android.dao.User;
import com.prilalio.android.utils.Logger;
import com.pelledor.service.client.AbstractAsyncClient;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AuthenticatorClient extends PrilalioAsyncClient implements IAuthenticatorClient {

    public AuthenticatorClient(Handler callback) {
        super(callback);
    }

    @Override
    public void doLogin(String login, String password) {
        // The URL is stored in the shared field, and performLogin reads it from there when
        // posting.
        url = Config.get().getHOST_URL() + "/api/v1/login";

        performLogin(login, password);
    }

    private void performLogin(String email, String password) {
        // values are quoted so that special characters cannot break the JSON body
        String params = "{\"session\":{\"email\":" + JSONObject.quote(email) + ", \"password\":" + JSONObject.quote(password) + "}}";
        StringEntity stringEntity;
        try {
            // The body is this string in UTF-8; the UTF-8 content encoding set below is only a
            // header.
            stringEntity = new StringEntity(params, "application/json", "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");

            client.post(null, url, stringEntity, "application/json",
                    new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {

                        @Override
                        public void fireSuccess(int statusCode, JSONObject response) {
                            Gson gson = new Gson();
                            // A missing user field gives an empty string, which Gson parses to
                            // null, and that null user is still posted.
                            User account = gson.fromJson(response.optString("user"), User.class);

                            // Logs only the name, or a fixed text when no user was parsed.
                            Logger.info("User info: ", (account != null) ? account.getName() : "User is null");

                            Bundle data = new Bundle();
                            data.putSerializable("user_account", account);
                            // Code 7080 marks a login reply to the Handler.
                            sendCallBackSuccessMessage(data, 7080);
                        }

                        @Override
                        public void fireFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                            // Every failed login makes the Handler receive two messages in order:
                            // this success message with code 708114, then a fail message.
                            sendCallBackSuccessMessage(708114);
                            // A null body, or one without a message, gives an empty string and
                            // leads to the status-based branch.
                            String message = errorResponse != null ? errorResponse.optString("message") : "";
                            if (message.length() > 0) {
                                // Server text is reported as unauthorized whatever the real status
                                // was; for example, a 500 with a message is still sent with the
                                // unauthorized code.
                                sendCallBackFailMessage(message, IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode());
                            } else {
                                // Otherwise both the text and the code come from the Response
                                // mapped from the status.
                                IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                                sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e1) {
            // An encoding failure is sent as UNKNOWN.
            sendCallBackFailMessage(e1.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e1.printStackTrace();
        }
    }

    /**
     * Sends the same message as the base class, minus its log line, so the user account Bundle is
     * not logged.
     */
    @Override
    public void sendCallBackSuccessMessage(Bundle data, int code) {
        Message message = new Message();
        message.what = IWebServiceClientFactory.Response.RESPONSE_OK.getCode();
        message.arg1 = code;
        message.setData(data);

        getHandler().sendMessage(message);
    }
}
