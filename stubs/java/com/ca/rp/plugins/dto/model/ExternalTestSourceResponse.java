/*
 * Stand-in for the host's plugin SDK (no registry serves it): the answer to a test suite import.
 */
package com.ca.rp.plugins.dto.model;

import java.util.List;
import java.util.Map;

public class ExternalTestSourceResponse extends PollableResult {

    private List<TestSuite> testSuites;

    public static ExternalTestSourceResponse createResponseForFinished(String status, String detailedInfo,
                                                                       List<TestSuite> testSuites, Map<String, String> executionContext) {
        ExternalTestSourceResponse response = new ExternalTestSourceResponse();
        response.fill(ExecutionStatus.FINISHED, status, detailedInfo, executionContext);
        response.setTestSuites(testSuites);
        return response;
    }

    public static ExternalTestSourceResponse createResponseForFailure(String status, String detailedInfo) {
        ExternalTestSourceResponse response = new ExternalTestSourceResponse();
        response.fill(ExecutionStatus.FAILED, status, detailedInfo, null);
        return response;
    }

    public List<TestSuite> getTestSuites() {
        return testSuites;
    }

    public void setTestSuites(List<TestSuite> testSuites) {
        this.testSuites = testSuites;
    }
}
