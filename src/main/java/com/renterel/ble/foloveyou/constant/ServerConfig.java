/*
 * The static block loads server.properties from this class's package the first time the class is
 * used. A missing file or a missing or non-numeric port throws there and fails class
 * initialization. A missing base or host just leaves null.
 */
package com.renterel.ble.foloveyou.constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
* 后台地址：HTTP 根地址和 socket 主机/端口，取自 server.properties
* */
public class ServerConfig {
    public static final String BASE;
    public static final String HOST;
    public static final int PORT;

    static {
        Properties p = new Properties();
        try (InputStream in = ServerConfig.class.getResourceAsStream("server.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BASE = p.getProperty("base");
        HOST = p.getProperty("host");
        PORT = Integer.parseInt(p.getProperty("port"));
    }
}
