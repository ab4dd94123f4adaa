/*
 * Stand-in for the host's plugin SDK (no registry serves it): the body of a test suite import.
 */
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalTestSourceInput {

    private Map<String, String> endPointProperties;
    private Map<String, String> testSourceProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getTestSourceProperties() {
        return testSourceProperties;
    }

    public void setTestSourceProperties(Map<String, String> testSourceProperties) {
        this.testSourceProperties = testSourceProperties;
    }
}
