/*
 * Sends the registration requests to the configured host's /api/v1 endpoints through the inherited
 * asynchronous client: an email availability check, company creation, position creation and user
 * creation. Each method stores its target in the inherited url field, builds a JSON body where one
 * is needed, and passes an anonymous response handler to client.get or client.post. On success the
 * parsed result goes into a Bundle and is sent to the Handler as a RESPONSE_OK message whose arg1
 * names the request: 101 for a user, 102 for a company, 103 for a position and 0 for the email
 * check. On failure the server's message is sent if it is present, and otherwise the generic text
 * for the status code.
 */
package com.prilalio.android.client.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.prilalio.android.client.IRegistrationClient;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.PrilalioAsyncClient;
import com.prilalio.android.constant.Config;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.Position;
import com.prilalio.android.dao.User;
import com.pelledor.service.client.AbstractAsyncClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationClient extends PrilalioAsyncClient implements IRegistrationClient {

    public RegistrationClient(Handler handler) {
        super(handler);
    }

    @Override
    public void checkEmail(String email) {
        try {
            url = Config.get().getHOST_URL() + "/api/v1/users/check_email.json?" +
                    "email=" + URLEncoder.encode(email, "UTF-8");
            client.get(url, new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    Bundle bundle = new Bundle();
                    // optBoolean returns false when the key is missing or is not a boolean, so a
                    // reply without "email_taken" is reported as not taken.
                    bundle.putSerializable("email_taken", response.optBoolean("email_taken"));
                    // The one-argument overload sends arg1 = 0, which marks this result as the
                    // email check.
                    sendCallBackSuccessMessage(bundle);
                }

                @Override
                public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    String message = errorResponse.optString("message");
                    IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                    // optString returns "" for an absent key, so an empty message means the server
                    // sent none, and the info text mapped from the HTTP status is used in its
                    // place.
                    if (message.length() > 0) {
                        sendCallBackFailMessage(message, resp.getCode());
                    } else {
                        sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Only this method logs an encoding failure without calling sendCallBackFailMessage,
            // so the Handler receives no message in that case.
            e.printStackTrace();
        }
    }

    @Override
    public void createCompany(final String name) {
        url = Config.get().getHOST_URL() + "/api/v1/companies";
        // JSONObject.quote escapes the name and wraps it in quotes, so the name Acme "X" gives
        // {"company":{"name":"Acme \"X\""}}.
        String requestParams = "{\"company\":{\"name\":" + JSONObject.quote(name) + "}}";
        try {
            StringEntity stringEntity = new StringEntity(requestParams, "application/json", "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            client.post(null, url, stringEntity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    Gson gson = new Gson();
                    // optString turns the nested "company" object back into JSON text, which Gson
                    // then maps onto Company. A missing key yields "", which Gson turns into null.
                    Company company = gson.fromJson(response.optString("company"), Company.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("company", company);
                    // arg1 = 102 lets the Handler tell a company result apart from the other
                    // registration results.
                    sendCallBackSuccessMessage(bundle, 102);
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
            // Encoding failures are reported with the UNKNOWN code because no HTTP status exists
            // yet.
            sendCallBackFailMessage(e.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e.printStackTrace();
        }

    }

    @Override
    public void createPositoin(final String name) {
        url = Config.get().getHOST_URL() + "/api/v1/positions";
        // Same body shape as createCompany but under the "position" key, and again quoted so the
        // name cannot break the JSON.
        String requestParams = "{\"position\":{\"name\":" + JSONObject.quote(name) + "}}";

        try {
            StringEntity stringEntity = new StringEntity(requestParams, "application/json", "UTF-8");
            stringEntity.setContentEncoding("UTF-8");
            stringEntity.setContentType("application/json");
            client.post(null, url, stringEntity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    Gson gson = new Gson();
                    Position position = gson.fromJson(response.optString("position"), Position.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("position", position);
                    // arg1 = 103 marks a position result.
                    sendCallBackSuccessMessage(bundle, 103);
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

    @Override
    public void createUser(final User user) {
        // The company is optional, and only its id is sent. For a user without a company the id
        // stays null.
        Integer companyId;
        if (user.getCompany() != null) {
            companyId = user.getCompany().getId();
        } else {
            companyId = null;
        }

        Integer positionId;
        if (user.getPosition() != null) {
            positionId = user.getPosition().getId();
        } else {
            positionId = null;
        }

        url = Config.get().getHOST_URL() + "/api/v1/users";
        try {
            JSONObject userJson = new JSONObject();

                    JSONObject jsonObject = new JSONObject();
                    // Android's JSONObject.put removes the key when the value is null, so a
                    // missing company or position drops company_id or position_id from the body
                    // rather than sending a JSON null. put can throw JSONException, which is
                    // caught below.
                    jsonObject.put("agree_to_terms", user.isAgreeToTerms())
                            .put("category", user.getCategory())
                            .put("company_id", companyId)
                            .put("email", user.getEmail())
                            .put("first_name", user.getFirstName())
                            .put("last_name", user.getLastName())
                            .put("location", user.getLocation())
                            .put("password", user.getPassword())
                            .put("position_id", positionId);
            userJson.put("user", jsonObject);

            // The body is encoded to UTF-8 bytes here, and the content type is given in the post
            // call, not on the entity.
            ByteArrayEntity entity = new ByteArrayEntity(userJson.toString().getBytes("UTF-8"));
            client.post(null, url, entity, "application/json", new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
                @Override
                public void fireSuccess(int statusCode, JSONObject response) {
                    Gson gson = new Gson();
                    User user = gson.fromJson(response.optString("user"), User.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_account", user);
                    // The user is stored under "user_account" with arg1 = 101. Handlers read this
                    // key, not "user".
                    sendCallBackSuccessMessage(bundle, 101);
                }

                @Override
                public void fireFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    String message = errorResponse.optString("message");
                    // When "message" is empty the "errors" field is tried next. If it is an object
                    // or array, optString returns its JSON text, for example ["Email has already
                    // been taken"].
                    if(message.length() == 0 ){
                        message = errorResponse.optString("errors");
                    }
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
            // JSON build errors are reported through the Handler with the UNKNOWN code, the same
            // way as encoding errors.
            sendCallBackFailMessage(e.getMessage(), IWebServiceClientFactory.Response.UNKNOWN.getCode());
            e.printStackTrace();
        }
    }

    @Override
    public void sendCallBackSuccessMessage(Bundle bundle, int code) {
        Message msg = new Message();
        msg.what = IWebServiceClientFactory.Response.RESPONSE_OK.getCode();
        msg.arg1 = code;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    @Override
    public void sendCallBackSuccessMessage(Bundle bundle) {
        // Code 0 is the default for results that do not need a request code.
        sendCallBackSuccessMessage(bundle, 0);
    }
}
