/*
 * Serves settings from pritatix.properties on the class path, loaded on the first call and kept;
 * synchronized so concurrent first calls load it once. A missing key gives null, and a read error
 * leaves the settings empty for good.
 */
package com.pritatix.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String POLICY_URL = "policy_url";
    private static Properties sProperties;

    public static synchronized String getPropertiesValue(String key) {
        if (sProperties == null) {
            sProperties = new Properties();
            try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("pritatix.properties")) {
                sProperties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sProperties.getProperty(key);
    }
}
