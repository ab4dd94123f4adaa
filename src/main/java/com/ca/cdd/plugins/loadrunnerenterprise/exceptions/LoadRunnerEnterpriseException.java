/*
 * Unchecked exception for plugin failures. A convenience constructor formats a property, its
 * rejected value and the reason into one message.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.exceptions;

public class LoadRunnerEnterpriseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LoadRunnerEnterpriseException() {
    }

    public LoadRunnerEnterpriseException(String property, String value, String reason) {
        this(String.format("Property [%s] got invalid value [%s]. Reason: %s", property, value, reason));
    }

    public LoadRunnerEnterpriseException(String message) {
        super(message);
    }

    public LoadRunnerEnterpriseException(String message, Throwable cause) {
        super(message, cause);
    }
}
