/*
 * Checks ConnectivityController.connect against one LreStandIn server shared by every test of the
 * class. Each test builds endpoint properties, usually from StandIn.endpoint, wraps them in a
 * ConnectivityInput and reads success and message from the ConnectivityResult. Some tests also
 * read the server's call log, which records each request as method, path and status. That log
 * keeps growing across tests, so assertions on it either slice from a size taken beforehand or
 * search with contains.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.loadrunnerenterprise.StandIn;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lrestandin.LreStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectivityControllerTest {

    private static LreStandIn lre;
    private final ConnectivityController controller = new ConnectivityController();

    @BeforeAll
    static void startStandIn() throws IOException {
        lre = StandIn.start();
    }

    @AfterAll
    static void stopStandIn() {
        lre.stop();
    }

    private ConnectivityResult connect(Map<String, String> endPointProperties) {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endPointProperties);
        return controller.connect(input);
    }

    /**
     * The reason is matched as a substring, so messages with more text after it still pass; for
     * example, the invalid value message goes on with ". Reason: ...". The full message is given
     * as the assertion message so a failure shows it.
     */
    private void assertFails(Map<String, String> endPointProperties, String reason) {
        ConnectivityResult result = connect(endPointProperties);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains(reason), result.getMessage());
    }

    @Test
    void emptyEndpointPropertiesFail() {
        assertFails(new HashMap<>(), "Endpoint properties are empty");
    }

    @Test
    void basicLoginSucceedsAndLogsOut() {
        // The log size is taken first so only the requests of this test are compared, whatever
        // earlier tests on the shared server appended.
        int before = lre.calls().size();

        ConnectivityResult result = connect(StandIn.endpoint(lre));

        assertTrue(result.isSuccess(), result.getMessage());
        // Exactly two requests in this order: the login, then a logout after it succeeded, both
        // answered 200.
        assertEquals("[GET /LoadTest/rest/authentication-point/authenticate -> 200, "
                + "GET /LoadTest/rest/authentication-point/logout -> 200]", lre.calls().subList(before, lre.calls().size()).toString());
    }

    @Test
    void wrongPasswordFailsWithTheServersReason() {
        // StandIn.endpoint builds a new HashMap on each call, so changing it here does not reach
        // other tests.
        Map<String, String> endpoint = StandIn.endpoint(lre);
        endpoint.put("password", "wrong");

        // The server's reason and its error code are expected inside the failure message.
        assertFails(endpoint, "Authentication failed: wrong user name, password or client key Error code: 1100");
    }

    @Test
    void ssoWithTenantSucceeds() {
        Map<String, String> endpoint = StandIn.endpoint(lre);
        endpoint.put("authenticationMethod", "sso");
        endpoint.put("clientIdKey", "we_client_id");
        endpoint.put("clientSecretKey", "we_client_secret");
        endpoint.put("tenantId", "FA128C06-5436-413D-9CFA-9F04BB738DF3");

        ConnectivityResult result = connect(endpoint);

        assertTrue(result.isSuccess(), result.getMessage());
        // The expected entry carries the tenant as a query parameter in lower case, although it
        // was given in upper case.
        assertTrue(lre.calls().contains("POST /LoadTest/rest/authentication-point/authenticateclient"
                + "?tenant=fa128c06-5436-413d-9cfa-9f04bb738df3 -> 200"), lre.calls().toString());
    }

    @Test
    void proxySettingsAreUsedOnlyWhenUseProxyIsTrue() {
        Map<String, String> endpoint = StandIn.endpoint(lre);
        // The .invalid top-level name is reserved and does not resolve, so a success can only come
        // through proxyUrl, which is the LreStandIn server.
        endpoint.put("url", "http://lre.example.invalid:9");
        endpoint.put("proxyUrl", "http://localhost:" + lre.port());
        endpoint.put("useProxy", "true");
        assertTrue(connect(endpoint).isSuccess());

        // The same map is reused with only useProxy changed, so the failure shows the proxy is
        // ignored unless the flag is true.
        endpoint.put("useProxy", "false");
        assertFalse(connect(endpoint).isSuccess());
    }

    @Test
    void invalidInputsFailWithTheirReason() {
        // Each case starts from a fresh map so only one property is wrong at a time.
        Map<String, String> endpoint = StandIn.endpoint(lre);
        endpoint.remove("username");
        assertFails(endpoint, "Username is required");

        endpoint = StandIn.endpoint(lre);
        endpoint.put("authenticationMethod", "kerberos");
        assertFails(endpoint, "Property [authenticationMethod] got invalid value [kerberos]");

        endpoint = StandIn.endpoint(lre);
        // The value has no scheme, so it is refused as a URL.
        endpoint.put("url", "localhost:8081/LoadTest");
        assertFails(endpoint, "LoadRunner Enterprise URL [localhost:8081/LoadTest] is not a valid URL");
    }
}
