/*
 * Contract for starting a test-suite run; the controller calls it for action=execute and returns
 * its execution result to the caller.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services;

import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

public interface RunTestService {

    /**
     * Execute a test using external test source
     */
    PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs testSourceInput);
}
