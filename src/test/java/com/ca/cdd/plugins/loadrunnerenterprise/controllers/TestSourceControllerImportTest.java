/*
 * Calls TestSourceController.importTestSuites against one LreStandIn server shared by the class.
 * Each test changes only the test source properties and the maxResults cap. The imported suites
 * are compared as id:name lists in the order they are returned.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.cdd.plugins.loadrunnerenterprise.StandIn;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;
import com.ca.rp.plugins.dto.model.PollableResult.ExecutionStatus;
import com.ca.rp.plugins.dto.model.TestSuite;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.stream.Collectors;

import lrestandin.LreStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TestSourceControllerImportTest {

    private static LreStandIn lre;
    private final TestSourceController controller = new TestSourceController();

    @BeforeAll
    static void startStandIn() throws IOException {
        lre = StandIn.start();
    }

    @AfterAll
    static void stopStandIn() {
        lre.stop();
    }

    /**
     * maxResults is passed straight to importTestSuites as the cap on how many suites come back.
     */
    private ExternalTestSourceResponse importSuites(Map<String, String> testSource, int maxResults) {
        ExternalTestSourceInput input = new ExternalTestSourceInput();
        input.setEndPointProperties(StandIn.endpoint(lre));
        input.setTestSourceProperties(testSource);
        return controller.importTestSuites(input, maxResults);
    }

    private static String ids(ExternalTestSourceResponse response) {
        return response.getTestSuites().stream().map(s -> s.getExternalId() + ":" + s.getName()).collect(Collectors.joining(","));
    }

    @Test
    void slashFolderFindsBackslashFoldersWithSubfoldersUpToMaxResults() {
        // The folder is given with forward slashes. As the test name states, it matches folders
        // the server stores with backslashes and also takes their subfolders, giving three tests
        // here.
        ExternalTestSourceResponse all = importSuites(StandIn.testSource("Subject/Web"), 10);
        assertEquals(ExecutionStatus.FINISHED, all.getExecutionStatus());
        assertEquals("11:Login,12:Search,13:Checkout", ids(all));

        // A cap of 2 keeps the first two suites in the same order as the uncapped import.
        assertEquals("11:Login,12:Search", ids(importSuites(StandIn.testSource("Subject/Web"), 2)));
    }

    @Test
    void wholeProjectGivesEveryTestWithItsModificationDate() {
        // The expected time is computed in the JVM default zone, so the value matches on machines
        // in any zone.
        long april9 = LocalDateTime.of(2024, 4, 9, 15, 5, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, String> testSource = StandIn.testSource(null);
        // The key is removed outright rather than left null, and the import then returns the tests
        // of the whole project.
        testSource.remove("testFolderPath");

        ExternalTestSourceResponse response = importSuites(testSource, 10);

        assertEquals(ExecutionStatus.FINISHED, response.getExecutionStatus());
        assertEquals("11:Login,12:Search,13:Checkout,21:Orders API,22:Overload,31:Reports", ids(response));
        assertEquals(april9, response.getTestSuites().get(0).getModificationDate());
    }

    @Test
    void missingDomainFails() {
        Map<String, String> testSource = StandIn.testSource("Subject/Web");
        testSource.remove("domain");

        ExternalTestSourceResponse response = importSuites(testSource, 10);

        assertEquals(ExecutionStatus.FAILED, response.getExecutionStatus());
        // The reason comes back as the text of detailedInfo, with the status FAILED and no suites.
        assertEquals("Domain is required", response.getDetailedInfo().asText());
    }
}
