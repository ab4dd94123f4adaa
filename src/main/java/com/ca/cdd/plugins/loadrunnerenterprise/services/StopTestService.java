package com.ca.cdd.plugins.loadrunnerenterprise.services;

import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

/**
 * Used for action "stop", matched ignoring case. It receives the same input type as a run.
 */
public interface StopTestService {

    /**
     * Stops execution of  a test using external test source
     */
    PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs testSourceInput);
}
