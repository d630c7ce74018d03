// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, not served by any registry), which hands
// the work to Debian's ffmpeg: the global settings and state FFmpeg.execute reports into.
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics lastReceivedStatistics;
    private static volatile String lastCommandOutput = "";

    /** Forgets the statistics received so far. */
    public static void resetStatistics() {
        lastReceivedStatistics = null;
    }

    /** Called with each progress report of every command run from now on; null stops it. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** What ffmpeg wrote to its log (stderr) for the last command. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void statistics(Statistics statistics) {
        lastReceivedStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }

    static void commandOutput(String output) {
        lastCommandOutput = output;
    }
}
