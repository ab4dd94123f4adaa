package com.ca.cdd.plugins.loadrunnerenterprise.services;

import com.ca.rp.plugins.dto.model.ExternalTestSourceInput;
import com.ca.rp.plugins.dto.model.ExternalTestSourceResponse;

/**
 * maxResults is 0 when the caller omits max_results from the query, so implementations must handle
 * zero.
 */
public interface ImportTestsService {

    /**
     * Retrieve test suites from the external test source
     *
     * @param testSourceInput the test source input
     * @param maxResults the maximum number of results requested
     * @return the retrieved test suites
     */
    ExternalTestSourceResponse importTestSuites(ExternalTestSourceInput testSourceInput, int maxResults);
}
