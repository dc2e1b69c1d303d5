/*
 * Plain mutable holder carrying one process name, which stays null until setProcessName is called.
 */
package com.ixtatec.assistant;

public class ProcessResult {

    private String processName;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

}
