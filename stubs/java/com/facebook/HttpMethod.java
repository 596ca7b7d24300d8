package com.facebook;

/**
 * Stand-in for the Facebook SDK's HTTP method enum.
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
