package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.web.config.SystemConfig;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiRequestHandler extends RequestHandler {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private HttpResponse<byte[]> reply;

    public ApiRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void doRequest() {
        HttpServletRequest request = getRequest();
        String query = request.getQueryString() == null ? "" : request.getQueryString() + "&";
        String url = SystemConfig.getApiUrl()
                + request.getRequestURI().substring(request.getContextPath().length() + 4) + "?" + query
                + "appId=" + URLEncoder.encode(getAppId(), StandardCharsets.UTF_8)
                + "&factoryKey=" + URLEncoder.encode(getFactoryKey(), StandardCharsets.UTF_8)
                + "&userId=" + getUserId();
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).method(request.getMethod(),
                    HttpRequest.BodyPublishers.ofByteArray(request.getInputStream().readAllBytes()));
            if (request.getContentType() != null) {
                builder.header("Content-Type", request.getContentType());
            }
            reply = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public int doResponse() {
        if (reply == null) {
            return 2003003;
        }

        HttpServletResponse response = getResponse();
        response.setStatus(reply.statusCode());
        reply.headers().firstValue("Content-Type").ifPresent(response::setContentType);
        try {
            response.getOutputStream().write(reply.body());
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return 1;
    }

}
