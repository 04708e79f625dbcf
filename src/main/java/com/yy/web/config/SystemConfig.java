package com.yy.web.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SystemConfig {

	public static final String FILE_SEPARATOR = File.separator;
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private static final Properties PROPERTIES = new Properties();
	private static String systemPath = "";

	static {
		try (InputStream in = SystemConfig.class.getResourceAsStream("/system.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getSystemPath() {
		return systemPath;
	}

	public static void setSystemPath(String path) {
		systemPath = formatDirRelativePath(path);
	}

	public static String formatDirRelativePath(String path) {
		String result = path.replace("/", FILE_SEPARATOR).replace("\\", FILE_SEPARATOR);
		return result.endsWith(FILE_SEPARATOR) ? result : result + FILE_SEPARATOR;
	}

	public static String getAppId() {
		return get("appId");
	}

	public static String getDefaultFactory() {
		return get("defaultFactory");
	}

	public static String getApiUrl() {
		return get("apiUrl");
	}

	private static String get(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

}
