/*
 * Holds shared constants: key names for plugin settings and stored values, two timeout numbers, a
 * polling interval, upper-case state and batch labels, and two date patterns. Because they are
 * interface fields, each one is implicitly public, static and final. Classes can read them by
 * qualified name or by implementing the interface.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.utils;

public interface PluginConstants {
    /**
     * Each string in this group is a key name. Changing a value, and not just the constant's name,
     * changes the key itself.
     */
    public static final String MAX_RESULTS = "max_results";
    public static final String BRANCH = "branch";
    public static final String URL = "url";
    public static final String AUTH_METHOD = "authenticationMethod";
    public static final String CLIENTIDKEY = "clientIdKey";
    public static final String CLIENTSECRETKEY = "clientSecretKey";
    public static final String TENANTID = "tenantId";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String USE_PROXY = "useProxy";
    public static final String PROXY_URL = "proxyUrl";
    public static final String PROXY_USERNAME = "proxyUsername";
    public static final String PROXY_PASSWORD = "proxyPassword";

    public static final int CONNECTION_TIMEOUT = 25;
    public static final int READ_TIMEOUT = 25;

    public static final String DOMAIN = "domain";
    public static final String PROJECT = "project";
    public static final String TEST_FOLDER_PATH = "testFolderPath";

    public static final String TEST_SET_NAME = "testSetName";
    public static final String POST_RUN_ACTION = "postRunAction";
    public static final String TIME_SLOT_DURATION = "timeSlotDuration";
    public static final String USE_VUDMODE = "useVirtualUserDayMode";
    public static final String TIMEOUT = "timeout";

    public static final String EXECUTION_ID = "executionId";
    public static final String EXECUTOR_ID = "executorId";

    public static final int POLLING_INTERVAL = 2000;

    /**
     * From here on, most string values are upper-case labels matching their constant's name
     * without any _STATE ending. The exceptions are INTERMEDIATE_HTML, the dotted property key
     * CUSTOM_BATCH_SIZE and the int constants.
     */
    public static final String IMPORTING_STATE = "IMPORTING";

    public static final String START_EXECUTION_STATE = "START_EXECUTION";
    public static final String CHECK_TESTS_RUN_STATE = "CHECK_TESTS_RUN";
    public static final String RUN_IDS = "RUN_IDS";
    public static final String STOP_RUN_STATE = "STOP_RUN";
    public static final String INTERMEDIATE_HTML = "index.html";

    public static final String BATCH_SIZE = "BATCH_SIZE";
    public static final String BATCH_TOTAL = "BATCH_TOTAL";
    public static final String CURRENT_BATCH_NO = "CURRENT_BATCH_NO";
    public static final String START_INIT = "START_INIT";
    public static final String START_RUNNING = "START_RUNNING";
    public static final String START_FINISH = "START_FINISH";
    public static final String CHECK_INIT = "CHECK_INIT";
    public static final String CHECK_RUNNING = "CHECK_RUNNING";
    public static final String CHECK_FINISH = "CHECK_FINISH";
    public static final int DEFAULT_BATCH_SIZE = 1;
    /**
     * A dotted property name, unlike the upper-case labels around it.
     */
    public static final String CUSTOM_BATCH_SIZE = "cdd.plugins.loadrunnerenterprise.maximum_number_of_test_suite_executions";
    public static final int MAX_VALUE_LENGTH = 3500;
    public static final int DONE_ENTRY = -1;
    public static final String START_INDEX = "START_INDEX";
    public static final String END_INDEX = "END_INDEX";
    public static final String NO_OF_TESTSUITE = "NO_OF_TESTSUITE";

    /**
     * Both patterns use java.text date pattern letters. The first is month-first with a 12-hour
     * clock, an AM/PM marker and unpadded fields; the second is day-first with a 24-hour clock and
     * two-digit fields.
     */
    public static final String DATE_PATTERN_1 = "M/d/yyyy h:m:s a";
    public static final String DATE_PATTERN_2 = "dd/MM/yyyy HH:mm:ss";

}
