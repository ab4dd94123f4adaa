/*
 * Drives a batched test execution that is resumed over several calls. Each call to execute reads a
 * state and batch counters from the shared execution context map, works out which slice of the
 * test suites the current batch covers, and hands the inputs to the service registered for that
 * state. On the first call there is no state yet, so it validates the suites and stores the start
 * state, batch size, batch total, batch number 1 and suite count in the context for later calls to
 * resume from. Any exception becomes a failure result that carries the context.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.services.AbstractExecutionService;
import com.ca.cdd.plugins.loadrunnerenterprise.services.RunTestService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunTestServiceImpl implements RunTestService {

    private static final Logger logger = LoggerFactory.getLogger(RunTestServiceImpl.class);

    /**
     * Maps each execution state key to its handler service. It is filled once in the static block
     * and shared by all instances, so a state missing here is rejected by getExecutionService.
     */
    private static Map<String, AbstractExecutionService> services = new HashMap<>();

    static {
        services.put(PluginConstants.START_EXECUTION_STATE, new StartRunExecutionService());
        services.put(PluginConstants.CHECK_TESTS_RUN_STATE, new CheckRunStatusExecutionService());
    }

    @Override
    public PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs) {
        Map<String, String> executionContext = pluginTestSuitesExecutionInputs.getExecutionContext();
        List<TestSuite> testSuites = pluginTestSuitesExecutionInputs.getTestSuites();
        String state = executionContext.get("state");
        PluginTestSuitesExecutionResult response = null;
        try {
            // An empty state marks the first call of a run; later calls find the state and
            // counters written here, or as updated by the state services, and skip this setup.
            if (StringUtils.isEmpty(state)) {
                logger.debug("Start execution ");
                PluginUtils.validateExecutionInputs(testSuites);
                executionContext.put("state", PluginConstants.START_EXECUTION_STATE);
                int batchSize = getBatchSize(testSuites.size());
                executionContext.put(PluginConstants.BATCH_SIZE, batchSize + "");
                // Ceiling division: 7 suites with batch size 3 give 7 / 3 = 2, plus one for the
                // remainder of 1, so 3 batches.
                int totalBatches = testSuites.size() / batchSize;
                if (testSuites.size() % batchSize > 0) {
                    totalBatches++;
                }
                executionContext.put(PluginConstants.BATCH_TOTAL, totalBatches + "");
                logger.info("Total testsuites :{} ,Batch size:{} , Total batches:{}", testSuites.size(), batchSize, totalBatches);
                executionContext.put(PluginConstants.CURRENT_BATCH_NO, "1");
                executionContext.put(PluginConstants.NO_OF_TESTSUITE, testSuites.size() + "");
            }
            // Read back from the context rather than the locals, because on later calls only the
            // context carries these values.
            int batchSize = Integer.parseInt(executionContext.get(PluginConstants.BATCH_SIZE));
            int currentBatch = Integer.parseInt(executionContext.get(PluginConstants.CURRENT_BATCH_NO));
            // Batch numbers start at 1. With batch size 3, batch 3 gives start 6 and end 9, and
            // the end is clamped to 7 for 7 suites, so the last batch holds only the leftover
            // suite.
            int startIndex = batchSize * (currentBatch - 1);
            int endIndex = startIndex + batchSize;
            if (endIndex > testSuites.size()) {
                endIndex = testSuites.size();
            }
            // The indices go into the context that reaches the chosen service with the inputs, so
            // it works on the same slice.
            executionContext.put(PluginConstants.START_INDEX, startIndex + "");
            executionContext.put(PluginConstants.END_INDEX, endIndex + "");

            AbstractExecutionService service = getExecutionService(executionContext, pluginTestSuitesExecutionInputs);
            logger.info("Current batch:{} for state:{}", currentBatch, executionContext.get("state"));
            logger.debug("Start Index:{} , End Index:{} ,{}", startIndex, endIndex, testSuites.subList(startIndex, endIndex).stream().map(testSuite -> testSuite.getName() + ":" + testSuite.getExternalId()).collect(Collectors.joining(",")));
            response = service.execute(pluginTestSuitesExecutionInputs);
        } catch (Exception e) {
            logger.error("Error running test execution", e);
            response = PluginTestSuitesExecutionResult.createResponseForFailure("Execution Failed", PluginUtils.getCause(e), executionContext, Collections.emptyList());
        }
        return response;
    }

    private AbstractExecutionService getExecutionService(Map<String, String> executionContext, PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs) {
        String state = getCurrentState(executionContext);
        // An unregistered state throws, and execute turns that into a failure response.
        AbstractExecutionService service = services.get(state);
        if (service == null) {
            throw new LoadRunnerEnterpriseException("Invalid execution state " + state);
        }
        return service;
    }

    private String getCurrentState(Map<String, String> executionContext) {
        String state = executionContext.get("state");
        // A missing or empty state counts as the start state.
        return StringUtils.isEmpty(state) ? PluginConstants.START_EXECUTION_STATE : state;
    }

    /**
     * Limits the number of test executions run concurrently to the configured value
     * (by default 1), never more than the number of test suites.
     */
    private int getBatchSize(int totalSuites) {
        int batchSize = PluginConstants.DEFAULT_BATCH_SIZE;
        String customBatchSize = PropertyUtils.getInstance().getProperty(PluginConstants.CUSTOM_BATCH_SIZE);
        // A blank or non-numeric property keeps the default. A value below 1 becomes 1, and the
        // result is capped at the suite count, so 2 suites with a configured size of 5 run as one
        // batch of 2.
        if (StringUtils.isNotBlank(customBatchSize)) {
            try {
                batchSize = Integer.parseInt(customBatchSize);
            } catch (NumberFormatException e) {
                batchSize = PluginConstants.DEFAULT_BATCH_SIZE;
            }
        }
        if (batchSize < 1) {
            batchSize = 1;
        }
        if (totalSuites < batchSize) {
            batchSize = totalSuites;
        }
        return batchSize;
    }
}
