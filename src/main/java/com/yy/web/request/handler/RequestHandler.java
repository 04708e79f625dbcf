package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.web.config.SystemConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RequestHandler {

    private HttpServletRequest request;
    private HttpServletResponse response;
    private String appId;
    private String factoryKey;
    private int userId;
    private String username;
    private String nickname;
    private String contentType;
    private File[] files = {};

    public RequestHandler(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public boolean filter() {
        return true;
    }

    public abstract void doRequest();

    public int doResponse() {
        if (files.length == 0) {
            return 2003002;
        }
        for (File file : files) {
            if (!file.isFile()) {
                return 2003002;
            }
        }

        try {
            response.setContentType(contentType != null ? contentType
                    : request.getServletContext().getMimeType(files[0].getName()));
            OutputStream out = response.getOutputStream();
            for (File file : files) {
                Files.copy(file.toPath(), out);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return 1;
    }

    protected void setFiles(String contentType, File... files) {
        this.contentType = contentType;
        this.files = files;
    }

    protected File getWebFile(String path) {
        return new File(SystemConfig.getSystemPath(), path);
    }

    protected String getSubPath() {
        String path = request.getServletPath()
                + (request.getPathInfo() == null ? "" : request.getPathInfo());
        int index = path.indexOf('/', 1);
        return index < 0 ? "" : path.substring(index + 1);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFactoryKey() {
        return factoryKey;
    }

    public void setFactoryKey(String factoryKey) {
        this.factoryKey = factoryKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
