/*
 * Stand-in for the host's plugin SDK (no registry serves it): the answer to an execute or stop call.
 * The host polls again with its execution context while the execution status is RUNNING.
 */
package com.ca.rp.plugins.dto.model.test_source_execution;

import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.TestSuiteResult;

import java.util.List;
import java.util.Map;

public class PluginTestSuitesExecutionResult extends PollableResult {

    private List<TestSuiteResult> testSuiteResults;

    public static PluginTestSuitesExecutionResult createResponseForFailure(String status, String detailedInfo,
                                                                           Map<String, String> executionContext, List<TestSuiteResult> testSuiteResults) {
        PluginTestSuitesExecutionResult response = new PluginTestSuitesExecutionResult();
        response.fill(ExecutionStatus.FAILED, status, detailedInfo, executionContext);
        response.setTestSuiteResults(testSuiteResults);
        return response;
    }

    public static PluginTestSuitesExecutionResult createResponseForRunning(String status, String detailedInfo, float progress,
                                                                           long delayTillNextPoll, Map<String, String> executionContext) {
        PluginTestSuitesExecutionResult response = new PluginTestSuitesExecutionResult();
        response.fill(ExecutionStatus.RUNNING, status, detailedInfo, executionContext);
        response.setProgress(progress);
        response.setDelayTillNextPoll(delayTillNextPoll);
        return response;
    }

    public static PluginTestSuitesExecutionResult createResponseForStopped(float progress, String status, String detailedInfo,
                                                                           Map<String, String> executionContext, List<TestSuiteResult> testSuiteResults) {
        PluginTestSuitesExecutionResult response = new PluginTestSuitesExecutionResult();
        response.fill(ExecutionStatus.STOPPED, status, detailedInfo, executionContext);
        response.setProgress(progress);
        response.setTestSuiteResults(testSuiteResults);
        return response;
    }

    public List<TestSuiteResult> getTestSuiteResults() {
        return testSuiteResults;
    }

    public void setTestSuiteResults(List<TestSuiteResult> testSuiteResults) {
        this.testSuiteResults = testSuiteResults;
    }
}
