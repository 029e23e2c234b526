/*
 * Appends a string and then the platform line separator to a StringBuffer, so each call yields one
 * line.
 */
package com.beltevan.phone.android.application.net.logging;

public final class TextAppender {
    
    public static final void appendLine(StringBuffer sb, String str) {
        appendWithSeparator(sb, str);
    }
    
    private static final void appendWithSeparator(StringBuffer sb, String str) {
        sb.append(str);
        String ls = System.getProperty("line.separator");
        // If the line.separator property is unset, only the text is appended.
        sb.append(ls == null ? "" : ls);
    }
}
