package com.calmeto.mops.manager.request;

/**
 * One server call as built by BaseService: the page URL and the parameters as JSON text.
 * ConnectionController sends it.
 */
public class BaseRequest {
    private String url;
    private String json;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
