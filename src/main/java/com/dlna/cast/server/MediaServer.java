package com.dlna.cast.server;

import android.net.Uri;
import android.util.Log;

import com.dlna.cast.bean.ClingDevice;
import com.dlna.cast.manager.DeviceManager;

import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands this device's files to the TV over HTTP, as a UPnP media server does: only the files
 * given to url() are served, whole or by byte range.
 */
public class MediaServer {
    private static final Pattern RANGE = Pattern.compile("(?i)^range:\\s*bytes=(\\d+)-(\\d*)");
    private static final Map<String, File> FILES = new ConcurrentHashMap<>();
    private static ServerSocket server;

    /** The URL under which the current device fetches the file. */
    public static synchronized String url(File file) throws IOException {
        if (server == null) {
            server = new ServerSocket(0);
            Thread accept = new Thread(MediaServer::accept, "MediaServer");
            accept.setDaemon(true);
            accept.start();
        }
        String key = Integer.toHexString(file.getAbsolutePath().hashCode());
        FILES.put(key, file);
        return "http://" + host() + ":" + server.getLocalPort() + "/" + key + "/" + Uri.encode(file.getName());
    }

    /** This device's address on the current device's network. */
    private static String host() {
        ClingDevice device = DeviceManager.getInstance().getCurrentDevice();
        DeviceIdentity identity = device == null ? null : device.getDevice().getIdentity();
        if (identity instanceof RemoteDeviceIdentity && ((RemoteDeviceIdentity) identity).getDiscoveredOnLocalAddress() != null) {
            return ((RemoteDeviceIdentity) identity).getDiscoveredOnLocalAddress().getHostAddress();
        }
        return "127.0.0.1";
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "MediaServer").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            long from = 0;
            long to = -1;
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                Matcher m = RANGE.matcher(header);
                if (m.find()) {
                    from = Long.parseLong(m.group(1));
                    to = m.group(2).isEmpty() ? -1 : Long.parseLong(m.group(2));
                }
            }
            String[] path = request[1].split("/");
            File file = path.length > 1 ? FILES.get(path[1]) : null;
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            long length = file.length();
            if (to < 0 || to >= length) {
                to = length - 1;
            }
            boolean part = from > 0 || to < length - 1;
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            out.write(((part ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + length
                    : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + (mime != null ? mime : "application/octet-stream")
                    + "\r\nContent-Length: " + (to - from + 1) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            if ("HEAD".equals(request[0])) {
                return;
            }
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(from);
                byte[] buffer = new byte[64 * 1024];
                for (long left = to - from + 1; left > 0; ) {
                    int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        } catch (Exception e) {
            Log.w("MediaServer", "request failed", e);
        }
    }
}
