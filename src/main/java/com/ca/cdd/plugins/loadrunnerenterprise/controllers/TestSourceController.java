/*
 * Serves the test-suite endpoints under test-sources/test-suites. A POST to the base path imports
 * suites, and a POST to /test runs or stops a suite depending on the action query parameter. Each
 * request goes to one of three service instances held in static fields and shared across requests,
 * and the controller itself keeps no per-request state.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import com.ca.cdd.plugins.loadrunnerenterprise.services.ImportTestsService;
import com.ca.cdd.plugins.loadrunnerenterprise.services.RunTestService;
import com.ca.cdd.plugins.loadrunnerenterprise.services.StopTestService;
import com.ca.cdd.plugins.loadrunnerenterprise.services.impl.ImportTestsServiceImpl;
import com.ca.cdd.plugins.loadrunnerenterprise.services.impl.RunTestServiceImpl;
import com.ca.cdd.plugins.loadrunnerenterprise.services.impl.StopTestServiceImpl;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import java.util.Collections;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("test-sources/test-suites")
public class TestSourceController {

    private static final ImportTestsService importTestSuitesService = new ImportTestsServiceImpl();
    private static final RunTestService runTestSuitesService = new RunTestServiceImpl();
    private static final StopTestService stopTestSuitesService = new StopTestServiceImpl();

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON})
    public ExternalTestSourceResponse importTestSuites(ExternalTestSourceInput testSourceInput,
                                                       @QueryParam(PluginConstants.MAX_RESULTS) int maxResult) {
        return importTestSuitesService.importTestSuites(testSourceInput, maxResult);
    }

    @POST
    @Path("/test")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON})
    public PluginTestSuitesExecutionResult execute(@QueryParam("action") String action,
                                                   PluginTestSuitesExecutionInputs testSourceInput) {
        // The action match ignores case, so "Execute" or "STOP" also select a service; a missing
        // action arrives as null, matches neither branch and falls through to the failure result.
        if ("execute".equalsIgnoreCase(action)) {
            return runTestSuitesService.execute(testSourceInput);
        } else if ("stop".equalsIgnoreCase(action)) {
            return stopTestSuitesService.execute(testSourceInput);
        }
        // An unrecognized action yields a failure result with code UNKNOWN_ACTION instead of an
        // exception, and the inputs' execution context is passed back in it; e.g. action=pause
        // gives "[pause] is not supported for this API as action parameter".
        String detailedMessage = String.format("[%s] is not supported for this API as %s parameter", action, "action");
        return PluginTestSuitesExecutionResult.createResponseForFailure("UNKNOWN_ACTION", detailedMessage, testSourceInput.getExecutionContext(), Collections.emptyList());
    }
}
