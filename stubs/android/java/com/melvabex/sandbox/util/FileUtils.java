package com.melvabex.sandbox.util;

import com.ixtatec.assistant.FileUtil;

import java.io.File;

/**
 * Stands in for the sandbox engine's utility file helpers: removing a file or a tree, which the
 * app's own FileUtil already does.
 */
public class FileUtils {

    public static void rm(File file) {
        FileUtil.deleteRecursively(file);
    }
}
