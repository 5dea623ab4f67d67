package com.ibm.watsonx.ai.core.auth;

import java.net.URI;

/**
 * STAND-IN: source of the bearer token sent with each watsonx.ai request.
 */
public interface AuthenticationProvider {

    /** A bearer token for requests to the service at {@code serviceUrl}. */
    String token(URI serviceUrl);
}
