/*
 * Wraps the LoadRunner Enterprise REST API for one domain and project. The constructor derives the
 * server, tenant suffix and resource base URL from the input model, and builds one pooled HTTP
 * client plus an HTTP context holding a cookie store. Every request, whether login, test listing
 * or logout, goes through executeRequest with that same context, so cookies set during
 * authentication are sent with later calls. The expected order is authenticate, then getTests,
 * then logout; logout closes the client, so the instance cannot send requests afterwards. getTests
 * parses the JSON test list, filters it by folder, caps its size and maps each entry to a
 * TestSuite.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.utils;

import com.ca.cdd.plugins.loadrunnerenterprise.exceptions.LoadRunnerEnterpriseException;
import com.ca.cdd.plugins.loadrunnerenterprise.model.LREDetailsModel;
import com.ca.cdd.plugins.loadrunnerenterprise.model.LRETest;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.AuthenticationClient;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcErrorResponse;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.PcException;
import com.microfocus.adm.performancecenter.plugins.common.utils.Base64Encoder;
import com.microfocus.adm.performancecenter.plugins.common.utils.Helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All LRE REST API interaction.
 */
public class LRERestClient {
    /**
     * Logger instance.
     */
    private static final Logger logger = LoggerFactory.getLogger(LRERestClient.class);

    /**
     * Base PC URL.
     */
    private static final String BASE_PC_API_URL = "%s://%s/LoadTest/rest";
    /**
     * These templates take the protocol and the server as their two %s arguments. The
     * authentication URLs leave out domain and project, and the tenant suffix is appended to the
     * login templates before formatting.
     */
    private static final String BASE_PC_API_AUTHENTICATION_URL = BASE_PC_API_URL + "/authentication-point";
    private static final String AUTHENTICATION_LOGIN_URL = BASE_PC_API_AUTHENTICATION_URL + "/authenticate";
    private static final String AUTHENTICATION_WITH_TOKEN_LOGIN_URL = BASE_PC_API_AUTHENTICATION_URL + "/authenticateclient";
    private static final String AUTHENTICATION_LOGOUT_URL = BASE_PC_API_AUTHENTICATION_URL + "/logout";

    /**
     * Formatted with protocol, server, domain and project in that order; the result is baseURL,
     * and resource names such as tests are appended to it.
     */
    private static final String PC_API_RESOURCES_TEMPLATE = BASE_PC_API_URL + "/domains/%s/projects/%s";

    /**
     * Valid OK/Accepted Status Codes.
     */
    private static final List<Integer> validStatusCodes = Arrays.asList(200, 201, 202, 204);
    /**
     * Sent as the Content-Type header of the token login request, whose body is XML.
     */
    private static final String CONTENT_TYPE_XML = "application/xml";

    private String baseURL;
    private String pcServer;
    private String domain;
    private String project;
    private String webProtocol;
    private String tenantSuffix;

    private boolean authenticateWithToken;
    private String username;
    private String password;

    /**
     * Passed to every request in executeRequest; it carries cookieStore, which keeps the session
     * cookies from authentication for the calls that follow.
     */
    private HttpContext context;

    private CookieStore cookieStore;

    private CloseableHttpClient client;

    /**
     * Helper splits the server URL into two parts: index 0 is the server used in every URL and
     * index 1 is the suffix appended to the login URLs. The model's SSO flag fixes which login
     * authenticate uses, and the stored username and password serve the no-argument authenticate.
     */
    public LRERestClient(final LREDetailsModel inputModel) throws MalformedURLException {
        String[] lreServerAndTenant = Helper.GetLreServerAndTenant(inputModel.getLreServerUrl());
        this.pcServer = lreServerAndTenant[0];
        this.tenantSuffix = lreServerAndTenant[1];
        this.domain = inputModel.getDomain();
        this.project = inputModel.getProject();
        this.webProtocol = inputModel.getProtocol();
        this.baseURL = String.format(PC_API_RESOURCES_TEMPLATE, this.webProtocol, this.pcServer, this.domain, this.project);
        this.authenticateWithToken = inputModel.isSSOAuth();
        this.username = inputModel.getUsername();
        this.password = inputModel.getPassword();

        this.context = new BasicHttpContext();
        this.cookieStore = new BasicCookieStore();
        this.context.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);

        // Every request goes to the one server, so the per-route limit of 20 is the real limit,
        // below the total of 100.
        PoolingHttpClientConnectionManager poolingConnManager = new PoolingHttpClientConnectionManager();
        poolingConnManager.setMaxTotal(100);
        poolingConnManager.setDefaultMaxPerRoute(20);

