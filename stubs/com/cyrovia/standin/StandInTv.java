// Stand-in for the TV, a host that is not rebuilt: a UPnP media renderer on this machine's
// loopback address. It answers an SSDP search (M-SEARCH) sent to its UDP port with the address of
// its device description, serves that description, and does what its AVTransport and
// RenderingControl services are told, recording it: the URI and metadata it was told to play,
// each action in order, its state and volume. On Play it fetches the media, as a TV would, and
// keeps the MD5 of the bytes it got. start() sets the "dlna.ssdp" setting that
// com.dlna.cast.manager.DlnaManager sends its search to.
package com.cyrovia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInTv {
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public final String name;
    public final String udn = "uuid:" + UUID.randomUUID();
    /** Each action told, in order: "SetAVTransportURI <uri>", "Play", "Seek 0:00:30", "SetVolume 30"... */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public volatile String uri;
    public volatile String metadata;
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile int volume = 20;
    /** The MD5 (hex) of the media fetched on the last Play, once fetched. */
    public volatile String playedMd5;

    private final HttpServer http;
    private final DatagramSocket ssdp;

    private StandInTv(String name) throws IOException {
        this.name = name;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    public static StandInTv start(String name) throws IOException {
        StandInTv tv = new StandInTv(name);
        tv.http.start();
        Thread answer = new Thread(tv::answerSearches, "StandInTv");
        answer.setDaemon(true);
        answer.start();
        System.setProperty("dlna.ssdp", "127.0.0.1:" + tv.ssdp.getLocalPort());
        return tv;
    }

    public void stop() {
        System.clearProperty("dlna.ssdp");
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket ask = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(ask);
                String text = new String(ask.getData(), 0, ask.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("M-SEARCH") && (text.contains("ssdp:all") || text.contains(RENDERER))) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                            + http.getAddress().getPort() + "/description.xml\r\nST: " + RENDERER + "\r\nUSN: " + udn
                            + "::" + RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(reply, reply.length, ask.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        int code = 200;
        if (path.equals("/description.xml")) {
            answer = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + name
                    + "</friendlyName><UDN>" + udn + "</UDN><serviceList>" + service("AVTransport") + service("RenderingControl")
                    + "</serviceList></device></root>";
        } else {
            String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
            String[] typeAndAction = soapAction == null ? new String[]{"", ""} : soapAction.replace("\"", "").split("#");
            String out = null;
            try (InputStream in = ex.getRequestBody()) {
                out = act(typeAndAction[1], arguments(in, typeAndAction[1]));
            } catch (Exception e) {
                out = null;
            }
            if (out == null) {
                code = 500;
                answer = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault>");
            } else {
                answer = envelope("<u:" + typeAndAction[1] + "Response xmlns:u=\"" + typeAndAction[0] + "\">" + out
                        + "</u:" + typeAndAction[1] + "Response>");
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Does an action; returns its output arguments, or null for an action it can't do now. */
    private String act(String action, Map<String, String> args) {
        switch (action) {
            case "SetAVTransportURI":
                uri = args.get("CurrentURI");
                metadata = args.get("CurrentURIMetaData");
                state = "STOPPED";
                actions.add(action + " " + uri);
                return "";
            case "Play":
                if (uri == null) {
                    return null;
                }
                state = "PLAYING";
                fetch(uri);
                break;
            case "Pause":
                state = "PAUSED_PLAYBACK";
                break;
            case "Stop":
                state = "STOPPED";
                break;
            case "Seek":
                actions.add(action + " " + args.get("Target"));
                return "";
            case "SetVolume":
                volume = Integer.parseInt(args.get("DesiredVolume"));
                actions.add(action + " " + volume);
                return "";
            case "GetVolume":
                actions.add(action);
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            default:
                return null;
        }
        actions.add(action);
        return "";
    }

    private void fetch(String media) {
        Thread fetch = new Thread(() -> {
            try (InputStream in = new URL(media).openStream()) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    md5.update(buffer, 0, n);
                }
                playedMd5 = String.format("%032x", new BigInteger(1, md5.digest()));
            } catch (Exception e) {
                playedMd5 = null;
            }
        }, "StandInTv");
        fetch.setDaemon(true);
        fetch.start();
    }

    /** The action element's children, by name. */
    private static Map<String, String> arguments(InputStream body, String action) throws Exception {
        Map<String, String> args = new LinkedHashMap<>();
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body).getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getTagName().endsWith(":" + action) || e.getTagName().equals(action)) {
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        args.put(c.getNodeName(), c.getTextContent());
                    }
                }
            }
        }
        return args;
    }

    private static String service(String kind) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + kind + ":1</serviceType><serviceId>urn:upnp-org:serviceId:"
                + kind + "</serviceId><controlURL>/" + kind + "/control</controlURL><eventSubURL>/" + kind
                + "/event</eventSubURL><SCPDURL>/" + kind + ".xml</SCPDURL></service>";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }
}
