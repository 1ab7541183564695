/*
 * Three callbacks from HttpsClientManager: a response with its request name, an error as a
 * ResultCode with text, and an updated SAML assertion.
 */
package com.melneren.evphv.common.https;

import com.melneren.evphv.common.generic.ResultCode;

/**
 * Receives the outcome of an HttpsClientManager request.
 */
public interface IHttpsClientListener {

    void onCallbackFromHttpsClientManager(String requestName, String response);

    void onErrorFromHttpsClientManager(ResultCode result, String message);

    void onSamlAssertionUpdatedFromHttpsClientManager(String samlAssertion);
}
