package com.yy.database.struct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SourceStructTest {

    @Test
    void urlFromAliasOrDriverClass() {
        SourceStruct source = new SourceStruct();
        source.setHost("db");
        source.setPort(3306);
        source.setDatabase("shop");
        source.setParams("useSSL=false");

        source.setDriver("{mysql}");
        assertEquals("jdbc:mysql://db:3306/shop?useSSL=false", source.getUrl());

        source.setDriver(SourceStruct.SQLSERVER_DRIVER);
        assertEquals("jdbc:sqlserver://db:3306;DatabaseName=shop", source.getUrl());
    }

}
