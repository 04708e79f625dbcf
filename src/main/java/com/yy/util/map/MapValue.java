package com.yy.util.map;

import java.util.HashMap;

public class MapValue extends HashMap<String, Object> {

}
