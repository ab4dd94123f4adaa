/*
 * Stand-in for the host's plugin SDK (no registry serves it): the part of a polled result that the
 * host reads as JSON. Only the members the plugin calls.
 */
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Map;

public class PollableResult {

    public enum ExecutionStatus {
        RUNNING, FINISHED, FAILED, STOPPED
    }

    private ExecutionStatus executionStatus;
    private String status;
    private JsonNode detailedInfo;
    private Float progress;
    private Long delayTillNextPoll;
    private Map<String, String> executionContext;

    protected void fill(ExecutionStatus executionStatus, String status, String detailedInfo, Map<String, String> executionContext) {
        this.executionStatus = executionStatus;
        this.status = status;
        this.detailedInfo = detailedInfo == null ? null : new TextNode(detailedInfo);
        this.executionContext = executionContext;
    }

    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JsonNode getDetailedInfo() {
        return detailedInfo;
    }

    public void setDetailedInfo(JsonNode detailedInfo) {
        this.detailedInfo = detailedInfo;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Long getDelayTillNextPoll() {
        return delayTillNextPoll;
    }

    public void setDelayTillNextPoll(Long delayTillNextPoll) {
        this.delayTillNextPoll = delayTillNextPoll;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }
}
