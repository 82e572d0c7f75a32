/*
 * Receives one outcome per request: either the body with its headers, or the failure.
 */
package com.bravano.vvportal.network;

import java.util.Map;

public interface ApiCallback {

    void onSuccess(String response, Map<String, String> headers);

    void onFailure(Throwable t);
}
