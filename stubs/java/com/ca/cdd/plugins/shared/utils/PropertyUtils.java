/*
 * Stand-in for the host's shared plugin helpers (no registry serves them): reads the plugin's
 * settings, which here are JVM system properties (-Dkey=value).
 */
package com.ca.cdd.plugins.shared.utils;

public class PropertyUtils {

    private static final PropertyUtils INSTANCE = new PropertyUtils();

    public static PropertyUtils getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key) {
        return System.getProperty(key);
    }
}
