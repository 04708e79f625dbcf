package com.yy.web.request.handler;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComboRequestHandler extends RequestHandler {

    public ComboRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void doRequest() {
        String query = URLDecoder.decode(Objects.toString(getRequest().getQueryString(), ""),
                StandardCharsets.UTF_8);
        if (!query.contains("..")) {
            String[] paths = query.split(",");
            File[] files = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                files[i] = getWebFile("assets/" + getFactoryKey() + "/" + paths[i]);
            }
            setFiles(null, files);
        }
    }

}
