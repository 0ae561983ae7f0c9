// Stand-in for the host's common library (com.complexible.common), not served: only what this project calls.
package com.complexible.common;

public final class OS {
    private static final String NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return NAME.startsWith("mac");
    }
}
