/*
 * Declares a single availability check that implementers answer through isAvailable.
 */
package com.ixtatec.assistant;

public interface Checkable {

    boolean isAvailable();
}
