/*
 * Stand-in for the host's plugin SDK (no registry serves it): the answer to a connectivity check.
 */
package com.ca.rp.plugins.dto.model;

public class ConnectivityResult {

    private boolean success;
    private String message;

    public ConnectivityResult() {
    }

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
