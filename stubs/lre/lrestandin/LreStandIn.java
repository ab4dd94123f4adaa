/*
 * Stand-in for a LoadRunner Enterprise server (LRE commands load generators and is not rebuilt here).
 * It answers the REST calls the plugin makes, from its own JSON data file and from what the plugin
 * sends: logins (BASIC and SSO, with an optional tenant), a session cookie, the tests, test sets and
 * test instances of one domain/project, new test instances, and runs that advance one state per
 * status call. Each call is logged on one line.
 *
 * Start: java ... lrestandin.LreStandIn <port> <data.json>  (see README)
 */
package lrestandin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LreStandIn {

    /** Run states in the order LRE passes through them. */
    public static final List<String> RUN_STATES = Arrays.asList("Initializing", "Running", "Stopping",
            "Before Collating Results", "Collating Results", "Before Creating Analysis Data",
            "Pending Creating Analysis Data", "Creating Analysis Data", "Finished",
            "Failed Collating Results", "Failed Creating Analysis Data", "Canceled", "Run Failure");

    private static final String NS = "http://www.hp.com/PC/REST/API";
    private static final String COOKIE = "LWSSO_COOKIE_KEY";
    private static final Pattern PROJECT_PATH = Pattern.compile("/LoadTest/rest/domains/([^/]+)/projects/([^/]+)/(.+)");

    /** The data file. */
    public static class Data {
        public String domain;
        public String project;
        public String tenant;
        public List<User> users = new ArrayList<>();
        public List<SsoClient> ssoClients = new ArrayList<>();
        public List<Test> tests = new ArrayList<>();
        public List<TestSet> testSets = new ArrayList<>();
        public List<TestInstance> testInstances = new ArrayList<>();
    }

    public static class User {
        public String username;
        public String password;
    }

    public static class SsoClient {
        public String clientIdKey;
        public String clientSecretKey;
    }

    public static class Test {
        public int id;
        public String name;
        public String createdBy;
        public String folder;
        public String lastModified;
        /** A state the test's runs take straight after Running, e.g. "Run Failure"; none by default. */
        public String finalState;
    }

    public static class TestSet {
        public int id;
        public String name;
        public String comment;
        public int parentId;
    }

    public static class TestInstance {
        public int id;
        public int testId;
        public int testSetId;
    }

    /** A run, as the plugin asked for it, and where it stands. */
    public static class Run {
        public int id;
        public int testId;
        public int testInstanceId;
        public int timeslotId;
        public int hours;
        public int minutes;
        public String postRunAction;
        public boolean vudsMode;
        public String state = RUN_STATES.get(0);
        public String finalState;
        public long startedAt = System.currentTimeMillis();
    }

    private final Data data;
    private final HttpServer server;
    private final Set<String> sessions = new HashSet<>();
    private final Map<Integer, Run> runs = new LinkedHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private int nextId;

    public LreStandIn(int port, File dataFile) throws IOException {
        data = new ObjectMapper().readValue(dataFile, Data.class);
        nextId = 1000;
        for (TestInstance instance : data.testInstances) {
            nextId = Math.max(nextId, instance.id + 1);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: LreStandIn <port> <data.json>");
            System.exit(2);
        }
        LreStandIn standIn = new LreStandIn(Integer.parseInt(args[0]), new File(args[1]));
        standIn.start();
        System.out.println("LRE stand-in listening on http://localhost:" + standIn.port() + " for domain "
                + standIn.data.domain + ", project " + standIn.data.project);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The runs created so far, by id. */
    public synchronized Map<Integer, Run> runs() {
        return new LinkedHashMap<>(runs);
    }

    /** One line per call so far, as logged. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The test instances, those of the data file and those created since. */
    public synchronized List<TestInstance> testInstances() {
        return new ArrayList<>(data.testInstances);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        Answer answer;
        try {
            answer = answer(exchange, method, path, query, body);
        } catch (LreError e) {
            answer = new Answer(e.status, "application/xml", "<Exception xmlns=\"" + NS + "\"><ExceptionMessage>"
                    + e.getMessage() + "</ExceptionMessage><ErrorCode>" + e.code + "</ErrorCode></Exception>");
        }
        calls.add(method + " " + path + (query == null ? "" : "?" + query) + " -> " + answer.status);
        System.out.println("LRE " + calls.get(calls.size() - 1));
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer answer(HttpExchange exchange, String method, String path, String query, String body) {
        String auth = "/LoadTest/rest/authentication-point/";
        if (path.equals(auth + "authenticate") && method.equals("GET")) {
            checkTenant(query);
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            String credentials = header == null || !header.startsWith("Basic ") ? ""
                    : new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            boolean known = data.users.stream().anyMatch(u -> credentials.equals(u.username + ":" + u.password));
            return login(exchange, known);
        }
        if (path.equals(auth + "authenticateclient") && method.equals("POST")) {
            checkTenant(query);
            String id = tag(body, "ClientIdKey");
            String secret = tag(body, "ClientSecretKey");
            boolean known = data.ssoClients.stream().anyMatch(c -> c.clientIdKey.equals(id) && c.clientSecretKey.equals(secret));
            return login(exchange, known);
        }
        String session = session(exchange);
        if (path.equals(auth + "logout") && method.equals("GET")) {
            sessions.remove(session);
            return new Answer(200, "application/xml", "");
        }
        if (!sessions.contains(session)) {
            throw new LreError(401, 1102, "Not authenticated: log in first");
        }
        Matcher matcher = PROJECT_PATH.matcher(path);
        if (!matcher.matches()) {
            throw new LreError(404, 1001, "No such resource: " + path);
        }
        if (!matcher.group(1).equalsIgnoreCase(data.domain) || !matcher.group(2).equalsIgnoreCase(data.project)) {
            throw new LreError(404, 1003, "Unknown domain or project: " + matcher.group(1) + "/" + matcher.group(2));
        }
        return project(method, matcher.group(3), query, body);
    }

    private Answer project(String method, String resource, String query, String body) {
        if (resource.equals("tests") && method.equals("GET")) {
            List<Map<String, Object>> tests = new ArrayList<>();
            for (Test test : data.tests) {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("ID", test.id);
                fields.put("Name", test.name);
                fields.put("CreatedBy", test.createdBy);
                fields.put("LastModified", test.lastModified);
                fields.put("TestFolderPath", test.folder);
                tests.add(fields);
            }
            return new Answer(200, "application/json", toJson(tests));
        }
        if (resource.equals("testinstances") && method.equals("GET")) {
            Matcher id = Pattern.compile("test-id\\[(\\d+)]").matcher(decode(query));
            int testId = id.find() ? Integer.parseInt(id.group(1)) : -1;
            test(testId);
            StringBuilder xml = new StringBuilder("<TestInstances xmlns=\"" + NS + "\">");
            data.testInstances.stream().filter(i -> i.testId == testId).forEach(i -> xml.append(instanceXml(i, false)));
            return new Answer(200, "application/xml", xml.append("</TestInstances>").toString());
        }
        if (resource.equals("testinstances") && method.equals("POST")) {
            TestInstance instance = new TestInstance();
            instance.testId = test(intTag(body, "TestID")).id;
            instance.testSetId = intTag(body, "TestSetID");
            if (data.testSets.stream().noneMatch(s -> s.id == instance.testSetId)) {
                throw new LreError(404, 1005, "Unknown test set: " + instance.testSetId);
            }
            instance.id = nextId++;
            data.testInstances.add(instance);
            return new Answer(201, "application/xml", instanceXml(instance, true));
        }
        if (resource.equals("testsets") && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<TestSets xmlns=\"" + NS + "\">");
            for (TestSet set : data.testSets) {
                xml.append("<TestSet><TestSetName>").append(set.name).append("</TestSetName><TestSetComment>")
                        .append(set.comment == null ? "" : set.comment).append("</TestSetComment><TestSetParentId>")
                        .append(set.parentId).append("</TestSetParentId><TestSetID>").append(set.id).append("</TestSetID></TestSet>");
            }
            return new Answer(200, "application/xml", xml.append("</TestSets>").toString());
        }
        if (resource.equals("Runs") && method.equals("POST")) {
            Run run = new Run();
            Test test = test(intTag(body, "TestID"));
            run.testId = test.id;
            run.testInstanceId = intTag(body, "TestInstanceID");
            if (data.testInstances.stream().noneMatch(i -> i.id == run.testInstanceId && i.testId == run.testId)) {
                throw new LreError(404, 1006, "Unknown test instance " + run.testInstanceId + " of test " + run.testId);
            }
            // Hours and Minutes are only stored and echoed back, and no run here ends when that
            // time is up; LRE instead reserves a timeslot of that length for the run.
            run.hours = intTag(body, "Hours");
            run.minutes = intTag(body, "Minutes");
            run.postRunAction = tag(body, "PostRunAction");
            run.vudsMode = Boolean.parseBoolean(tag(body, "VudsMode"));
            run.finalState = test.finalState != null ? test.finalState : finalState(run.postRunAction);
            run.id = nextId++;
            run.timeslotId = nextId++;
            runs.put(run.id, run);
            return new Answer(201, "application/xml", runXml(run));
        }
        Matcher runPath = Pattern.compile("Runs/(\\d+)(/abort)?").matcher(resource);
        if (runPath.matches()) {
            Run run = runs.get(Integer.parseInt(runPath.group(1)));
            if (run == null) {
                throw new LreError(404, 1007, "Unknown run: " + runPath.group(1));
            }
            if (runPath.group(2) != null && method.equals("POST")) {
                run.state = "Canceled";
                return new Answer(200, "application/xml", "");
            }
            if (runPath.group(2) == null && method.equals("GET")) {
                // A run moves one state per status call here, however little time has passed, and
                // nothing moves it between calls; a real LRE server moves a run along as the test
                // executes, however often it is polled.
                advance(run);
                return new Answer(200, "application/xml", runXml(run));
            }
        }
        throw new LreError(404, 1001, "No such resource: " + method + " " + resource);
    }

    /** One state further along RUN_STATES, up to the run's final state; a special final state follows Running. */
    private static void advance(Run run) {
        int at = RUN_STATES.indexOf(run.state);
        int end = RUN_STATES.indexOf(run.finalState);
        if (at >= end || run.state.equals("Canceled")) {
            return;
        }
        boolean special = end > RUN_STATES.indexOf("Finished");
        run.state = special && run.state.equals("Running") ? run.finalState : RUN_STATES.get(at + 1);
    }

    private static String finalState(String postRunAction) {
        if ("Collate Results".equalsIgnoreCase(postRunAction)) {
            return "Before Creating Analysis Data";
        }
        if ("Collate And Analyze".equalsIgnoreCase(postRunAction)) {
            return "Finished";
        }
        return "Before Collating Results";
    }

    private Answer login(HttpExchange exchange, boolean known) {
        if (!known) {
            throw new LreError(401, 1100, "Authentication failed: wrong user name, password or client key");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        return new Answer(200, "application/xml", "");
    }

    private void checkTenant(String query) {
        Matcher tenant = Pattern.compile("(?:^|&)tenant=([^&]*)").matcher(query == null ? "" : query);
        if (tenant.find() && !decode(tenant.group(1)).equalsIgnoreCase(data.tenant)) {
            throw new LreError(401, 1101, "Unknown tenant: " + decode(tenant.group(1)));
        }
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE)) {
                        return pair[1];
                    }
                }
            }
        }
        return "";
    }

    private Test test(int testId) {
        return data.tests.stream().filter(t -> t.id == testId).findFirst()
                .orElseThrow(() -> new LreError(404, 1004, "Unknown test: " + testId));
    }

    private static String instanceXml(TestInstance instance, boolean withNamespace) {
        return "<TestInstance" + (withNamespace ? " xmlns=\"" + NS + "\"" : "") + "><TestID>" + instance.testId
                + "</TestID><TestSetID>" + instance.testSetId + "</TestSetID><TestInstanceID>" + instance.id
                + "</TestInstanceID></TestInstance>";
    }

    private static String runXml(Run run) {
        long minutes = (System.currentTimeMillis() - run.startedAt) / 60000;
        return "<Run xmlns=\"" + NS + "\"><TestID>" + run.testId + "</TestID><TestInstanceID>" + run.testInstanceId
                + "</TestInstanceID><PostRunAction>" + run.postRunAction + "</PostRunAction><TimeslotID>" + run.timeslotId
                + "</TimeslotID><VudsMode>" + run.vudsMode + "</VudsMode><ID>" + run.id + "</ID><Duration>" + minutes
                + "</Duration><RunState>" + run.state + "</RunState><RunSLAStatus>"
                + (!run.state.equals(run.finalState) ? "Not Completed"
                : RUN_STATES.indexOf(run.state) > RUN_STATES.indexOf("Finished") ? "Failed" : "Passed") + "</RunSLAStatus></Run>";
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    private static int intTag(String xml, String name) {
        String value = tag(xml, name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LreError(400, 1008, "Missing or bad " + name + ": " + value);
        }
    }

    private static String toJson(Object value) {
        try {
            return new ObjectMapper().writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static class Answer {
        final int status;
        final String contentType;
        final String body;

        Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class LreError extends RuntimeException {
        final int status;
        final int code;

        LreError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
