/*
 * The two kinds of ad: app install and content.
 */
package com.melvabex.fusionads.formats;

public enum AdType {
    AppInstall, Content
}
