/*
 * The path stage. It dispatches on the first segment of the context-relative URI to one abstract
 * handler per area of the site, and returns that handler's result code unchanged. Subclasses
 * supply the handlers.
 */
package com.yy.web.filter;

import com.yy.web.WebSite;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class S3PathFilter extends FilterBase {

	public S3PathFilter(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public int doFilter() {
		// The checks run in this order and the first match wins. "page" and "web" share one
		// handler, and a URI that matches nothing goes to requestOther.
		if (pathOf("api")) {
			return requestApi();
		} else if (pathOf("assets")) {
			return requestAssets();
		} else if (pathOf("combo")) {
			return requestCombo();
		} else if (pathOf("page") || pathOf("web")) {
			return requestPage();
		} else if (pathOf("upload")) {
			return requestUpload();
		} else if (pathOf("expand")) {
			return requestExpand();
		} else if (pathOf(WebSite.PATH_SPECIALS)) {
			return requestSpecials();
		}

		return requestOther();
	}

	public abstract int requestApi();

	public abstract int requestAssets();

	public abstract int requestCombo();

	public abstract int requestPage();

	public abstract int requestUpload();

	public abstract int requestExpand();

	public abstract int requestSpecials();

	public abstract int requestOther();

}
