package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ConnectivityControllerTest {

    private final ConnectivityController controller = new ConnectivityController();

    @Test
    void emptyEndpointPropertiesFail() {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(new HashMap<>());

        ConnectivityResult result = controller.connect(input);

        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("Endpoint properties are empty"), result.getMessage());
    }
}
