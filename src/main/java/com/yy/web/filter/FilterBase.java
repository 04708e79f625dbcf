/*
 * The base class for the request filter stages. It keeps the servlet request and response, and the
 * request URI with the context path removed, and offers tests on that path. Subclasses implement
 * doFilter and return an int result code, where the callers treat 1 as passing.
 */
package com.yy.web.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FilterBase {

    private HttpServletRequest request;
    private HttpServletResponse response;
    private String requestUri;

    public FilterBase(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;

        // For URI "/shop/api/user" with context "/shop" this gives "/api/user". It is computed
        // once here, so a later setRequest does not change it.
        requestUri = request.getRequestURI().substring(request.getContextPath().length());
    }

    public abstract int doFilter();

    public String getUri() {
        return requestUri;
    }

    public boolean isUri(String uri) {
        return requestUri.equals(uri);
    }

    /**
     * Returns true as soon as any path matches. An empty array gives false.
     */
    public boolean pathOf(String[] paths) {
        boolean result = false;
        for (String path : paths) {
            if (this.pathOf(path)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Matches the first segment exactly: "api" matches "/api" and "/api/x", but not "/apis" or
     * "/v1/api/x".
     */
    public boolean pathOf(String path) {
        if (requestUri != null && (requestUri.indexOf("/" + path + "/") == 0
                || requestUri.equals("/" + path))) {
            return true;
        }

        return false;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

}
