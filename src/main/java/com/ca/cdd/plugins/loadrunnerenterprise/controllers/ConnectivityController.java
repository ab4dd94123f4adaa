/*
 * Exposes one JSON POST endpoint at connectivity-tests/connect. It passes the posted connectivity
 * input to a connectivity service and returns that service's result unchanged.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import com.ca.cdd.plugins.loadrunnerenterprise.services.ConnectivityService;
import com.ca.cdd.plugins.loadrunnerenterprise.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-tests")
public class ConnectivityController {

    /**
     * The service is created once when the class loads and is shared by every request, because
     * JAX-RS by default builds a new controller instance per request.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("/connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON})
    public ConnectivityResult connect(ConnectivityInput connectivityInput) {
        return connectivityService.testConnectivity(connectivityInput);
    }
}
