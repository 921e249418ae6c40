/*
 * Sends a user's profile changes to the server as a JSON POST and reports the outcome to the
 * Handler. updateAccount builds the URL from the user id and packs the auth token and the profile
 * fields. On success it parses the returned user, refreshes the current user held by Constants
 * with it, and posts it under "user_updated" with code 801. Failures become one message built from
 * the server's field errors or from the status text.
 */
package com.prilalio.android.client.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.prilalio.android.client.IAccountClient;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.PrilalioAsyncClient;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.Position;
import com.prilalio.android.dao.User;
import com.pelledor.service.client.AbstractAsyncClient;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountClient extends PrilalioAsyncClient implements IAccountClient {
    public AccountClient(Handler callback) {
        super(callback);
    }

    @Override
    public void updateAccount(User user) {
        // The placeholder is replaced in the path literal before it is appended to the host, so id
        // 42 gives the host followed by "/api/v1/users/42".
        url = Config
                .get()
                .getHOST_URL()
                + "/api/v1/users/__USER_ID__"
                .replace("__USER_ID__", String.valueOf(user.getId()));

        try {
            JSONObject params = new JSONObject();
            // The token is read from Constants when the request is built.
            params.put("authentication_token", Constants.CURRENT_AUTH_TOKEN);

            JSONObject userJson = new JSONObject();
                userJson.put("category", user.getCategory());
                userJson.put("email", user.getEmail());
                userJson.put("first_name", user.getFirstName());
                userJson.put("last_name", user.getLastName());
                userJson.put("location", user.getLocation());
                // The company and position ids are sent as strings, and only when they differ from
                // the NULLABLE constants; otherwise the key is left out.
                if (!user.getCompany().equals(Company.NULLABLE)) {
                    userJson.put("company_id", "" + user.getCompany().getId());
                }
                if (!user.getPosition().equals(Position.NULLABLE)) {
                    userJson.put("position_id", "" + user.getPosition().getId());
                }
            params.put("user", userJson);
            // The id is sent both in the URL and in the body.
            params.put("id", user.getId());

            // UTF-8 is always supported in Java, and if the encoding exception were thrown it
            // would be reported to the Handler as UNKNOWN.
            ByteArrayEntity entity = new ByteArrayEntity(params.toString().getBytes("UTF-8"));

            client.post(null, url, entity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    Gson gson = new Gson();
                    // The user is read from the reply's "user" field as text; when that field is
                    // missing, optString gives an empty string, which Gson parses to null.
                    User account = gson.fromJson(response.optString("user"), User.class);

                    // The shared current user is updated before the Handler is told, so receivers
                    // see the new values.
                    Constants.getUser().refresh(account);

                    Bundle data = new Bundle();
                    data.putSerializable("user_updated", account);
                    // Code 801 lets the Handler tell this reply apart from other requests.
                    sendCallBackSuccessMessage(data, 801);
                }

                @Override
                public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    // Expects errors shaped as field to list of messages; each list is
                    // deduplicated and joined with newlines, then all fields are joined, e.g.
                    // {"email":["taken","taken"]} becomes "taken". Without errors (no reply, a
                    // body that is not JSON, or one without that field) the status's text is sent.
                    Map<String, String> errorsMap = Maps.transformEntries(MoreObjects.firstNonNull((Map<String, List<String>>) new Gson().fromJson(errorResponse.toString(), Map.class).get("errors"), Collections.<String, List<String>>emptyMap()), new Maps.EntryTransformer<String, List<String>, String>() {
                        @Override
                        public String transformEntry(String key, List<String> value) {
                            // The hash set removes repeats, but its order is not fixed, so several
                            // messages for one field may arrive in any order.
                            return StringUtils.join(Sets.newHashSet(value), "\n");
                        }
                    });
                    String msg = StringUtils.defaultIfEmpty(StringUtils.join(errorsMap.values(), "\n"), IWebServiceClientFactory.Response.getResponse(statusCode).getInfo());
                    sendCallBackFailMessage(msg, statusCode);
                }
            });

        } catch (UnsupportedEncodingException e) {
            // An encoding failure reaches the Handler as a fail message rather than an exception.
            sendCallBackFailMessage(e.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON build error is rethrown unchecked instead of being sent to the Handler, so
            // the caller of updateAccount sees it.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Posts the same message as the base class but without its success log.
     */
    @Override
    public void sendCallBackSuccessMessage(Bundle data, int code) {
        Message message = new Message();
        message.what = IWebServiceClientFactory.Response.RESPONSE_OK.getCode();
        message.arg1 = code;
        message.setData(data);

        getHandler().sendMessage(message);
    }

    @Override
    public void sendCallBackSuccessMessage(Bundle data) {
        sendCallBackSuccessMessage(data, 0);
    }
}
