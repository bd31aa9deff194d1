/*
 * Pairs one ApplianceInfo with the list of RemoteTestItem answers. Both are stored and returned by
 * reference exactly as given, and they stay null until set.
 */
package model;

import java.util.List;

/**
 * Help request with the remotes other users sent in answer.
 */
public class HelpItem {

    private ApplianceInfo helpInfo;
    private List<RemoteTestItem> responses;

    public ApplianceInfo getHelpInfo() {
        return helpInfo;
    }

    public void setHelpInfo(ApplianceInfo helpInfo) {
        this.helpInfo = helpInfo;
    }

    public List<RemoteTestItem> getResponses() {
        return responses;
    }

    public void setResponses(List<RemoteTestItem> responses) {
        this.responses = responses;
    }
}
