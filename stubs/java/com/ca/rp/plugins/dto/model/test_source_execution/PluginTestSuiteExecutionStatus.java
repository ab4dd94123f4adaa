/*
 * Stand-in for the host's plugin SDK (no registry serves it): the outcome of one executed test suite.
 */
package com.ca.rp.plugins.dto.model.test_source_execution;

public enum PluginTestSuiteExecutionStatus {
    PASSED, FAILED, ERROR
}
