/*
 * Keeps one string in a file named avs_symbol and reads or replaces it on request. init must run
 * before the other two methods, because both use the file it sets and it stays null until then.
 * Read and write failures are printed and swallowed rather than thrown.
 */
package com.taltavik.rvs.viewer.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SymbolPersistTool {
    private static File symbolFile;

    public static void init(Context context, String persistentPath) {
        // A null path falls back to the app's internal files directory.
        String dir = persistentPath == null ? context.getFilesDir().getAbsolutePath() : persistentPath;
        symbolFile = new File(dir, "avs_symbol");
    }

    public static String getAvsSymbol() {
        try {
            // A missing or unreadable file reads as an empty string, so callers cannot tell it
            // apart from a saved empty value.
            return symbolFile.exists() ? new String(Files.readAllBytes(symbolFile.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveAvsSymbol(String symbol) {
        try {
            // Creates the directory first in case a custom path does not exist yet; the write then
            // replaces the file's whole content.
            symbolFile.getParentFile().mkdirs();
            Files.write(symbolFile.toPath(), symbol.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
