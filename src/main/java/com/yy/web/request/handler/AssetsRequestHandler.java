package com.yy.web.request.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AssetsRequestHandler extends RequestHandler {

    public AssetsRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void doRequest() {
        setFiles(null, getWebFile("assets/" + getFactoryKey() + "/" + getSubPath()));
    }

}
