/*
 * Mutable holder for one badge update: a package name, a class name and a count. These start as
 * null, null and 0, are set field by field by the parsers, and are then read back for
 * BadgeManager.
 */
package com.ixtatec.assistant;

public final class BadgerModel {
    private String packageName;
    private int badgeCount;
    private String className;

    public final String getPackageName() {
        return packageName;
    }

    public final void setBadgeCount(final int count) {
        this.badgeCount = count;
    }

    public final void setPackageName(final String name) {
        this.packageName = name;
    }

    public final int getBadgeCount() {
        return badgeCount;
    }


    public final void setClassName(final String name) {
        this.className = name;
    }


    public final String getClassName() {
        return className;
    }

    /**
     * Debug text only. The count appears under the label badgerCount, not under the field name.
     */
    @Override
    public final String toString() {
        return "BadgerModel{" +
            "packageName='" + packageName + '\'' +
            ", badgerCount=" + badgeCount +
            ", className='" + className + '\'' +
            '}';
    }

}
