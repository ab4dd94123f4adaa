/*
 * Polls the run status of one batch of test suites and turns it into a pollable plugin result.
 * innerExecute collects finished suite results through ExecutionHelperService, writes the updated
 * run id list back into the execution context, and picks RUNNING or FINISHED from the batch
 * checks. The running hooks adjust the batch number and set the poll delay. The finished hooks
 * clear stored run ids and the state key, and can turn the response back into a running one.
 * CURRENT_BATCH_NO in the context is the shared state between innerExecute and
 * updatedExecutionContextForRunningState.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.services.AbstractExecutionService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckRunStatusExecutionService extends AbstractExecutionService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    protected PluginTestSuitesExecutionResult innerExecute(ExecutionHelperService executionHelper) throws Exception {

        //Create response
        PluginTestSuitesExecutionResult executionResponse = new PluginTestSuitesExecutionResult();

        //Get test results (if any)
        List<TestSuiteResult> testSuiteResultList = executionHelper.getTestRunResultsList();

        Map<String, String> executionContext = executionHelper.getExecutionContext();

        //By default running
        PollableResult.ExecutionStatus executionStatus = PollableResult.ExecutionStatus.RUNNING;

        //Persist updated run ids in execution context
        PluginUtils.updateExecutionContextWithRunIds(executionContext, executionHelper.getRunIdList(), PluginConstants.MAX_VALUE_LENGTH, true);

        //Check if need to go to next batch
        if (executionHelper.getCurrentBatch() <= executionHelper.getTotalBatches()) {
            // A complete batch keeps the status RUNNING unless every batch is done. The batch
            // number is left as read, so the running-state increment moves the next poll to the
            // next batch.
            if (executionHelper.isCurrentBatchAllChecked()) {
                logger.info(String.format("Completed check run for batch %s , moving to next batch", executionHelper.getCurrentBatch()));
                //Check if more batches
                if (executionHelper.areAllBatchesChecked()) {
                    // FINISHED only when every suite's slot in the run id list is DONE_ENTRY,
                    // across all batches.
                    executionStatus = PollableResult.ExecutionStatus.FINISHED;
                    PluginUtils.removeExistingRunIdsFromExecutionContext(executionContext);
                    logger.info("No further run ids to check in subsequent batches");
                }
            } else {
                //Stay on the current batch; it is incremented again for the running state
                String currentBatch = Integer.toString(executionHelper.getCurrentBatch() - 1);
                executionContext.put(PluginConstants.CURRENT_BATCH_NO, currentBatch);
            }
        }
        // The status name is used both as the status text and as the detailed info node.
        executionResponse.setExecutionStatus(executionStatus);
        executionResponse.setStatus(executionStatus.name());
        executionResponse.setDetailedInfo(new TextNode(executionStatus.name()));
        executionResponse.setTestSuiteResults(testSuiteResultList);
        executionResponse.setExecutionContext(executionContext);
        return executionResponse;
    }

    @Override
    protected void updatedExecutionContextForRunningState(PluginTestSuitesExecutionResult response) {
        //Update current batch
        Map<String, String> executionContext = response.getExecutionContext();
        // Parses the stored batch number and stores it plus one as a string. A missing or
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        String currentBatch = executionContext.get(PluginConstants.CURRENT_BATCH_NO);
        int nextBatch = Integer.parseInt(currentBatch);
        nextBatch++;
        executionContext.put(PluginConstants.CURRENT_BATCH_NO, "" + nextBatch);
        response.setExecutionContext(executionContext);
    }

    @Override
    protected PluginTestSuitesExecutionResult runningResponse(PluginTestSuitesExecutionResult response) {
        // Fixed delay of 5000 before the next status poll in the running state.
        response.setDelayTillNextPoll(5000L);
        return response;
    }

    @Override
    protected void updatedExecutionContextWithNextState(PluginTestSuitesExecutionResult response) {
        //Initialize context with next state

        //We are in FINISHED state ,so no further state

        String nextState = null;

        Map<String, String> executionContext = response.getExecutionContext();

        //At the end remove run id if exists
        PluginUtils.removeExistingRunIdsFromExecutionContext(executionContext);

        logger.info("Checked all batches");

        // A null state means there is no further state to run after this one.
        executionContext.put("state", nextState);
        response.setExecutionContext(executionContext);
    }

    @Override
    protected PluginTestSuitesExecutionResult finishedResponse(PluginTestSuitesExecutionResult response) {
        List<TestSuiteResult> testSuiteResultList = response.getTestSuiteResults();
        Map<String, String> executionContext = response.getExecutionContext();
        String nextState = executionContext.get("state");
        // Only when the context's state is CHECK_TESTS_RUN_STATE is the finished response rebuilt
        // as a running one, using the same status, detail text and context and
        // PluginConstants.POLLING_INTERVAL. Otherwise the response is returned as given.
        if (PluginConstants.CHECK_TESTS_RUN_STATE.equals(nextState)) {
            //Move back to wait tests run state
            response = PluginTestSuitesExecutionResult.createResponseForRunning(response.getStatus(), response.getDetailedInfo().asText(), 20F, PluginConstants.POLLING_INTERVAL, executionContext);
            // The rebuilt response carries the earlier suite results only when the list is
            // non-null and non-empty.
            if (null != testSuiteResultList && testSuiteResultList.size() > 0)
                response.setTestSuiteResults(testSuiteResultList);
        }
        return response;
    }
}
