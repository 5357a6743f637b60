/*
 * Static probes that describe the device to the native side. CPU limits come from cpu0's cpufreq
 * sysfs files. Core count and heap figures come from Runtime. Total RAM comes from
 * ActivityManager. The file readers give 0 when a value can't be read.
 */
package com.ralverio.invizimalsboth;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device profile for the native side; 0 where the device doesn't tell.
 */
public class NovaSystemUtils
{
    private static final String CPU_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static int getCPUFrequencyMin()
    {
        // Only cpu0 is read, and the result is taken as that core's value for the whole device.
        return readNumber(CPU_FREQ_PATH + "cpuinfo_min_freq");
    }

    public static int getCPUFrequencyMax()
    {
        return readNumber(CPU_FREQ_PATH + "cpuinfo_max_freq");
    }

    public static int getNumberOfCores()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getFreeMemory()
    {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getMaxMemory()
    {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getMemoryTaken()
    {
        // Heap currently in use, which is the heap allocated so far minus the free part of it.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long getTotalMem()
    {
        // Relies on NovaActivity.context being set already. Otherwise the getSystemService call
        // fails.
        ActivityManager activity_manager = (ActivityManager)NovaActivity.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();
        activity_manager.getMemoryInfo(memory_info);
        return memory_info.totalMem;
    }

    /**
     * Any failure gives 0: a missing file, an empty file (readLine returns null, and trim throws),
     * or text that is not an int. The reader is closed by try-with-resources in every case.
     */
    private static int readNumber(String path)
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            return Integer.parseInt(reader.readLine().trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
