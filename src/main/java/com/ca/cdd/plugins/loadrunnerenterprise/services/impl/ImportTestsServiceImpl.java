/*
 * Imports LRE test definitions as test suites. importTestSuites builds the LRE details from the
 * endpoint and test source properties, authenticates an LRERestClient, and asks it for tests under
 * the configured folder path, passing maxResults. Success gives a finished PASSED response with
 * the suites. Any exception gives a failure response carrying the cause. A client that was created
 * is always logged out, and logout errors are only logged.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.loadrunnerenterprise.services.ImportTestsService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.LRERestClient;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginConstants;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportTestsServiceImpl implements ImportTestsService {

    private static final Logger logger = LoggerFactory.getLogger(ImportTestsServiceImpl.class);

    @Override
    public ExternalTestSourceResponse importTestSuites(ExternalTestSourceInput testSourceInput, int maxResults) {

        ExternalTestSourceResponse response = null;

        LRERestClient client = null;

        Map<String, String> testSourceProperties = testSourceInput.getTestSourceProperties();

        Map<String, String> endPointProperties = testSourceInput.getEndPointProperties();
        try {
            logger.info("Import started...");
            LREDetailsModel inputModel = PluginUtils.getLREDetails(endPointProperties, testSourceProperties);
            client = new LRERestClient(inputModel);
            client.authenticate();
            // The folder path comes from the TEST_FOLDER_PATH test source property, and maxResults
            // is passed on unchanged.
            List<TestSuite> testSuites = client.getTests(maxResults, testSourceProperties.get(PluginConstants.TEST_FOLDER_PATH));
            response = ExternalTestSourceResponse.createResponseForFinished(PluginTestSuiteExecutionStatus.PASSED.name(), "Import finished successfully", testSuites, null);
            logger.info("Import finished successfully, Total Test suites imported: [{}].", testSuites.size());


        } catch (Exception e) {
            logger.error("Error importing tests: [{}]", e.getMessage(), e);
            // Errors from detail parsing, authentication or fetching all end up here, so the
            // method returns a response instead of throwing.
            response = ExternalTestSourceResponse.createResponseForFailure("Import Failed", PluginUtils.getCause(e));
        } finally {
            // client is null when building the details or the client failed, and then there is no
            // session to log out.
            if (client != null) {
                try {
                    client.logout();
                } catch (Exception e) {
                    logger.error("Error while logging out", e);
                }
            }
        }
        return response;
    }

}
