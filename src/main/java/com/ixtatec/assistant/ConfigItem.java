/*
 * Mutable holder for a named config entry and its tags. tags starts as an empty list, and setTags
 * replaces the list reference rather than copying it.
 */
package com.ixtatec.assistant;

import java.util.ArrayList;
import java.util.List;

public class ConfigItem {

    public String name;
    public List<String> tags = new ArrayList<>();

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
