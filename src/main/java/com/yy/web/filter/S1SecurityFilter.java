package com.yy.web.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class S1SecurityFilter extends FilterBase {

	public S1SecurityFilter(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public int doFilter() {
		if (getUri().contains("..")) {
			return 2001001;
		}

		return 1;
	}

}
