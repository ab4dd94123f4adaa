/*
 * Stand-in for the host's plugin SDK (no registry serves it): the result of the one test case in a
 * test suite result.
 */
package com.ca.rp.plugins.dto.model;

public class TestCaseResult {

    public enum TestCaseStatus {
        PASSED, FAILED, ERROR
    }

    private String id;
    private String externalId;
    private String name;
    private TestCaseStatus executionStatus;
    private String resultMessage;
    private long executionStartDate;
    private long executionEndDate;
    private long executionDuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TestCaseStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(TestCaseStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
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

    public long getExecutionDuration() {
        return executionDuration;
    }

    public void setExecutionDuration(long executionDuration) {
        this.executionDuration = executionDuration;
    }
}
