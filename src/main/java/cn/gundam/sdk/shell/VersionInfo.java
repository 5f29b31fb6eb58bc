/*
 * Keeps the shell's version string in a static field that setVersion overwrites.
 */
package cn.gundam.sdk.shell;

/**
 * The shell's version.
 */
public final class VersionInfo {

    private static String sVersion;

    private VersionInfo() {
    }

    public static void setVersion(String version) {
        sVersion = version;
    }
}
