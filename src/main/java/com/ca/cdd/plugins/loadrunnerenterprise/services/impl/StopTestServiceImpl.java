/*
 * Stops the runs of an execution. It logs into the server with connection details from the
 * endpoint and test source properties, reads the run ids from the execution context and aborts
 * each real run. Errors from login or from any abort are logged and do not change the outcome. The
 * session is logged out in the finally block whenever a proxy was created, and the result is
 * always a stopped response at 100% carrying the execution context.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.loadrunnerenterprise.services.StopTestService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;
import com.microfocus.adm.performancecenter.plugins.common.rest.PcRestProxy;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopTestServiceImpl implements StopTestService {

    private static final Logger logger = LoggerFactory.getLogger(StopTestServiceImpl.class);

    @Override
    public PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs) {
        Map<String, String> executionContext = pluginTestSuitesExecutionInputs.getExecutionContext();
        Map<String, String> testSourceProperties = pluginTestSuitesExecutionInputs.getTestSourceProperties();
        Map<String, String> endPointProperties = pluginTestSuitesExecutionInputs.getEndPointProperties();
        PcRestProxy restProxy = null;
        try {
            LREDetailsModel lreDetails = PluginUtils.getLREDetails(endPointProperties, testSourceProperties);
            restProxy = new PcRestProxy(lreDetails.getProtocol(), lreDetails.getLreServerUrl(), lreDetails.isSSOAuth(), lreDetails.getDomain(), lreDetails.getProject(), lreDetails.getProxyUrl(), lreDetails.getProxyUser(), lreDetails.getProxyPassword());
            // A false result from authenticate is turned into an exception, so the catch below
            // logs it and no runs are stopped.
            if (!restProxy.authenticate(lreDetails.getUsername(), lreDetails.getPassword())) {
                throw new LoadRunnerEnterpriseException("Authentication failed");
            }
            logger.info("Logged into system successfully...");
            List<Integer> runIdList = PluginUtils.getRunIds(executionContext);
            List<TestSuite> testSuites = pluginTestSuitesExecutionInputs.getTestSuites();
            stopRuns(restProxy, runIdList, testSuites);
        } catch (Exception e) {
            logger.error("Error stopping runs ,reason", e);
        } finally {
            // restProxy stays null if reading the details or building the proxy failed, so logout
            // is only tried on a created proxy.
            if (restProxy != null) {
                try {
                    restProxy.logout();
                } catch (Exception e) {
                    logger.error("Error while logging out ", PluginUtils.getCause(e));
                }
            }
        }
        return PluginTestSuitesExecutionResult.createResponseForStopped(100.00f, "STOPPED", "STOPPED", executionContext, null);
    }

    private void stopRuns(PcRestProxy restProxy, List<Integer> runIdList, List<TestSuite> testSuites) {
        for (int i = 0; i < runIdList.size(); i++) {
            int runId = runIdList.get(i);
            // DONE_ENTRY marks a position with no run to stop, such as a failed start. The suite
            // at the same index is used only for the log message, so the run id list is expected
            // to line up with the suite list.
            if (runId != PluginConstants.DONE_ENTRY) {
                TestSuite testSuite = testSuites.get(i);
                // Each run is aborted on its own; a failure is logged, and the loop goes on with
                // the next run.
                try {
                    restProxy.stopRun(runId, "abort");
                } catch (PcException | IOException e) {
                    logger.error("Error occured while aborting run for test name:{} id:{} run Id:{} : {}", testSuite.getName(), testSuite.getExternalId(), runId, PluginUtils.getCause(e));
                }
            }
        }
    }
}
