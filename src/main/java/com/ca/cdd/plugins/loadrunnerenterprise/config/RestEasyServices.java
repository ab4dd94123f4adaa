/*
 * Roots the JAX-RS application at /api, so every resource path is served beneath it.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.config;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class RestEasyServices extends Application {
}
