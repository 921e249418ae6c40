/*
 * Serves as the base for the app's HTTP clients. It sets up the shared client with a versioned
 * user agent and the configured default headers, logs failures and successes, and reports results
 * to the caller's Handler. Success messages carry the RESPONSE_OK code in what and a caller-chosen
 * code in arg1, so the handler can tell which request finished. Failures are logged and then
 * passed on to the parent's fail path.
 */
package com.prilalio.android.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.utils.Logger;
import com.pelledor.service.client.AbstractAsyncClient;

import java.util.Map;

public abstract class PrilalioAsyncClient extends AbstractAsyncClient {
    public PrilalioAsyncClient(Handler handler) {
        super(handler);

        // add custom user agent
        client.setUserAgent("PrilaLioApp-Android/" + Constants.VERSION_NAME);

        // add default headers
        Map<String, String> defaultHeaders = Config.get().getDefaultHeaders();
        // Each configured header is added once per client instance and applies to every request
        // that instance sends.
        for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
            client.addHeader(header.getKey(), header.getValue());
        }
    }

    @Override
    public void sendCallBackFailMessage(String errorMessage, int code) {
        Logger.info("Http requet failed: "+code+" "+errorMessage);
        super.sendCallBackFailMessage(errorMessage, code);
    }

    protected void successLog(Object...v) {
        Logger.info("Http requet succeed: ", v);
    }

    public void sendCallBackSuccessMessage(Bundle data, int code) {
        // The data Bundle must not be null, because toString is called on it before the message is
        // built.
        successLog(data.toString(), code);
        Message message = new Message();
        message.arg1 = code;
        message.what = IWebServiceClientFactory.Response.RESPONSE_OK.getCode();
        message.setData(data);
        getHandler().sendMessage(message);
    }

    public void sendCallBackSuccessMessage(Bundle data) {
        // Uses 0 as the code when the caller has none.
        sendCallBackSuccessMessage(data, 0);
    }

    /**
     * Sends the same message without a Bundle, for results the caller already holds, such as a
     * list that was passed in and filled.
     */
    public void sendCallBackSuccessMessage(int code) {
        successLog(code);
        Message message = new Message();
        message.arg1 = code;
        message.what = IWebServiceClientFactory.Response.RESPONSE_OK.getCode();
        getHandler().sendMessage(message);
    }
}
