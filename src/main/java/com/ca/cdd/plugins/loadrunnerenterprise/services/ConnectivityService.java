package com.ca.cdd.plugins.loadrunnerenterprise.services;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

/**
 * The controller holds a single instance of the implementation and shares it across all requests.
 */
public interface ConnectivityService {

    /**
     * Tests connectivity to external test source using given {@link ConnectivityInput}
     **/
    ConnectivityResult testConnectivity(ConnectivityInput connectivityInput);
}
