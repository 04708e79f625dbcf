package com.yy.web.request.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageRequestHandler extends RequestHandler {

    public PageRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void doRequest() {
        setFiles("text/html; charset=UTF-8",
                getWebFile("page/" + getFactoryKey() + "/" + getSubPath()));
    }

}
