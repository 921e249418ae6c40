/*
 * Base class for HTTP clients that keep one AsyncHttpClient each and report back through an
 * Android Handler. Its inner response handler turns every success or failure callback into
 * fireSuccess or fireFailure, always with a JSONObject: a JSON body is parsed, any other text is
 * wrapped, and a null error body becomes an empty object. sendCallBackFailMessage sends a Message
 * to the current handler, and setHandler changes where later messages go.
 */
package com.pelledor.service.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAsyncClient
{
  public String url;
  /**
   * Bundle key that sendCallBackFailMessage stores the text under, so receivers must read the same
   * key; because it is a public instance field, changing it on one client changes only that
   * client's key.
   */
  public String TAG_MESSAGE = "message";
  private Handler handler;
  public AsyncHttpClient client;
  
  public AbstractAsyncClient(Handler handler)
  {
    this.handler = handler;
    // Each client instance gets its own AsyncHttpClient rather than sharing one.
    this.client = new AsyncHttpClient();
  }
  
  public Handler getHandler() {
    return this.handler;
  }
  
  public void setHandler(Handler handler) {
    this.handler = handler;
  }
  
  /**
   * Builds a Message whose what is the caller's type code and whose data bundle holds the text,
   * then queues it on the handler's looper thread; the handler must have been set (non-null)
   * first.
   */
  public void sendCallBackFailMessage(String message, int type) {
    Message msg = new Message();
    Bundle bundle = new Bundle();
    bundle.putCharSequence(this.TAG_MESSAGE, message);
    msg.what = type;
    msg.setData(bundle);
    this.handler.sendMessage(msg);
  }
  
  /**
   * Non-static inner class, so every instance is bound to an enclosing client; subclasses only
   * implement the two fire methods and receive already-normalised JSON.
   */
  public abstract class AbstractJsonHttpResponseHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      fireSuccess(statusCode, response);
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
      // A null error body becomes an empty JSONObject, so fireFailure gets an object from this
      // path even when the server sent none.
      fireFailure(statusCode, throwable, errorResponse == null ? new JSONObject() : errorResponse);
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      try {
            // A body such as {"error":"x"} is parsed as is; a body such as Not Found fails to
            // parse and is passed on as {"responseString":"Not Found"}.
            fireFailure(statusCode, throwable, new JSONObject(responseString));
      } catch (JSONException e) {
        try {
          // Wrap a non-JSON body in an object
          fireFailure(statusCode, throwable, new JSONObject().put("responseString", responseString));
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      try {
        // Same normalisation as the string failure case: parse the text, and on JSONException wrap
        // it under responseString.
        fireSuccess(statusCode, new JSONObject(responseString));
      } catch (JSONException e) {
        try {
          // Wrap a non-JSON body in an object
          fireSuccess(statusCode, new JSONObject().put("responseString", responseString));
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
      }
    }
    public abstract void fireSuccess(int statusCode, JSONObject response);
    public abstract void fireFailure(int statusCode, Throwable throwable, JSONObject errorResponse);
  }
}
