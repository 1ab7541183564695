/*
 * The same three callbacks for HttpsClientManagerEx, except that the success callback carries only
 * the response, with no request name.
 */
package com.melneren.evphv.common.https;

import com.melneren.evphv.common.generic.ResultCode;

/**
 * Receives the outcome of an HttpsClientManagerEx request.
 */
public interface IHttpsClientListenerEx {

    void onCallbackFromHttpsClientManagerEx(String response);

    void onErrorFromHttpsClientManagerEx(ResultCode result, String message);

    void onSamlAssertionUpdatedFromHttpsClientManagerEx(String samlAssertion);
}
