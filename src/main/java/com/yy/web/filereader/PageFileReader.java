package com.yy.web.filereader;

import com.yy.web.config.SystemConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PageFileReader {

    private String factoryKey;

    public PageFileReader(String factoryKey) {
        this.factoryKey = factoryKey;
    }

    public String readAsString(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(SystemConfig.getSystemPath(), "page",
                    factoryKey, name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

}
