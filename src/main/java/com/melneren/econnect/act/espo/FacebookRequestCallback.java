/*
 * Turns a Facebook SDK request completion into a call to the client's onPostResponse, passing the
 * response through unchanged.
 */
package com.melneren.econnect.act.espo;

import com.facebook.Request;
import com.facebook.Response;

class FacebookRequestCallback implements Request.Callback {
  final FacebookClient client;

  FacebookRequestCallback(FacebookClient client) {
    this.client = client;
  }

  @Override
  public void onCompleted(Response response) {
    this.client.onPostResponse(response);
  }
}
