/*
 * Holds the connection and run settings for the test server: server URL, SSO flag, credentials,
 * proxy settings, domain, project, post-run action, timeslot duration and VUD mode. Setters fill
 * it in field by field. A few getters derive values from it: the URL without a trailing slash, the
 * URL's protocol, and the run state that matches the post-run action. Because setTenantId appends
 * to the stored URL, it has to be called after setLreServerUrl.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.model;

import com.microfocus.adm.performancecenter.plugins.common.pcentities.PostRunAction;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.RunState;
import com.microfocus.adm.performancecenter.plugins.common.pcentities.TimeslotDuration;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class LREDetailsModel {

    // LRE info
    private String lreServerUrl;
    private boolean isSSOAuth;
    private String username;
    private String password;
    private String proxyUser;
    private String proxyPassword;
    private String proxyUrl;
    private String domain;
    private String project;
    private PostRunAction postRunAction;
    private TimeslotDuration timeSlotDuration;
    private boolean useVudMode;

    public String getLreServerUrl() {
        if (lreServerUrl.endsWith("/"))
            return lreServerUrl.substring(0, lreServerUrl.length() - 1);
        else
            return lreServerUrl;
    }

    public String getProtocol() throws MalformedURLException {
        URL url = new URL(lreServerUrl);
        return url.getProtocol();
    }

    public boolean isSSOAuth() {
        return isSSOAuth;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getProject() {
        return project;
    }

    public void setLreServerUrl(String lreServerUrl) {
        this.lreServerUrl = lreServerUrl;
    }

    public void setTenantId(String tenantId) {
        if (StringUtils.isNotEmpty(tenantId)) {
            this.lreServerUrl = this.lreServerUrl + "/?tenant=" + tenantId;
        }
    }

    public void setIsSSOAuth(boolean isSSOAuth) {
        this.isSSOAuth = isSSOAuth;

    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public PostRunAction getPostRunAction() {
        return postRunAction;
    }

    public void setPostRunAction(PostRunAction pRunAction) {
        this.postRunAction = pRunAction;
    }

    public TimeslotDuration getTimeSlotDuration() {
        return timeSlotDuration;
    }

    /**
     * Replaces any earlier duration with a new TimeslotDuration built from the given hours and
     * minutes.
     */
    public void setTimeSlotDuration(int hours, int minutes) {
        this.timeSlotDuration = new TimeslotDuration(hours, minutes);
    }

    public boolean isUseVudMode() {
        return useVudMode;
    }

    public void setUseVudMode(boolean useVudMode) {
        this.useVudMode = useVudMode;
    }

    public RunState getExpectedRunState() {
        // Maps the post-run action to the run state at which the run stops processing; anything else is UNDEFINED
        RunState expectedRunState;
        // Switching on a null postRunAction throws NullPointerException, so setPostRunAction must
        // be called before this getter.
        switch (postRunAction) {
            case DO_NOTHING:
            	expectedRunState = RunState.BEFORE_COLLATING_RESULTS;
            	break;
            case COLLATE:
            	expectedRunState = RunState.BEFORE_CREATING_ANALYSIS_DATA;
            	break;
            case COLLATE_AND_ANALYZE:
            	expectedRunState = RunState.FINISHED;
            	break;
            default:
            	expectedRunState =  RunState.UNDEFINED;
            	break;
            
        }


        return expectedRunState;
    }

    @Override
    public String toString() {
        // Leaves out password and proxyPassword, so credentials do not appear in the returned
        // text.
        return "LREDetailsModel [lreServerUrl=" + lreServerUrl
                + ", isSSOAuth=" + isSSOAuth + ", username=" + username + ", proxyUser=" + proxyUser + ", proxyUrl="
                + proxyUrl + ", domain=" + domain
                + ", project=" + project + ", postRunAction=" + postRunAction + ", timeSlotDuration=" + timeSlotDuration + ", useVudMode=" + useVudMode + "]";
    }
}
