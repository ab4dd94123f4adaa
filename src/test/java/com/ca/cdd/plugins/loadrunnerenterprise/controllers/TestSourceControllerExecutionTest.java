/*
 * Drives TestSourceController.execute and stop against a fresh LreStandIn server for each test, so
 * the server's runs and test instances start from its example data every time. The execute helper
 * acts as the host's polling loop. It calls execute, merges each returned TestSuiteResult into a
 * map keyed by suite id, and resends the returned execution context until the status is no longer
 * RUNNING. The batch size is a JVM system property that some tests set and every test clears
 * afterwards. The tests then compare suite statuses and what the server recorded about runs, test
 * instances and run parameters.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.loadrunnerenterprise.StandIn;
import com.ca.rp.plugins.dto.model.PollableResult.ExecutionStatus;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lrestandin.LreStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TestSourceControllerExecutionTest {

    /**
     * System property that limits how many suites are started per batch; stopStandIn clears it so
     * later tests get the default.
     */
    private static final String BATCH_SIZE = "cdd.plugins.loadrunnerenterprise.maximum_number_of_test_suite_executions";

    private LreStandIn lre;
    private final TestSourceController controller = new TestSourceController();
    /**
     * A LinkedHashMap keeps each suite id at the position of its first report, while a later
     * report for the same id replaces the value. statuses() therefore lists suites in the order
     * they were first reported; for example, 99 comes first when it errors before the others
     * finish.
     */
    private final Map<String, TestSuiteResult> results = new LinkedHashMap<>();

    @BeforeEach
    void startStandIn() throws IOException {
        lre = StandIn.start();
    }

    @AfterEach
    void stopStandIn() {
        lre.stop();
        // Cleared after every test, whether or not the test set it.
        System.clearProperty(BATCH_SIZE);
    }

    private PluginTestSuitesExecutionInputs inputs(String... testIds) {
        PluginTestSuitesExecutionInputs inputs = new PluginTestSuitesExecutionInputs();
        inputs.setEndPointProperties(StandIn.endpoint(lre));
        // A null testFolderPath is passed, because here the suites are chosen by their external
        // ids.
        inputs.setTestSourceProperties(StandIn.testSource(null));
        List<TestSuite> suites = new ArrayList<>();
        for (String id : testIds) {
            TestSuite suite = new TestSuite();
            suite.setExternalId(id);
            // The name reappears URL-encoded in the result URL, as "name=test+11".
            suite.setName("test " + id);
            suites.add(suite);
        }
        inputs.setTestSuites(suites);
        return inputs;
    }

    /** Plays the host: resends the returned context until the status is no longer RUNNING. */
    private PluginTestSuitesExecutionResult execute(PluginTestSuitesExecutionInputs inputs) {
        // Polls back to back, ignoring delayTillNextPoll. The loop gives up after 100 rounds
        // instead of hanging on a run that never finishes.
        for (int poll = 0; poll < 100; poll++) {
            PluginTestSuitesExecutionResult result = controller.execute("execute", inputs);
            if (result.getTestSuiteResults() != null) {
                result.getTestSuiteResults().forEach(r -> results.put(r.getTestSuiteId(), r));
            }
            if (result.getExecutionStatus() != ExecutionStatus.RUNNING) {
                return result;
            }
            // The context is copied into a new HashMap so the next call gets a map of its own
            // rather than the one held by the previous result.
            inputs.setExecutionContext(new HashMap<>(result.getExecutionContext()));
        }
        throw new AssertionError("still RUNNING after 100 polls: " + inputs.getExecutionContext());
    }

    private String statuses() {
        return results.values().stream().map(r -> r.getTestSuiteId() + ":" + r.getTestSuiteExecutionStatus())
                .collect(Collectors.joining(","));
    }

    @Test
    void executesSuitesUntilFinishedAndPassed() {
        PluginTestSuitesExecutionInputs inputs = inputs("11", "12");
        // "1:30" means 1 hour and 30 minutes, which the runs below record as hours 1 and minutes
        // 30.
        inputs.getTestSourceProperties().put("timeSlotDuration", "1:30");

        assertEquals(ExecutionStatus.FINISHED, execute(inputs).getExecutionStatus());

        assertEquals("11:PASSED,12:PASSED", statuses());
        List<LreStandIn.Run> runs = new ArrayList<>(lre.runs().values());
        // The result URL is built from the server port, the id of the first run and the
        // URL-encoded suite name.
        assertEquals("http://localhost:" + lre.port() + "/Loadtest/pcx-tab/tab-worker?type=4&runId=" + runs.get(0).id + "&name=test+11",
                results.get("11").getResultURL());
        // Each run records its test id next to the test instance it was started on.
        assertEquals("11/101 12/103", runs.stream().map(r -> r.testId + "/" + r.testInstanceId).collect(Collectors.joining(" ")));
        for (LreStandIn.Run run : runs) {
            // Only the time slot was set, so the post-run action recorded is "Do Not Collate", and
            // each run is left in the state "Before Collating Results".
            assertEquals("1:30 Do Not Collate Before Collating Results",
                    run.hours + ":" + run.minutes + " " + run.postRunAction + " " + run.state);
        }
    }

    @Test
    void lastBatchSmallerThanBatchSizeFinishes() {
        // With 3 suites and a batch size of 2, the first batch starts 11 and 12 and the second
        // starts only 21; the test checks that this smaller last batch still lets the execution
        // finish.
        System.setProperty(BATCH_SIZE, "2");

        assertEquals(ExecutionStatus.FINISHED, execute(inputs("11", "12", "21")).getExecutionStatus());

        assertEquals("11:PASSED,12:PASSED,21:PASSED", statuses());
    }

    @Test
    void suitesEndPassedFailedOrErrorEachOnItsOwn() {
        PluginTestSuitesExecutionInputs inputs = inputs("13", "99", "22");
        inputs.getTestSourceProperties().put("postRunAction", "Collate And Analyze");

        assertEquals(ExecutionStatus.FINISHED, execute(inputs).getExecutionStatus());

        // 99 is unknown to the server and ends ERROR, 13 passes, and 22 ends FAILED because its
        // run ends in RUN_FAILURE. Each suite gets its own status, and one bad suite does not stop
        // the others.
        assertEquals("99:ERROR,13:PASSED,22:FAILED", statuses());
        assertTrue(results.get("99").getExecutionDetailedStatusDescription().contains("Unknown test: 99"));
        assertEquals("Expecting test state: Finished , but got: RUN_FAILURE",
                results.get("22").getExecutionDetailedStatusDescription());
        // The newest test instance on the server belongs to test 13 in test set 2, so running 13
        // created it.
        LreStandIn.TestInstance created = lre.testInstances().get(lre.testInstances().size() - 1);
        assertEquals("13 in test set 2", created.testId + " in test set " + created.testSetId);

        // An empty suite list fails on the first call, with its reason as the text of
        // detailedInfo, so it needs no polling.
        PluginTestSuitesExecutionResult empty = controller.execute("execute", inputs());
        assertEquals(ExecutionStatus.FAILED, empty.getExecutionStatus());
        assertEquals("Empty test suite list", empty.getDetailedInfo().asText());
    }

    @Test
    void stopAbortsEveryStartedRun() {
        System.setProperty(BATCH_SIZE, "2");
        PluginTestSuitesExecutionInputs inputs = inputs("11", "12");
        // A single execute call starts the runs; its context is copied into the inputs so the stop
        // call can find them.
        PluginTestSuitesExecutionResult started = controller.execute("execute", inputs);
        inputs.setExecutionContext(new HashMap<>(started.getExecutionContext()));

        PluginTestSuitesExecutionResult stopped = controller.execute("stop", inputs);

        assertEquals(ExecutionStatus.STOPPED, stopped.getExecutionStatus());
        assertEquals("STOPPED", stopped.getStatus());
        // Both runs are Canceled, so with a batch size of 2 both suites had been started by the
        // first call and stop aborted each of them.
        assertEquals("[Canceled, Canceled]", lre.runs().values().stream().map(r -> r.state).collect(Collectors.toList()).toString());
    }
}
