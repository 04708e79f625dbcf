package com.yy.web.request.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExpandRequestHandler extends RequestHandler {

    public ExpandRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void doRequest() {
        setFiles(null, getWebFile("expand/" + getSubPath()));
    }

}
