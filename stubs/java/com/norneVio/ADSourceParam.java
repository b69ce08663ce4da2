// Stand-in for the host ad framework's ADSourceParam: the ad network account of an adapter.
package com.norneVio;

public class ADSourceParam {

    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
