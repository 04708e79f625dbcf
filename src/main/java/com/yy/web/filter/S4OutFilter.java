package com.yy.web.filter;

import com.yy.log.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class S4OutFilter extends FilterBase {

	public S4OutFilter(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	@Override
	public int doFilter() {
		try {
			getResponse().flushBuffer();
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return 2004001;
		}

		return 1;
	}

}
