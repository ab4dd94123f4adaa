/*
 * Stand-in for the host's plugin SDK (no registry serves it): the result of one executed test suite.
 */
package com.ca.rp.plugins.dto.model;

import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;

import java.util.ArrayList;
import java.util.List;

public class TestSuiteResult {

    private String id;
    private String testSuiteId;
    private PluginTestSuiteExecutionStatus testSuiteExecutionStatus;
    private String executionStatusDescription;
    private String executionDetailedStatusDescription;
    private long executionStartDate;
    private long executionEndDate;
    private String resultURL;
    private List<TestCaseResult> testCaseResults = new ArrayList<>();

    public void addTestCaseResult(TestCaseResult testCaseResult) {
        testCaseResults.add(testCaseResult);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTestSuiteId() {
        return testSuiteId;
    }

    public void setTestSuiteId(String testSuiteId) {
        this.testSuiteId = testSuiteId;
    }

    public PluginTestSuiteExecutionStatus getTestSuiteExecutionStatus() {
        return testSuiteExecutionStatus;
    }

    public void setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus testSuiteExecutionStatus) {
        this.testSuiteExecutionStatus = testSuiteExecutionStatus;
    }

    public String getExecutionStatusDescription() {
        return executionStatusDescription;
    }

    public void setExecutionStatusDescription(String executionStatusDescription) {
        this.executionStatusDescription = executionStatusDescription;
    }

    public String getExecutionDetailedStatusDescription() {
        return executionDetailedStatusDescription;
    }

    public void setExecutionDetailedStatusDescription(String executionDetailedStatusDescription) {
        this.executionDetailedStatusDescription = executionDetailedStatusDescription;
    }

    public long getExecutionStartDate() {
        return executionStartDate;
    }

    public void setExecutionStartDate(long executionStartDate) {
        this.executionStartDate = executionStartDate;
    }

    public long getExecutionEndDate() {
        return executionEndDate;
    }

    public void setExecutionEndDate(long executionEndDate) {
        this.executionEndDate = executionEndDate;
    }

    public String getResultURL() {
        return resultURL;
    }

    public void setResultURL(String resultURL) {
        this.resultURL = resultURL;
    }

    public List<TestCaseResult> getTestCaseResults() {
        return testCaseResults;
    }
}
