/*
 * A servlet filter that runs every non-WebSocket request through four stages in order: security,
 * permission, path dispatch and output. It stops at the first stage that returns anything other
 * than 1 and renders an error page for that code. WebSocket upgrade requests skip all stages and
 * go straight down the chain. The permission stage's results are kept in ThreadLocal fields, so
 * the per-area handlers that run later on the same thread can read them through the protected
 * getters while one filter instance serves all requests. Each area's handler receives that user
 * context and runs filter, doRequest and doResponse in turn.
 */
package com.yy.web.filter;

import com.yy.log.Logger;
import com.yy.util.map.MapValue;
import com.yy.util.string.StringUtil;
import com.yy.web.config.SystemConfig;
import com.yy.web.filereader.PageFileReader;
import com.yy.web.request.handler.ApiRequestHandler;
import com.yy.web.request.handler.AssetsRequestHandler;
import com.yy.web.request.handler.ComboRequestHandler;
import com.yy.web.request.handler.ExpandRequestHandler;
import com.yy.web.request.handler.PageRequestHandler;
import com.yy.web.request.handler.UploadRequestHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebFilter implements Filter {

    /**
     * These are ThreadLocal because the container shares one filter instance across request
     * threads. doPermissionFilter overwrites them on every request, and only factoryKey is
     * explicitly cleared.
     */
    protected ThreadLocal<String> token = new ThreadLocal<>();
    protected ThreadLocal<String> appId = new ThreadLocal<>();
    protected ThreadLocal<String> factoryKey = new ThreadLocal<>();
    protected ThreadLocal<String> language = new ThreadLocal<>();
    protected ThreadLocal<Integer> userId = new ThreadLocal<>();
    protected ThreadLocal<String> username = new ThreadLocal<>();
    protected ThreadLocal<String> nickname = new ThreadLocal<>();

    @Override
    public void init(FilterConfig config) {
        // The webapp root's real path becomes the system path before any request is handled.
        SystemConfig.setSystemPath(config.getServletContext().getRealPath("/"));
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // The request charset must be set before any parameter is read, or it has no effect on
        // parsing.
        setRequestCharset(request);
        setResponseCharset(response);

        String upgradeHeader = request.getHeader("Upgrade");
        // The check ignores case. Upgrade requests bypass every stage, including security.
        if (upgradeHeader != null && upgradeHeader.toLowerCase().equals("websocket")) {
            try {
                chain.doFilter(request, response);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
            return;
        } else {
            // Clearing this first means that if the security stage fails, doError falls back to
            // the default factory and does not use a key left on this thread by an earlier
            // request.
            factoryKey.remove();
            int securityResult = doSecurityFilter(request, response);
            if (securityResult != 1) {
                doError(request, response, securityResult);
                return;
            }

            int permissionResult = doPermissionFilter(request, response);
            if (permissionResult != 1) {
                doError(request, response, permissionResult);
                return;
            }

            // The path stage usually writes the response itself. Only doRequestOther passes the
            // request down the chain, and the output stage still runs afterwards.
            int pathResult = doPathFilter(request, response, chain);
            if (pathResult != 1) {
                doError(request, response, pathResult);
                return;
            }

            int outResult = doOutFilter(request, response);
            if (outResult != 1) {
                doError(request, response, outResult);
                return;
            }
        }
    }

    public void setRequestCharset(HttpServletRequest request) {
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
        }
    }

    public void setResponseCharset(HttpServletResponse response) {
        response.setCharacterEncoding("UTF-8");
    }

    public int doSecurityFilter(HttpServletRequest request, HttpServletResponse response) {
        S1SecurityFilter filter = new S1SecurityFilter(request, response);
        return filter.doFilter();
    }

    public int doPermissionFilter(HttpServletRequest request, HttpServletResponse response) {
        S2PermissionFilter filter = new S2PermissionFilter(request, response);
        int filterResult = filter.doFilter();

        // The results are stored even when the stage fails, so doError can still use this
        // request's factory key.
        token.set(filter.getToken());
        appId.set(filter.getAppId());
        factoryKey.set(filter.getFactoryKey());
        language.set(filter.getLanguage());
        userId.set(filter.getUserId());
        username.set(filter.getUsername());
        nickname.set(filter.getNickname());

        return filterResult;
    }

    public int doPathFilter(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) {
        // The anonymous subclass captures request, response and chain, and forwards each area to
        // an overridable do* method of this filter. A subclass of WebFilter can therefore change
        // one area without touching the dispatch.
        S3PathFilter filter = new S3PathFilter(request, response) {
            @Override
            public int requestApi() {
                return doRequestApi(request, response);
            }

            @Override
            public int requestAssets() {
                return doRequestAssets(request, response);
            }

            @Override
            public int requestCombo() {
                return doRequestCombo(request, response);
            }

            @Override
            public int requestPage() {
                return doRequestPage(request, response);
            }

            @Override
            public int requestUpload() {
                return doRequestUpload(request, response);
            }

            @Override
            public int requestExpand() {
                return doRequestExpand(request, response);
            }

            @Override
            public int requestSpecials() {
                return doRequestSpecials(request, response);
            }

            @Override
            public int requestOther() {
                return doRequestOther(request, response, chain);
            }
        };
        return filter.doFilter();
    }

    public int doRequestApi(HttpServletRequest request, HttpServletResponse response) {
        ApiRequestHandler handler = new ApiRequestHandler(request, response);
        // The handler reads the context the permission stage stored on this thread. When
        // handler.filter returns false the result is 2002002, the same code the permission stage
        // uses for a failure.
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestAssets(HttpServletRequest request, HttpServletResponse response) {
        AssetsRequestHandler handler = new AssetsRequestHandler(request, response);
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestCombo(HttpServletRequest request, HttpServletResponse response) {
        ComboRequestHandler handler = new ComboRequestHandler(request, response);
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestPage(HttpServletRequest request, HttpServletResponse response) {
        PageRequestHandler handler = new PageRequestHandler(request, response);
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestUpload(HttpServletRequest request, HttpServletResponse response) {
        UploadRequestHandler handler = new UploadRequestHandler(request, response);
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestExpand(HttpServletRequest request, HttpServletResponse response) {
        ExpandRequestHandler handler = new ExpandRequestHandler(request, response);
        handler.setAppId(getAppId());
        handler.setFactoryKey(getFactoryKey());
        handler.setUserId(getUserId());
        handler.setUsername(getUsername());
        handler.setNickname(getNickname());
        if (handler.filter()) {
            handler.doRequest();
            return handler.doResponse();
        }
        return 2002002;
    }

    public int doRequestSpecials(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.sendRedirect("/page/index.html");
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        // 1006003 is one of the codes doError ignores, so the redirect is not followed by an error
        // page.
        return 1006003;
    }

    public int doRequestOther(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) {
        String uri = request.getRequestURI();
        // This compares the full URI, including any context path, so it matches only a request for
        // "/". On success it answers with a redirect. If sendRedirect throws, the request falls
        // through to the chain.
        if (uri.equals("/")) {
            try {
                response.sendRedirect("/page/index.html");
                return 1;
            } catch (IOException e) {
            }
        }

        try {
            // Failures further down the chain are logged, and the stage still returns 1.
            chain.doFilter(request, response);
        } catch (IOException | ServletException e) {
            Logger.printStackTrace(e);
        }
        return 1;
    }

    public int doOutFilter(HttpServletRequest request, HttpServletResponse response) {
        S4OutFilter filter = new S4OutFilter(request, response);
        return filter.doFilter();
    }

    public void doError(HttpServletRequest request, HttpServletResponse response, int code) {
        // No page is written once the response is committed. Codes 1006003 (returned after the
        // specials redirect) and 2003001 are also passed over silently.
        if (response == null || response.isCommitted() || code == 1006003
                || code == 2003001) {
            return;
        }
        
        // There is no key when a stage failed before the permission stage ran, or when that stage
        // found none. In both cases the default factory is used.
        String factoryKey = getFactoryKey();
        if (StringUtil.isEmpty(factoryKey)) {
            factoryKey = SystemConfig.getDefaultFactory();
        }

        PageFileReader fileReader = new PageFileReader(factoryKey);
        String errorPage = fileReader.readAsString("error.html");
        MapValue errorMap = new MapValue();
        // Fills the {error} slot of error.html with the access-error text and the code. For
        // example, code 2002002 ends in "2002002".
        errorMap.put("error", "访问出错，" + code);
        errorPage = StringUtil.substitute(errorPage, errorMap);

        PrintWriter writer = null;
        try {
            // Errors while writing or closing are ignored, because an error page that cannot be
            // delivered has no further fallback.
            writer = response.getWriter();
            writer.write(errorPage);
            writer.flush();
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    protected String getToken() {
        return token.get();
    }

    protected String getAppId() {
        return appId.get();
    }

    protected String getFactoryKey() {
        return factoryKey.get();
    }

    protected String getLanguage() {
        return language.get();
    }

    /**
     * Valid only after doPermissionFilter has run on this thread. Before that the value is null,
     * and unboxing it throws NullPointerException.
     */
    protected int getUserId() {
        return userId.get();
    }

    protected String getUsername() {
        return username.get();
    }

    protected String getNickname() {
        return nickname.get();
    }

}