        this.client = HttpClients.custom().setConnectionManager(poolingConnManager).build();
    }

    /**
     * Returns at most maxResults suites in the order the server listed the tests; a maxResults of
     * 0 gives an empty list. A failed HTTP call escapes as PcException from executeRequest because
     * it runs before the try block; only parsing and conversion failures are wrapped below.
     */
    public List<TestSuite> getTests(final int maxResults, final String testFolderPath)
            throws PcException, IOException, JAXBException, ParseException {
        HttpGet getTestRequest = new HttpGet(String.format(baseURL + "/%s", "tests"));
        getTestRequest.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());

        String json = executeRequest(getTestRequest);

        List<TestSuite> testSuites = new ArrayList<>();

        try {
            ObjectMapper objectMapper = new ObjectMapper();

            List<LRETest> lreTests = objectMapper.readValue(json, new TypeReference<List<LRETest>>(){});

            logger.debug("Tests count in response: [{}].", lreTests.size());
            // A blank folder path means no filtering.
            if (StringUtils.isNotBlank(testFolderPath)) {
                // check with and without suffix
                // Subdirectories are to be considered.
                String possiblePath = PluginUtils.possiblePath(testFolderPath);
                // A test is kept if its folder path starts with the requested path or with its
                // form from possiblePath, which also takes in subfolders, or if it equals either
                // form ignoring case. Only the equality check ignores case; the prefix check does
                // not. For example, a request for Perf\Load keeps tests in both Perf\Load and
                // Perf\Load\Smoke.
                List<LRETest> filteredTests = lreTests.stream()
                        .filter(t -> (StringUtils.startsWithAny(t.getFolderPath(), testFolderPath, possiblePath)
                                || StringUtils.equalsAnyIgnoreCase(t.getFolderPath(), testFolderPath, possiblePath)))
                        .collect(Collectors.toList());
                logger.debug("Tests count after filtering by folder paths: [({}) or ({})] = [{}].",
                        testFolderPath, possiblePath, filteredTests.size());
                if (filteredTests.size() > maxResults) {
                    // subList keeps the first maxResults entries: with 12 matches and maxResults
                    // 5, tests 0 to 4 are converted and the rest are dropped.
                    List<LRETest> filteredMaxTests = filteredTests.subList(0, maxResults);
                    logger.debug("Filtered tests count narrowed to max limit: [{}].", filteredMaxTests.size());
                    convertToTestSuite(testSuites, filteredMaxTests);
                } else {
                    convertToTestSuite(testSuites, filteredTests);
                }
            } else {
                if (lreTests.size() > maxResults) {
                    List<LRETest> lreMaxTests = lreTests.subList(0, maxResults);
                    logger.debug("Tests count narrowed to max limit: [{}].", lreMaxTests.size());
                    convertToTestSuite(testSuites, lreMaxTests);
                } else {
                    convertToTestSuite(testSuites, lreTests);
                }
            }

            return testSuites;
        } catch (Exception e) {
            // The caught exception's message is copied into the new exception, but the exception
            // itself is only logged and is not attached as a cause.
            String errorMsg = String.format("An error occurred while trying to convert LRE response to Test Suites: [%s].", e.getMessage());
            logger.error(errorMsg, e);
            throw new LoadRunnerEnterpriseException(errorMsg);
        }
    }

    /**
     * Adds one TestSuite per test to the caller's list instead of returning a new list. An empty
     * list, or a null first element, adds nothing.
     */
    private void convertToTestSuite(final List<TestSuite> testSuites, final List<LRETest> filteredTests) throws ParseException {
        if (CollectionUtils.isEmpty(filteredTests)) {
            return;
        }
        // The date format is detected once, from the first test's last-modified value, and used to
        // parse every test's date. Entries written in another format are therefore parsed with the
        // first entry's format.
        LRETest sampleTest = filteredTests.get(0);
        if (null == sampleTest) {
            return;
        }

        /*
        Attempting to identify date format in order to parse the date values.
         */
        String identifiedDateFormat = PluginUtils.identifyDateFormat(sampleTest.getLastModified());
        logger.debug("Last Modified Date Format identified: [{}].", identifiedDateFormat);

        for (LRETest lreTest : filteredTests) {
            TestSuite testSuite = new TestSuite();

            testSuite.setName(lreTest.getName());
            testSuite.setExternalId(lreTest.getId());
            // The creation date is the time of conversion, not a value from the server; only the
            // modification date comes from LRE.
            testSuite.setCreationDate(System.currentTimeMillis());
            testSuite.setModificationDate(PluginUtils.getLongValueFromDate(lreTest.getLastModified(), identifiedDateFormat));

            testSuites.add(testSuite);
        }
    }

    /**
     * Picks the login type from the SSO flag set at construction. In token mode the two arguments
     * are sent as client id and secret key rather than as user name and password. Returns true on
     * success; failures surface as exceptions from executeRequest.
     */
    public boolean authenticate(final String userName, final String password) throws PcException, ClientProtocolException, IOException {
        if (this.authenticateWithToken) {
            return authenticateWithToken(userName, password);
        } else {
            return authenticateWithoutToken(userName, password);
        }
    }

    /**
     * Makes the same choice as the method above, using the credentials taken from the input model.
     */
    public boolean authenticate() throws PcException, ClientProtocolException, IOException {
        if (this.authenticateWithToken) {
            return authenticateWithToken(this.username, this.password);
        } else {
            return authenticateWithoutToken(this.username, this.password);
        }
    }

    /**
     * Returns true whenever executeRequest does not throw. The client is closed even when the
     * logout request fails, so any later request on this instance fails and a new LRERestClient is
     * needed.
     */
    public boolean logout() throws PcException, ClientProtocolException, IOException {
        HttpGet logoutRequest = new HttpGet(String.format(AUTHENTICATION_LOGOUT_URL, this.webProtocol, this.pcServer));

        // The client is closed here, after its last request, so its pooled connections are released.
        try {
            executeRequest(logoutRequest);
        } finally {
            client.close();
        }

        return true;
    }

    private boolean authenticateWithoutToken(final String userName, final String password)
            throws PcException, ClientProtocolException, IOException {
        // Prepare user name and password for Basic authorization
        String userNameAndPassword = userName + ":" + password;
        // This follows the HTTP Basic scheme: user a with password b is sent as "Basic " followed
        // by the Base64 encoding of the UTF-8 bytes of "a:b".
        String encodedCredentials = Base64Encoder.encode(userNameAndPassword.getBytes(StandardCharsets.UTF_8));

        HttpGet authRequest = new HttpGet(String.format(AUTHENTICATION_LOGIN_URL + this.tenantSuffix, this.webProtocol, this.pcServer));
        authRequest.addHeader(HttpHeaders.AUTHORIZATION, String.format("Basic %s", encodedCredentials));

        executeRequest(authRequest);

        return true;
    }

    private boolean authenticateWithToken(final String idKey, final String secretkey) throws PcException, ClientProtocolException, IOException {
        //We use client Id and Key instead of user and password for authentication
        AuthenticationClient authenticationClient = new AuthenticationClient(idKey, secretkey);

        // Token login is a POST to authenticateclient plus the tenant suffix. Its XML body is
        // built by AuthenticationClient from the client id and secret key.
        HttpPost authRequestWithToken = new HttpPost(String.format(AUTHENTICATION_WITH_TOKEN_LOGIN_URL + this.tenantSuffix, this.webProtocol, this.pcServer));
        authRequestWithToken.addHeader(HttpHeaders.CONTENT_TYPE, CONTENT_TYPE_XML);
        authRequestWithToken.setEntity(new StringEntity(authenticationClient.objectToXML(), ContentType.APPLICATION_XML));

        executeRequest(authRequestWithToken);

        return true;
    }


    /**
     * Returns the response body as text, or null when the response has no entity. Reading the
     * entity fully with EntityUtils lets the pooled connection be reused. Any status outside
     * validStatusCodes raises PcException after the body has been logged.
     */
    private String executeRequest(final HttpRequestBase request) throws PcException, IOException {
        String content = null;

        // Credentials in the Authorization header are kept out of the log
        logger.debug("Request Line: [{}], Headers: {}.", request.getRequestLine(),
                Arrays.stream(request.getAllHeaders())
                        .filter(h -> !HttpHeaders.AUTHORIZATION.equalsIgnoreCase(h.getName()))
                        .toArray());

        HttpResponse response = client.execute(request, this.context);
        if (null != response) {
            logger.debug("Response status code returned: [{}].", response.getStatusLine().getStatusCode());

            if (null != response.getEntity()) {
                content = EntityUtils.toString(response.getEntity());

                logger.debug("Response body returned: [{}].", content);
            }

            if (!this.isOk(response)) {
                String message;
                try {
                    // The body is first parsed as an LRE XML error so its message and code can be
                    // reported. If that parse fails, for example because the body is not such XML,
                    // the status line, such as "HTTP/1.1 401 Unauthorized", is used instead.
                    PcErrorResponse exception = PcErrorResponse.xmlToObject(content);
                    message = String.format("%s Error code: %s", exception.ExceptionMessage, exception.ErrorCode);
                } catch (Exception ex) {
                    message = response.getStatusLine().toString();
                }

                throw new PcException("executeRequest exception: " + message);
            }

        }

        return content;
    }

    /**
     * Any other code, such as 302, 401 or 500, counts as a failure.
     */
    private static boolean isOk(final HttpResponse response) {
        return validStatusCodes.contains(response.getStatusLine().getStatusCode());
    }
}
