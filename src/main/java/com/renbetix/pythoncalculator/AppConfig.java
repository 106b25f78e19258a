/*
 * Holds shared constants: the current version numbers of the extracted script bundle and the
 * Python runtime, and the keys under which their installed versions are stored.
 */
package com.renbetix.pythoncalculator;

public class AppConfig {

    public static final int versionProcessNow = 1;
    public static final int versionPythonRuntimeNow = 1;
    public static final String versionProcess = "versionProcess";
    public static final String versionPythonRuntime = "versionPythonRuntime";
    public static final String EXTRA_MESSAGE = "no message";
    public static final String ERROR = "Return String an ERROR";

    public AppConfig(String value) {}
}
