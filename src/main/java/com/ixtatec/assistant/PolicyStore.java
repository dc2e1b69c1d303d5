/*
 * Keeps one AdPolicy: load returns what save stored, and clear removes it.
 */
package com.ixtatec.assistant;

public interface PolicyStore {
    AdPolicy load();

    void save(AdPolicy policy);

    void clear();
}
