/*
 * Starts the test runs for one batch of test suites per call and moves the batch counters and
 * state in the execution context forward. innerExecute starts a run for each suite in the current
 * index range and records the run ids, or a placeholder for a failed start, in the context. It
 * reports RUNNING while batches remain and FINISHED after the last one. The other overrides adjust
 * context and response for those outcomes: a running batch advances the batch number and stays in
 * the start state, while a finished start switches to the check-run state from batch 1 and asks
 * for another poll.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.services.AbstractExecutionService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;
import com.fasterxml.jackson.databind.node.TextNode;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartRunExecutionService extends AbstractExecutionService {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    protected PluginTestSuitesExecutionResult innerExecute(ExecutionHelperService executionHelper) throws Exception {
        PluginTestSuitesExecutionResult executionResponse = new PluginTestSuitesExecutionResult();
        List<TestSuiteResult> testSuiteResultList = new ArrayList<>();
        List<Integer> runids = new ArrayList<>();
        int startIndex = executionHelper.getStartIndex();
        int endIndex = executionHelper.getEndIndex();
        List<TestSuite> testSuites = executionHelper.getTestSuites();
        // Only the slice from startIndex up to endIndex set for the current batch is started, and
        // the run id list grows in the same order as those suites.
        for (int i = startIndex; i < endIndex; i++) {
            TestSuite suite = testSuites.get(i);
            try {
                int runId = executionHelper.startRun(suite);
                runids.add(runId);
            } catch (PcException e) {
                logger.error("Error starting run for test name :{} , id:{}", suite.getName(), suite.getExternalId(), e);
                String errorCode = PluginUtils.getErrorCode(e);
                // Error code 2009 aborts the whole batch by throwing. Any other start failure is
                // recorded, and the loop moves on to the next suite.
                if (errorCode.equals("2009")) {
                    logger.error("Execution failed , reason:", e);
                    throw new LoadRunnerEnterpriseException(PluginUtils.getCause(e));
                } else {
                    // The placeholder keeps each later run id at the position of its suite, and
                    // the suite is reported with an error result.
                    runids.add(PluginConstants.DONE_ENTRY);
                    logger.info("Suite id:{} name:{} from batch:{} added to error testsuite list", suite.getExternalId(), suite.getName(), executionHelper.getCurrentBatch());
                    testSuiteResultList.add(PluginUtils.getErrorTestSuiteResult(suite, e));
                }
            }
        }
        // Store the started run ids in the execution context and set the status for this batch.
        Map<String, String> executionContext = executionHelper.getExecutionContext();
        PluginUtils.updateExecutionContextWithRunIds(executionContext, runids, PluginConstants.MAX_VALUE_LENGTH, false);
        executionResponse.setTestSuiteResults(testSuiteResultList);
        executionResponse.setExecutionContext(executionContext);
        PollableResult.ExecutionStatus executionStatus = PollableResult.ExecutionStatus.RUNNING;
        // Batch numbers count from 1, so with 3 batches the third call is the first whose number
        // reaches the total and reports FINISHED.
        if (executionHelper.getCurrentBatch() >= executionHelper.getTotalBatches()) {
            executionStatus = PollableResult.ExecutionStatus.FINISHED;
        }
        executionResponse.setExecutionStatus(executionStatus);
        executionResponse.setStatus(executionStatus.name());
        executionResponse.setDetailedInfo(new TextNode(executionStatus.name()));
        return executionResponse;
    }

    @Override
    protected void updatedExecutionContextWithNextState(PluginTestSuitesExecutionResult response) {
        String nextState = null;
        Map<String, String> executionContext = response.getExecutionContext();
        List<Integer> runids = PluginUtils.getRunIds(executionContext);
        // Counts entries equal to -1. Only when every entry is -1, or the list is empty, are the
        // run ids cleared and the state left as null. Otherwise checking starts at batch 1 in the
        // check-run state.
        int occurrences = Collections.frequency(runids, -1);
        if (occurrences != runids.size()) {
            logger.info("Start run completed for all batches ");
            executionContext.put("state", PluginConstants.CHECK_TESTS_RUN_STATE);
            nextState = PluginConstants.CHECK_TESTS_RUN_STATE;
            executionContext.put(PluginConstants.CURRENT_BATCH_NO, "1");
        } else {
            PluginUtils.removeExistingRunIdsFromExecutionContext(executionContext);
            executionContext.remove("state");
        }
        executionContext.put("state", nextState);
        response.setExecutionContext(executionContext);
    }

    @Override
    protected PluginTestSuitesExecutionResult finishedResponse(PluginTestSuitesExecutionResult response) {
        Map<String, String> executionContext = response.getExecutionContext();
        String nextState = executionContext.get("state");
        List<TestSuiteResult> testSuiteResultList = response.getTestSuiteResults();
        // A non-empty state means the run moves on to checking. The finished result is therefore
        // rewritten as a running one with 20% progress and the standard polling interval, and it
        // keeps any error results from failed starts. With no next state, the response is returned
        // as it is.
        if (StringUtils.isNotEmpty(nextState)) {
            response = PluginTestSuitesExecutionResult.createResponseForRunning(response.getStatus(), response.getDetailedInfo().asText(), 20.0f, PluginConstants.POLLING_INTERVAL, executionContext);
            if (null != testSuiteResultList && testSuiteResultList.size() > 0) {
                response.setTestSuiteResults(testSuiteResultList);
            }
        }
        return response;
    }

    @Override
    protected PluginTestSuitesExecutionResult runningResponse(PluginTestSuitesExecutionResult response) {
        // Asks for the next poll after 2000 ms so that the next batch starts soon.
        response.setDelayTillNextPoll(2000L);
        return response;
    }


    @Override
    protected void updatedExecutionContextForRunningState(PluginTestSuitesExecutionResult response) {
        Map<String, String> executionContext = response.getExecutionContext();
        int currentBatch = Integer.parseInt(executionContext.get(PluginConstants.CURRENT_BATCH_NO));
        logger.info(String.format("Completed start run for batch %s , moving to next batch", currentBatch));
        // Advances the batch, for example from 1 to 2, so the next call computes a start index of
        // one batch size; the state is set back to start.
        ++currentBatch;
        executionContext.put(PluginConstants.CURRENT_BATCH_NO, "" + currentBatch);
        executionContext.put("state", PluginConstants.START_EXECUTION_STATE);
        response.setExecutionContext(executionContext);

    }

}
