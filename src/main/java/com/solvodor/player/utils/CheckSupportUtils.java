/*
 * Reads /proc/cpuinfo and returns three strings: the processor or model name, the CPU
 * architecture, and "neon" when the feature flags list neon or asimd. Anything not found stays an
 * empty string. Returns null if the file can't be read.
 */
package com.solvodor.player.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CheckSupportUtils {

    public static Object[] getCpuArchitecture() {
        Object[] cpu = {"", "", ""};
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank separators, are skipped. Later matches
                // overwrite earlier ones, so on a multi-core listing the last core's values win.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equals("Processor") || key.equals("model name")) {
                    cpu[0] = value;
                } else if (key.equals("CPU architecture")) {
                    cpu[1] = value;
                } else if ((key.equals("Features") || key.equals("flags"))
                        && (" " + value + " ").matches(".* (neon|asimd) .*")) {
                    cpu[2] = "neon";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cpu;
    }
}
