package com.ixtatec.assistant;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads video pages for ConfigLoadTask: each page (a backend path) lists its streams as named
 * items whose tags are the stream URLs. Blocking; pages that can't be read are left out.
 */
public class ConfigFetcher {

    public static Map<String, List<ConfigItem>> fetch(String... urls) {
        Map<String, List<ConfigItem>> result = new LinkedHashMap<>();
        for (String url : urls) {
            ConfigItem[] items = JsonParser.fromJson(ApiClient.request(url, null), ConfigItem[].class);
            if (items != null && items.length > 0) {
                result.put(url, Arrays.asList(items));
            }
        }
        return result;
    }
}
