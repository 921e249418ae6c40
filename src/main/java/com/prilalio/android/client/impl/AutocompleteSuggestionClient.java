/*
 * Fetches company and position suggestions for typed text and writes them into a list the caller
 * passes in. Each method URL-encodes the text into a name query, clears the list and refills it
 * with the id and name from the reply's array. It then sends a success message without a Bundle,
 * 7741 for companies and 7742 for positions, so the Handler knows the list is ready to read.
 * Failures send the server's message or the status text, always with the code mapped from the
 * status. Both methods write the same url field, and the list is changed from inside the reply
 * handler.
 */
package com.prilalio.android.client.impl;

import android.net.Uri;
import android.os.Handler;

import com.prilalio.android.client.IAutocompleteSuggestionClient;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.PrilalioAsyncClient;
import com.prilalio.android.constant.Config;
import com.prilalio.android.dao.Company;
import com.prilalio.android.dao.NamedDao;
import com.prilalio.android.dao.Position;
import com.pelledor.service.client.AbstractAsyncClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutocompleteSuggestionClient extends PrilalioAsyncClient implements IAutocompleteSuggestionClient {
    public AutocompleteSuggestionClient(Handler callback) {
        super(callback);
    }

    @Override
    public void suggestCompanies(String value, final List<NamedDao> source) {
        // Uri.encode escapes spaces and reserved characters, so "A&B Co" becomes "A%26B%20Co" and
        // stays a single query value.
        url = Config.get().getHOST_URL()+"/api/v1/companies/suggest?name="+Uri.encode(value);
        client.get(url, new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
            @Override
            public void fireSuccess(int statusCode, JSONObject response) {
                // The list is cleared only on success, so a failed request leaves the previous
                // suggestions in place.
                source.clear();

                JSONArray companiesJson = response.optJSONArray("companies");
                // Entries keep the server's order, and a missing id or name becomes 0 or an empty
                // string.
                for (int i=0; i<companiesJson.length(); i++) {
                    Company company = new Company();
                    company.setId(companiesJson.optJSONObject(i).optInt("id"));
                    company.setName(companiesJson.optJSONObject(i).optString("name"));

                    source.add(company);
                }

                // Code 7741 tells the Handler the company list is filled; the message itself
                // carries no data.
                sendCallBackSuccessMessage(7741);
            }

            @Override
            public void fireFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Starts empty, so a null body falls through to the status-text branch.
                String message = "";
                if (errorResponse != null) {
                    message = errorResponse.optString("message");
                }
                // Unlike the login client, the code sent is the one mapped from the status, even
                // when the server's text is used.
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
    public void suggestPositions(String value, final List<NamedDao> source) {
        // Follows the same steps as suggestCompanies, against the positions endpoint and the
        // "positions" array.
        url = Config.get().getHOST_URL()+"/api/v1/positions/suggest?name="+Uri.encode(value);
        client.get(url, new AbstractAsyncClient.AbstractJsonHttpResponseHandler() {
            @Override
            public void fireSuccess(int statusCode, JSONObject response) {
                // Cleared only on success, so earlier suggestions survive a failed request.
                source.clear();

                JSONArray positionsJson = response.optJSONArray("positions");
                // A missing id becomes 0 and a missing name an empty string, and server order is
                // kept.
                for (int i=0; i<positionsJson.length(); i++) {
                    Position position = new Position();
                    position.setId(positionsJson.optJSONObject(i).optInt("id"));
                    position.setName(positionsJson.optJSONObject(i).optString("name"));

                    source.add(position);
                }

                // Code 7742 marks the position list as filled.
                sendCallBackSuccessMessage(7742);
            }

            @Override
            public void fireFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Failure handling matches suggestCompanies: the server's message if present,
                // otherwise the status text, always with the mapped code.
                String message = "";
                if (errorResponse != null) {
                    message = errorResponse.optString("message");
                }
                IWebServiceClientFactory.Response resp = IWebServiceClientFactory.Response.getResponse(statusCode);
                if (message.length() > 0) {
                    sendCallBackFailMessage(message, resp.getCode());
                } else {
                    sendCallBackFailMessage(resp.getInfo(), resp.getCode());
                }
            }
        });

    }
}
