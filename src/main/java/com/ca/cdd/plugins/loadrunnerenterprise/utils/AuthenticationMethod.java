package com.ca.cdd.plugins.loadrunnerenterprise.utils;

/**
 * Different Authentication Methods Available.
 */
public enum AuthenticationMethod {
    /**
     * Reordering these constants changes their ordinal values.
     */
    BASIC, SSO
}
