package com.yy.web;

import com.yy.log.Logger;
import com.yy.util.string.StringUtil;
import com.yy.web.config.SystemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WebSite {

	public static final String PATH_SPECIALS = "specials";

	private HttpServletResponse response;
	private String token;
	private String appId;
	private String factoryKey;
	private String language;
	private int userId;
	private String username;
	private String nickname;

	public WebSite(HttpServletRequest request, HttpServletResponse response) {
		this.response = response;

		String query = request.getQueryString();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("token=")) {
				token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
			}
		}
		if (StringUtil.isEmpty(token) && request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals("token")) {
					token = cookie.getValue();
				}
			}
		}
	}

	public boolean queryAndInitFromApi() {
		try {
			URL url = new URL(SystemConfig.getApiUrl() + "/site?appId=" + encode(appId) + "&token="
					+ encode(token));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != 200) {
				return false;
			}

			JSONObject site;
			try (InputStream in = connection.getInputStream()) {
				site = new JSONObject(new JSONTokener(in));
			}
			factoryKey = site.optString("factoryKey");
			language = site.optString("language");
			token = site.optString("token", token);
			userId = site.optInt("userId");
			username = site.optString("username");
			nickname = site.optString("nickname");
			return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return false;
		}
	}

	private static String encode(String value) {
		return StringUtil.isEmpty(value) ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public String getAndUpdateToken() {
		if (!StringUtil.isEmpty(token)) {
			Cookie cookie = new Cookie("token", token);
			cookie.setPath("/");
			response.addCookie(cookie);
		}
		return token;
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

	public String getLanguage() {
		return language;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

}
