/*
 * Declares a single checked-state query, answered through isChecked.
 */
package com.ixtatec.assistant;

public interface Toggleable {

    boolean isChecked();
}
