/*
 * Stand-in for the host's shared plugin helpers (no registry serves them): refuses a malformed URL.
 */
package com.ca.cdd.plugins.shared.validators;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class URLValidator {

    public static void validateURL(String displayName, String url) {
        try {
            new URL(url).toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException(String.format("%s [%s] is not a valid URL: %s", displayName, url, e.getMessage()));
        }
    }
}
