package com.ca.cdd.plugins.loadrunnerenterprise.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One element of the tests list that LRE answers in JSON. Fields LRE sends beside these are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LRETest {

    @JsonProperty("ID")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("TestFolderPath")
    private String folderPath;
    @JsonProperty("LastModified")
    private String lastModified;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getLastModified() {
        return lastModified;
    }
}
