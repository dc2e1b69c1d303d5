package com.ixtatec.assistant;

public interface PolicyLoader {
    /**
     * The policy at url, or null when it can't be had.
     */
    AdPolicy load(String url);
}
