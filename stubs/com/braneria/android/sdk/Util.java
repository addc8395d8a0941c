// Stand-in for the braneria ad SDK's helpers (the real SDK can't be had here).
package com.braneria.android.sdk;

final class Util {

    private Util() {
    }

    /** s escaped for a single-quoted JavaScript string literal. */
    static String escapeJavascript(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
