/*
 * Sends rig and well requests for the logged-in user: listing the user's rigs, filing an incorrect
 * report on a rig, and posting driving directions for a well. Each request takes the session token
 * from Constants.CURRENT_AUTH_TOKEN, as a query parameter on the GET and as a body field on the
 * POSTs, and getConnectedRigs also needs Constants.getUser() to be set. Outcomes reach the Handler
 * as in the other clients: arg1 is 41005 after a report and 41010 after a directions update.
 * Failures send the server's message, or the status text when the message is empty.
 */
package com.prilalio.android.client.impl;

import android.os.Bundle;
import android.os.Handler;

import com.prilalio.android.client.IRigClient;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.PrilalioAsyncClient;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.pelledor.service.client.AbstractAsyncClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RigClient extends PrilalioAsyncClient implements IRigClient {

    public RigClient(Handler handler) {
        super(handler);
    }

    @Override
    public void getConnectedRigs(List<Rig> source){
        // replace binds to the path literal before the token is appended, so user id 7 gives
        // <host>/api/v1/users/7/rigs?authentication_token=<token>.
        url = Config.get().getHOST_URL() + "/api/v1/users/__USER_ID__/rigs?authentication_token=".replace("__USER_ID__", String.valueOf(Constants.getUser().getId()))
                + Constants.CURRENT_AUTH_TOKEN;
        client.get(url, new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
            @Override
            public void fireSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                String message = errorResponse.optString("message");
                IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                if (message.length() > 0) {
                    sendCallBackFailMessage(message, resp.getCode());
                } else {
                    sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                }
            }
        });
    }

    @Override
    public void incorrectReport(int rigId, String status, String location) {
        url = Config.get().getHOST_URL() + "/api/v1/incorrect_reports";

        try {
            JSONObject report = new JSONObject();
            // rig_id, rig_location and rig_status make up the nested "incorrect_report" object.
            report.put("rig_id", rigId);
            report.put("rig_location", location);
            report.put("rig_status", status);

            // The report is escaped by JSONObject, but the token is placed between quotes as-is.
            // The body is therefore valid JSON only while the token contains no quote or
            // backslash.
            String authParam = "{\"authentication_token\":\"" + Constants.CURRENT_AUTH_TOKEN + "\", " +
                    "\"incorrect_report\":" + report.toString() + "}";
            StringEntity stringEntity = new StringEntity(authParam, "application/json", "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            client.post(null, url, stringEntity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    String message = response.optString("message");
                    Bundle bundle = new Bundle();
                    bundle.putString("message", message);
                    // The server's "message" (empty if absent) is passed on under the same key
                    // with arg1 = 41005.
                    sendCallBackSuccessMessage(bundle, 41005);
                }

                @Override
                public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    String message = errorResponse.optString("message");
                    IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                    if (message.length() > 0) {
                        sendCallBackFailMessage(message, resp.getCode());
                    } else {
                        sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            sendCallBackFailMessage(e.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the encoding case, a JSON error is not sent to the Handler. It is rethrown
            // unchecked to the caller of incorrectReport.
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void updateDirection(String direction, int wellId) {
        url = Config.get().getHOST_URL() + "/api/v1/wells/__WELL_ID__/driving_directions".replace("__WELL_ID__", String.valueOf(wellId));
        StringBuilder params = new StringBuilder();
        params.append("{\"authentication_token\": \"").append(Constants.CURRENT_AUTH_TOKEN).append("\",");
        // Only the direction text goes through JSONObject.quote. The well id is sent as a string,
        // so "Turn left" with wellId 12 gives {"authentication_token":
        // "<token>","driving_directions": {"text": "Turn left"},"well_id": "12"}.
        params.append("\"driving_directions\": {\"text\": ").append(JSONObject.quote(direction)).append("},");
        params.append("\"well_id\": \"").append(wellId).append("\"}");

        try {
            StringEntity stringEntity = new StringEntity(params.toString(), "application/json", "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            client.post(null, url, stringEntity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    // Only the code 41010 is reported, and nothing from the response body is
                    // forwarded.
                    sendCallBackSuccessMessage(41010);
                }

                @Override
                public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    String message = errorResponse.optString("message");
                    IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                    if (message.length() > 0) {
                        sendCallBackFailMessage(message, resp.getCode());
                    } else {
                        sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            sendCallBackFailMessage(e.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e.printStackTrace();
        }
    }
}
