package com.ca.cdd.plugins.loadrunnerenterprise.services;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.services.impl.ExecutionHelperService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template for execution services. Subclasses do one step in innerExecute and shape the result for
 * each status. This class owns the helper's lifetime and turns every exception into a failure
 * result.
 */
public abstract class AbstractExecutionService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Executes the given test suite
     */
    public PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs) {
        PluginTestSuitesExecutionResult response = null;
        // try-with-resources closes the helper on every path, including when a status hook or the
        // default branch throws.
        try (final ExecutionHelperService executionHelper = new ExecutionHelperService(pluginTestSuitesExecutionInputs)) {
            response = innerExecute(executionHelper);
            // A null response or null status throws NullPointerException in the switch. That
            // exception is reported by the catch below as a failed execution.
            PollableResult.ExecutionStatus executionStatus = response.getExecutionStatus();
            switch (executionStatus) {
                case FINISHED: {
                    // The context is advanced before finishedResponse runs, so the finished hook
                    // sees the next state.
                    updatedExecutionContextWithNextState(response);
                    logger.debug("Execution context:{} ", response.getExecutionContext());
                    response = finishedResponse(response);
                }
                break;
                case FAILED: {
                    response = failureResponse(response);
                }
                break;
                case RUNNING: {
                    // As with FINISHED, the context is updated before the response is shaped.
                    updatedExecutionContextForRunningState(response);
                    response = runningResponse(response);
                }
                break;
                default:
                    logger.error("Unsupported command status = " + executionStatus);
                    // Thrown inside the try, so the caller gets an "Execution Failed" result
                    // instead of an exception.
                    throw new LoadRunnerEnterpriseException("Unsupported command status = " + executionStatus);
            }
        } catch (Exception e) {
            logger.error("Failed to execute test suites ", e);
            // Uses the input's context because the response may be null or only partly built.
            // Errors raised while closing the helper also end up here.
            response = PluginTestSuitesExecutionResult.createResponseForFailure("Execution Failed", PluginUtils.getCause(e), pluginTestSuitesExecutionInputs.getExecutionContext(), null);
        }
        return response;
    }

    /**
     * Implementation for the execution behavior.
     *
     * @param executionHelper the service to help with the execution
     * @return the intermediate status before execution finishes
     */
    protected abstract PluginTestSuitesExecutionResult innerExecute(ExecutionHelperService executionHelper) throws Exception;


    /**
     * Updates the execution context when the current state is running
     *
     * @param response the response to update
     */
    protected abstract void updatedExecutionContextForRunningState(PluginTestSuitesExecutionResult response);

    /**
     * Returns the proper response when the execution in progress
     *
     * @param response the response to modify
     * @return the proper response for the execution in progress
     */
    protected abstract PluginTestSuitesExecutionResult runningResponse(PluginTestSuitesExecutionResult response);

    /**
     * Returns the proper response when the execution has failed
     */
    protected PluginTestSuitesExecutionResult failureResponse(PluginTestSuitesExecutionResult response) {
        // By default the failure passes through unchanged, and the execution context stays as
        // innerExecute left it.
        return response;
    }

    /**
     * Returns the proper response when the execution finished
     *
     * @param response the response to modify
     * @return the proper response for the execution finish
     */
    protected abstract PluginTestSuitesExecutionResult finishedResponse(PluginTestSuitesExecutionResult response);

    /**
     * Determine the next state for the execution context
     * This method called when the current execution state was finished
     *
     * @param response the response to modify
     */
    protected abstract void updatedExecutionContextWithNextState(PluginTestSuitesExecutionResult response);
}
