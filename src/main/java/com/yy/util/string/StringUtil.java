package com.yy.util.string;

import com.yy.util.map.MapValue;

import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String substitute(String text, MapValue values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                text = text.replace("{" + entry.getKey() + "}", entry.getValue().toString());
            }
        }
        return text;
    }

}
