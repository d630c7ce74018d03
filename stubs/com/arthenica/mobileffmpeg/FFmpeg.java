// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg, not served by any registry), which hands
// the work to Debian's ffmpeg: execute runs /usr/bin/ffmpeg -y with the command's arguments as a
// process, feeds Config's statistics callback from ffmpeg's -progress reports, and returns its
// exit code (0 on success).
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    static final String BINARY = "/usr/bin/ffmpeg";

    /**
     * Runs ffmpeg with the arguments in command (without the leading "ffmpeg"), split as a shell
     * splits them: blanks separate, '...' and "..." keep blanks, a backslash escapes the next
     * character. Blocks until ffmpeg ends; the statistics callback is called on this thread.
     */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.add("-y");
        args.add("-nostdin");
        args.add("-nostats");
        args.add("-progress");
        args.add("pipe:1");
        args.addAll(parseArguments(command));
        Process process;
        try {
            process = new ProcessBuilder(args).start();
        } catch (IOException e) {
            Config.commandOutput(String.valueOf(e));
            return 1;
        }
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Thread logReader = new Thread(() -> copy(process.getErrorStream(), log), "ffmpeg-log");
        logReader.start();
        int code;
        try {
            readProgress(process.getInputStream());
            code = process.waitFor();
            logReader.join();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            code = 255;
        }
        String output = new String(log.toByteArray(), StandardCharsets.UTF_8);
        Config.commandOutput(output);
        if (code != 0) {
            Log.w("mobile-ffmpeg", "ffmpeg " + command + " -> " + code + "\n" + output);
        }
        return code;
    }

    /** -progress writes key=value lines, each report ending with progress=continue|end. */
    private static void readProgress(InputStream in) {
        long timeUs = -1;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        timeUs = Long.parseLong(line.substring("out_time_us=".length()).trim());
                    } catch (NumberFormatException e) {
                        timeUs = -1;
                    }
                } else if (line.startsWith("progress=") && timeUs >= 0) {
                    Config.statistics(new Statistics((int) (timeUs / 1000)));
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (quote == '\'') {
                if (c == '\'') {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (quote == '"') {
                if (c == '"') {
                    quote = 0;
                } else if (c == '\\' && i + 1 < command.length() && "\"\\$`".indexOf(command.charAt(i + 1)) >= 0) {
                    current.append(command.charAt(++i));
                } else {
                    current.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    args.add(current.toString());
                    current.setLength(0);
                    inWord = false;
                }
            } else {
                inWord = true;
                if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == '\\' && i + 1 < command.length()) {
                    current.append(command.charAt(++i));
                } else {
                    current.append(c);
                }
            }
        }
        if (inWord) {
            args.add(current.toString());
        }
        return args;
    }
}
