package com.yy.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

    @Test
    void writesDatedLogsUnderSystemPath(@TempDir Path dir) throws Exception {
        Logger.setSystemPath(dir.toString());
        Logger.log("plain line");
        Logger.printStackTrace(new Exception("boom"), "sub");

        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(Files.readString(dir.resolve("logs/" + date + ".log")).contains("plain line"));
        assertTrue(Files.readString(dir.resolve("logs/sub/" + date + ".log")).contains("boom"));
        assertTrue(Files.readString(dir.resolve("logs/sub/" + date + "-error.log")).contains("boom"));
    }

}
