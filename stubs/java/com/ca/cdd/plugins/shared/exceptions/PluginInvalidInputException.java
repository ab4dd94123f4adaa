/*
 * Stand-in for the host's shared plugin helpers (no registry serves them): an input property
 * with a value the plugin refuses.
 */
package com.ca.cdd.plugins.shared.exceptions;

public class PluginInvalidInputException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum InvalidationReason {
        VALUE_NOT_IN_ENUMERATION
    }

    public PluginInvalidInputException(String property, String value, InvalidationReason reason) {
        super(String.format("Property [%s] got invalid value [%s]. Reason: %s", property, value, reason));
    }
}
