/*
 * Holds the state of one polling step of a batched LRE test execution, together with the REST
 * session it uses. The constructor reads the execution context, builds the LRE details, opens and
 * authenticates a PcRestProxy, and parses the batch numbers and index range. Run ids are loaded
 * only when the state is the check-tests-run state. startRun starts one run per suite.
 * getTestRunResultsList polls each pending run in the current range and marks finished slots
 * DONE_ENTRY in runIdList; the batch checks count those marks. As an AutoCloseable, close logs the
 * session out.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.TestCaseResult;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcRunResponse;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcTestInstance;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcTestInstances;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcTestSet;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcTestSets;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.RunState;
import com.microfocus.adm.performancecenter.plugins.common.rest.PcRestProxy;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionHelperService implements AutoCloseable {

    /**
     * Source of the batch numbers and run ids. Callers get this same reference through
     * getExecutionContext and write updates into it.
     */
    private Map<String, String> executionContext;

    private Map<String, String> testSourceProperties;

    private Map<String, String> endPointProperties;

    private List<TestSuite> testSuites;

    private LREDetailsModel lreDetails;

    private PcRestProxy restProxy;

    private int totalBatches;

    private int batchSize;

    private int currentBatch;

    /**
     * startIndex is inclusive and endIndex exclusive, as the loops over runIdList use them.
     */
    private int startIndex;

    private int endIndex;

    /**
     * Indexed in step with testSuites: slot i holds the run id for suite i, or DONE_ENTRY once its
     * result has been reported. It stays null unless the state is CHECK_TESTS_RUN_STATE.
     */
    private List<Integer> runIdList;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public ExecutionHelperService(PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs) {

        executionContext = pluginTestSuitesExecutionInputs.getExecutionContext();

        endPointProperties = pluginTestSuitesExecutionInputs.getEndPointProperties();

        testSourceProperties = pluginTestSuitesExecutionInputs.getTestSourceProperties();

        lreDetails = PluginUtils.getLREDetails(endPointProperties, testSourceProperties);

        testSuites = pluginTestSuitesExecutionInputs.getTestSuites();

        // A rejected login throws LoadRunnerEnterpriseException. PcException or IOException from
        // building or authenticating the proxy is rethrown as one carrying the cause text.
        try {
            restProxy = new PcRestProxy(lreDetails.getProtocol(), lreDetails.getLreServerUrl(), lreDetails.isSSOAuth(),
                    lreDetails.getDomain(), lreDetails.getProject(), lreDetails.getProxyUrl(), lreDetails.getProxyUser(), lreDetails.getProxyPassword());
            if (!restProxy.authenticate(lreDetails.getUsername(), lreDetails.getPassword())) {
                throw new LoadRunnerEnterpriseException("Authentication failed");
            }
            logger.info("Logged into system successfully...");
        } catch (PcException | IOException e) {
            logger.error("Failed during rest client initialization ", e);
            throw new LoadRunnerEnterpriseException(PluginUtils.getCause(e));
        }

        // Each of these keys must be present and numeric, since Integer.parseInt throws
        // NumberFormatException on null or bad text.
        totalBatches = Integer.parseInt(executionContext.get(PluginConstants.BATCH_TOTAL));

        batchSize = Integer.parseInt(executionContext.get(PluginConstants.BATCH_SIZE));

        currentBatch = Integer.parseInt(executionContext.get(PluginConstants.CURRENT_BATCH_NO));

        startIndex = Integer.parseInt(executionContext.get(PluginConstants.START_INDEX));

        endIndex = Integer.parseInt(executionContext.get(PluginConstants.END_INDEX));

        String state = executionContext.get("state");

        // Only the check state has run ids stored. In any other state runIdList stays null, so
        // getTestRunResultsList and both batch checks need this state.
        if (PluginConstants.CHECK_TESTS_RUN_STATE.equals(state)) {
            //Now we can get existing run ids
            runIdList = PluginUtils.getRunIds(executionContext);
            logger.debug("Got runIds :{}", runIdList);
        }
    }

    public int startRun(TestSuite suite) throws IOException, PcException {

        // The suite's external id must be the numeric LRE test id, or parseInt throws.
        int testId = Integer.parseInt(suite.getExternalId());

        int testInstanceId = getTestInstanceID(testId);

        // Time slot duration, post-run action and VUD mode all come from the LRE details built in
        // the constructor.
        PcRunResponse response = restProxy.startRun(testId, testInstanceId, lreDetails.getTimeSlotDuration(), lreDetails.getPostRunAction().getValue(), lreDetails.isUseVudMode());

        int runId = response.getID();

        logger.info("Run started for test:{}  ,test id:{}  ,instance id:{} ,run id:{} ", suite.getName(), testId, testInstanceId, runId);

        return runId;
    }

    /**
     * Builds one suite result, each with a single case, for every run in the current range that
     * reached the expected state. Runs still below it are left as they are for the next poll.
     */
    public List<TestSuiteResult> getTestRunResultsList() {
        List<TestSuiteResult> testSuiteResultList = new ArrayList<>();

        String baseUrl = lreDetails.getLreServerUrl();

        RunState expectedRunState = lreDetails.getExpectedRunState();

        for (int i = startIndex; i < endIndex; i++) {
            int runId = runIdList.get(i);
            // Slots already marked DONE_ENTRY were reported on an earlier poll and are skipped.
            if (runId != PluginConstants.DONE_ENTRY) {
                TestSuite testsuite = testSuites.get(i);
                String testId = testsuite.getExternalId();
                logger.info("Checking status for TestId:{} with RunId:{}", testId, runId);
                RunState actualRunState = RunState.UNDEFINED;

                //Build parameters for test result
                PcRunResponse response = null;
                String detailMessage = "";

                try {
                    response = getTestStatus(runId);
                    actualRunState = RunState.get(response.getRunState());
                } catch (InterruptedException | PcException | IOException e) {
                    detailMessage = PluginUtils.getCause(e);
                    logger.error("Got error while checking status for testId:{} with runId:{} , reason:{}", testId, runId, detailMessage);
                    actualRunState = RunState.RUN_FAILURE;
                }

                // Completion is decided by RunState declaration order: an actual ordinal at or
                // past the expected one means the run is over. An equal ordinal is PASSED; a later
                // one is FAILED.
                if (actualRunState.ordinal() >= expectedRunState.ordinal()) {
                    //Test run complete
                    PluginTestSuiteExecutionStatus tsStatus = PluginTestSuiteExecutionStatus.PASSED;
                    TestCaseResult.TestCaseStatus tcStatus = TestCaseResult.TestCaseStatus.PASSED;


                    //set start date,end date and duration
                    long duration = 0;
                    if (null != response) {
                        logger.info("Response for run Id:{} -> {}", runId, response.objectToXML());

                        // The run duration is read as minutes and turned into milliseconds, so 15
                        // becomes 900000. It stays 0 when the status lookup failed.
                        duration = Duration.ofMinutes(response.getDuration()).toMillis();
                    }

                    // A state past the expected one is reported as FAILED for both the suite and
                    // its case. An error cause kept above stays the detail message.
                    if (actualRunState.ordinal() != expectedRunState.ordinal()) {
                        tsStatus = PluginTestSuiteExecutionStatus.FAILED;
                        tcStatus = TestCaseResult.TestCaseStatus.FAILED;
                        detailMessage = StringUtils.isNotEmpty(detailMessage) ? detailMessage : String.format("Expecting test state: %s , but got: %s", expectedRunState.value(), actualRunState);
                    }

                    //Build test case result
                    TestCaseResult testCaseResult = new TestCaseResult();
                    testCaseResult.setExternalId(testId);
                    testCaseResult.setId(testId);
                    testCaseResult.setName(testsuite.getName());
                    testCaseResult.setExecutionStatus(tcStatus);


                    // The start date is the time of this poll, not the run's own start, and the
                    // end date is that time plus the duration.
                    long suiteStartTime = System.currentTimeMillis();
                    long suiteEndTime = suiteStartTime + duration;

                    testCaseResult.setExecutionStartDate(suiteStartTime);
                    testCaseResult.setExecutionEndDate(suiteEndTime);
                    testCaseResult.setExecutionDuration(duration);

                    //Build test suite result
                    TestSuiteResult testSuiteResult = new TestSuiteResult();
                    testSuiteResult.setId(testId);
                    testSuiteResult.setTestSuiteId(testId);
                    testSuiteResult.setTestSuiteExecutionStatus(tsStatus);
                    testSuiteResult.setExecutionDetailedStatusDescription(detailMessage);

                    testSuiteResult.setExecutionStartDate(suiteStartTime);
                    testSuiteResult.setExecutionEndDate(suiteEndTime);
                    testSuiteResult.setResultURL(PluginUtils.getLinkUrl(baseUrl, runId, testsuite.getName()));

                    testSuiteResult.addTestCaseResult(testCaseResult);
                    testSuiteResultList.add(testSuiteResult);
                    //reset run id
                    runIdList.set(i, PluginConstants.DONE_ENTRY);
                } else {
                    logger.info("Test with TestId:{} and RunId:{} in state {} (still running ) ,moving to next", testId, runId, actualRunState);
                }

            }
        }
        return testSuiteResultList;
    }

    private PcRunResponse getTestStatus(int runId) throws InterruptedException, ClientProtocolException, PcException, IOException {
        return restProxy.getRunData(runId);
    }

    /**
     * Uses the last test instance listed for the test. If none are returned, it creates an
     * instance in the last test set of the project, and throws when the project has no test sets.
     */
    private int getTestInstanceID(int testId) throws IOException, PcException {
        PcTestInstances pcTestInstances = restProxy.getTestInstancesByTestId(testId);
        int testInstanceID = 0;
        if (pcTestInstances != null && pcTestInstances.getTestInstancesList() != null) {
            PcTestInstance pcTestInstance = pcTestInstances.getTestInstancesList().get(pcTestInstances.getTestInstancesList().size() - 1);
            testInstanceID = pcTestInstance.getInstanceId();
        } else {
            PcTestSets pcTestSets = restProxy.GetAllTestSets();
            if (pcTestSets != null && pcTestSets.getPcTestSetsList() != null) {
                PcTestSet pcTestSet = pcTestSets.getPcTestSetsList().get(pcTestSets.getPcTestSetsList().size() - 1);
                int testSetID = pcTestSet.getTestSetID();
                testInstanceID = restProxy.createTestInstance(testId, testSetID);
            } else {
                throw new LoadRunnerEnterpriseException("There is no TestSet available in the project. Please create a testset from LoadRunner Enterprise UI");
            }
        }
        return testInstanceID;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public Map<String, String> getTestSourceProperties() {
        return testSourceProperties;
    }

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public String getBaseUrl() {
        return lreDetails.getLreServerUrl();
    }

    public List<TestSuite> getTestSuites() {
        return testSuites;
    }

    public LREDetailsModel getLreDetails() {
        return lreDetails;
    }

    public PcRestProxy getRestProxy() {
        return restProxy;
    }

    public int getTotalBatches() {
        return totalBatches;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getCurrentBatch() {
        return currentBatch;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public List<Integer> getRunIdList() {
        return runIdList;
    }

    /**
     * True only when every slot in [startIndex, endIndex) is -1. The last batch may hold fewer
     * suites than batchSize: batchSize 2, range 2..3 and that one slot -1 gives true.
     */
    public boolean isCurrentBatchAllChecked() {
        //If non default run id remaining, then the current batch is not fully checked
        int occurrences = Collections.frequency(runIdList.subList(startIndex, endIndex), PluginConstants.DONE_ENTRY);
        if (endIndex - startIndex == occurrences) {
            return true;
        }
        return false;
    }


    public boolean areAllBatchesChecked() {

        // True only when every suite's slot among the first testSuites.size() run ids is
        // DONE_ENTRY, meaning every batch has been reported. subList throws if runIdList is
        // shorter than testSuites.
        int occurrences = Collections.frequency(runIdList.subList(0, testSuites.size()), PluginConstants.DONE_ENTRY);
        if (testSuites.size() == occurrences) {
            return true;
        }
        return false;
    }


    /**
     * Logs out only if a proxy was built. Logout errors are logged rather than thrown, so closing
     * does not hide an earlier result or exception.
     */
    @Override
    public void close() throws Exception {
        if (restProxy != null) {
            try {
                restProxy.logout();
                logger.info("Logged out from system successfully...");
            } catch (Exception e) {
                logger.error("Error while logging out {}", PluginUtils.getCause(e));
            }
        }
    }

}
