// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, not served by any registry), which hands
// the work to Debian's ffmpeg: the statistics callback set with Config.enableStatisticsCallback.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
