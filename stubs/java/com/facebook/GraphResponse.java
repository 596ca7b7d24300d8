package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: carries nothing beyond the JSON object that
 * GraphRequest's callback receives.
 */
public class GraphResponse {
}
