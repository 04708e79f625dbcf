/*
 * The permission stage. It builds a WebSite for the request using the configured app id and asks
 * it to query and initialise from its API. It then copies the token, app id, factory key, language
 * and user details into fields, which the caller reads through the getters after doFilter returns.
 */
package com.yy.web.filter;

import com.yy.util.string.StringUtil;
import com.yy.web.WebSite;
import com.yy.web.config.SystemConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class S2PermissionFilter extends FilterBase {

	private String token;
	private String appId;
	private String factoryKey;
	private String language;
	private int userId;
	private String username;
	private String nickname;

	public S2PermissionFilter(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public int doFilter() {
		WebSite webSite = new WebSite(this.getRequest(), this.getResponse());
		webSite.setAppId(SystemConfig.getAppId());
		boolean queryResult = webSite.queryAndInitFromApi();

		// These values are copied even when the query fails, so the caller always gets whatever
		// WebSite holds.
		token = webSite.getAndUpdateToken();
		appId = webSite.getAppId();
		factoryKey = webSite.getFactoryKey();
		language = webSite.getLanguage();
		userId = webSite.getUserId();
		username = webSite.getUsername();
		nickname = webSite.getNickname();

		// A failed query or an empty factory key gives 2002002. Anything else passes with 1.
		if (!queryResult || StringUtil.isEmpty(factoryKey)) {
			return 2002002;
		}

		return 1;

	}

	public String getToken() {
		return token;
	}

	public String getAppId() {
		return appId;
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
