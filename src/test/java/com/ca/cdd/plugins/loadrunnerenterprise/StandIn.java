package com.ca.cdd.plugins.loadrunnerenterprise;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lrestandin.LreStandIn;

/**
 * Starts the LRE stand-in in-process on a free port with the example data of stubs/lre.
 */
public final class StandIn {

    private StandIn() {
    }

    public static LreStandIn start() throws IOException {
        LreStandIn standIn = new LreStandIn(0, new File("stubs/lre/lre-data.json"));
        standIn.start();
        return standIn;
    }

    /** BASIC endpoint properties for the stand-in's example user. */
    public static Map<String, String> endpoint(LreStandIn standIn) {
        Map<String, String> properties = new HashMap<>();
        properties.put("url", "http://localhost:" + standIn.port());
        properties.put("username", "admin");
        properties.put("password", "secret");
        return properties;
    }

    public static Map<String, String> testSource(String testFolderPath) {
        Map<String, String> properties = new HashMap<>();
        properties.put("domain", "DEFAULT");
        properties.put("project", "demo");
        properties.put("testFolderPath", testFolderPath);
        return properties;
    }
}
