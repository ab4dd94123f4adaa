/*
 * Checks whether the LRE server accepts the credentials in the endpoint properties.
 * testConnectivity builds the LRE details, opens a PcRestProxy with the protocol, server URL, SSO
 * flag, domain, project and proxy settings, and authenticates. It returns a successful or failed
 * ConnectivityResult instead of throwing, and logs out afterwards when the login worked.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.services.impl;

import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.loadrunnerenterprise.services.ConnectivityService;
import com.ca.cdd.plugins.loadrunnerenterprise.utils.PluginUtils;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;
import com.microfocus.adm.performancecenter.plugins.common.rest.PcRestProxy;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

    private static final Logger logger = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

    @Override
    public ConnectivityResult testConnectivity(final ConnectivityInput connectivityInput) {

        logger.info("start connectivity check");
        Map<String, String> endPointProperties = connectivityInput.getEndPointProperties();

        PcRestProxy restProxy = null;
        boolean loggedIn = false;

        // Any exception from reading the properties, building the proxy or authenticating becomes
        // a failed result carrying the cause text from PluginUtils.getCause.
        try {
            LREDetailsModel inputModel = PluginUtils.getLREDetails(endPointProperties);
            restProxy = new PcRestProxy(inputModel.getProtocol(), inputModel.getLreServerUrl(), inputModel.isSSOAuth(),
                    inputModel.getDomain(), inputModel.getProject(), inputModel.getProxyUrl(), inputModel.getProxyUser(),
                    inputModel.getProxyPassword());

            logger.debug("Input Properties: {}.", inputModel);
            // A false return from authenticate is reported as plain "Failure", with no cause text.
            loggedIn = restProxy.authenticate(inputModel.getUsername(), inputModel.getPassword());
            if (loggedIn) {
                logger.info("Connectivity check ok");
                return new ConnectivityResult(true, "Success");
            } else {
                logger.info("Connectivity check failed");
                return new ConnectivityResult(false, "Failure");
            }
        } catch (Exception ex) {
            logger.error("Connectivity check failed:", ex);
            return new ConnectivityResult(false, "Connectivity check failed, reason: " + PluginUtils.getCause(ex));
        } finally {
            // Logout runs only after a successful authenticate, so restProxy is always set here.
            // Logout errors are dropped so that the result already chosen is the one returned.
            if (loggedIn) {
                try {
                    restProxy.logout();
                } catch (PcException | IOException e) {
                }
            }
        }
    }
}
