package com.yy.web.request.handler;

import com.yy.log.Logger;
import com.yy.util.string.StringUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;

public class UploadRequestHandler extends RequestHandler {

    private JSONArray paths;

    public UploadRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public boolean filter() {
        return getUserId() > 0;
    }

    @Override
    public void doRequest() {
        if (!ServletFileUpload.isMultipartContent(getRequest())) {
            setFiles(null, getWebFile("upload/" + getSubPath()));
            return;
        }

        try {
            String folder = "upload/" + getFactoryKey() + "/";
            JSONArray saved = new JSONArray();
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory())
                    .parseRequest(getRequest())) {
                String name = FilenameUtils.getName(item.getName());
                if (!item.isFormField() && !StringUtil.isEmpty(name)) {
                    File file = getWebFile(folder + name);
                    file.getParentFile().mkdirs();
                    item.write(file);
                    saved.put("/" + folder + name);
                }
            }
            paths = saved;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public int doResponse() {
        if (paths == null) {
            return super.doResponse();
        }

        getResponse().setContentType("application/json; charset=UTF-8");
        try {
            getResponse().getWriter().write(paths.toString());
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return 1;
    }

}
