// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, not served by any registry), which hands
// the work to Debian's ffmpeg: one progress report of the running command.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** How far the output has got, in milliseconds of media time. */
    public int getTime() {
        return time;
    }
}
