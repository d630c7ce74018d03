package com.dlna.cast.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.dlna.cast.bean.CastInfo;
import com.dlna.cast.bean.ClingDevice;
import com.dlna.cast.event.DeviceChangedEvent;
import com.dlna.cast.event.RefreshEvent;
import com.pellarex.baselib.util.ToastUtils;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;
import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The UPnP control point: finds media renderers with an SSDP search (M-SEARCH to the multicast
 * group, or to the address in the "dlna.ssdp" setting, host:port), reads each one's description,
 * and tells the current device (DeviceManager) what to play over its AVTransport and
 * RenderingControl services (SOAP). Network work runs off the main thread; the device list
 * changes on the main thread, followed by a DeviceChangedEvent.
 */
public class DlnaManager {
    private static final String TAG = "DlnaManager";
    private static final String SSDP = "239.255.255.250:1900";
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final Pattern VOLUME = Pattern.compile("<CurrentVolume>(\\d+)</CurrentVolume>");
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    };
    private static final DlnaManager INSTANCE = new DlnaManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Commands reach the TV one at a time, in the order given. */
    private final ExecutorService control = Executors.newSingleThreadExecutor(DAEMON);
    private final ExecutorService searcher = Executors.newCachedThreadPool(DAEMON);
    private Item item;
    private CastInfo castInfo;
    /** The device the item was last sent to. */
    private volatile ClingDevice castTo;
    /** Searches started (on the main thread); only the latest one drops devices. */
    private int searches;

    public static DlnaManager getInstance() {
        return INSTANCE;
    }

    /** Starts casting: a first search, and once the screen that called this is up, its device list searches again. */
    public void start() {
        search();
        main.post(() -> EventBus.getDefault().post(new RefreshEvent()));
    }

    /**
     * Sends one M-SEARCH for media renderers. Each answer's device is added to the list (or
     * replaces the one with its identity); when no answer came for 3 s, the devices that did not
     * answer the latest search leave the list.
     */
    public void search() {
        int search = ++searches;
        searcher.execute(() -> {
            List<DeviceIdentity> answered = new ArrayList<>();
            String[] to = System.getProperty("dlna.ssdp", SSDP).split(":");
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] ask = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                        + RENDERER + "\r\n\r\n").getBytes("UTF-8");
                socket.send(new DatagramPacket(ask, ask.length, InetAddress.getByName(to[0]), Integer.parseInt(to[1])));
                socket.setSoTimeout(3000);
                byte[] buffer = new byte[4096];
                while (true) {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.receive(answer);
                    Matcher m = LOCATION.matcher(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
                    ClingDevice device = m.find() ? describe(new URL(m.group(1))) : null;
                    if (device != null) {
                        answered.add(device.getDevice().getIdentity());
                        main.post(() -> {
                            DeviceManager.getInstance().put(device);
                            EventBus.getDefault().post(new DeviceChangedEvent());
                        });
                    }
                }
            } catch (IOException e) {
                // the search window closed (or the network is down)
                main.post(() -> {
                    if (search == searches && DeviceManager.getInstance().keepOnly(answered)) {
                        EventBus.getDefault().post(new DeviceChangedEvent());
                    }
                });
            }
        });
    }

    /** Reads a device description; null unless the device has an AVTransport service. */
    private static ClingDevice describe(URL location) {
        try {
            HttpURLConnection c = (HttpURLConnection) location.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            Element root;
            try (InputStream in = c.getInputStream()) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            URL avTransport = null;
            URL renderingControl = null;
            NodeList services = root.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                String type = text(service, "serviceType");
                URL url = new URL(location, text(service, "controlURL"));
                if (type.startsWith(AV_TRANSPORT.substring(0, AV_TRANSPORT.length() - 1))) {
                    avTransport = url;
                } else if (type.startsWith(RENDERING_CONTROL.substring(0, RENDERING_CONTROL.length() - 1))) {
                    renderingControl = url;
                }
            }
            if (avTransport == null) {
                return null;
            }
            InetAddress local;
            try (DatagramSocket route = new DatagramSocket()) {
                route.connect(InetAddress.getByName(location.getHost()), Math.max(location.getPort(), 1));
                local = route.getLocalAddress();
            }
            RemoteDeviceIdentity identity = new RemoteDeviceIdentity(UDN.valueOf(text(root, "UDN")), location, local);
            return new ClingDevice(new Device(identity, new DeviceDetails(text(root, "friendlyName"))),
                    avTransport, renderingControl);
        } catch (Exception e) {
            Log.w(TAG, "no renderer at " + location, e);
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    /** Tells the current device to play the item's first resource, then to start. */
    public void cast(Item item) {
        this.item = item;
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + esc(item.getId()) + "\" parentID=\"" + esc(item.getParentID()) + "\" restricted=\"1\">"
                + "<dc:title>" + esc(item.getTitle()) + "</dc:title><dc:creator>" + esc(item.getCreator()) + "</dc:creator>"
                + "<upnp:class>" + item.getClazz().getValue() + "</upnp:class>";
        for (Res res : item.getResources()) {
            metadata += "<res protocolInfo=\"" + esc(res.getProtocolInfo().toString()) + "\""
                    + (res.getSize() != null ? " size=\"" + res.getSize() + "\"" : "")
                    + (res.getDuration() != null ? " duration=\"" + res.getDuration() + "\"" : "")
                    + ">" + esc(res.getValue()) + "</res>";
        }
        String didl = metadata + "</item></DIDL-Lite>";
        String uri = item.getFirstResource().getValue();
        run(device -> {
            call(device.avTransport, AV_TRANSPORT, "SetAVTransportURI",
                    "<CurrentURI>" + esc(uri) + "</CurrentURI><CurrentURIMetaData>" + esc(didl) + "</CurrentURIMetaData>");
            call(device.avTransport, AV_TRANSPORT, "Play", "<Speed>1</Speed>");
            castTo = device;
        });
    }

    /** Casts a link as a video item (its MIME type guessed from the link's file name). */
    public void cast(CastInfo info) {
        castInfo = info;
        String mime = URLConnection.guessContentTypeFromName(Uri.parse(info.url).getPath());
        cast(new VideoItem(info.id, "0", info.title, info.creator,
                new Res(new ProtocolInfo("http-get:*:" + (mime != null ? mime : "video/*") + ":*"),
                        info.size > 0 ? info.size : null, TextUtils.isEmpty(info.duration) ? null : info.duration,
                        null, info.url)));
    }

    /** What was cast last (null before the first cast). */
    public Item getItem() {
        return item;
    }

    /** The link cast last (null before the first link). */
    public CastInfo getCastInfo() {
        return castInfo;
    }

    /** Plays; a device that was not sent the item yet (chosen after the cast) is sent it first. */
    public void play() {
        ClingDevice device = DeviceManager.getInstance().getCurrentDevice();
        if (item != null && device != null && (castTo == null
                || !castTo.getDevice().getIdentity().equals(device.getDevice().getIdentity()))) {
            cast(item);
            return;
        }
        run(current -> call(current.avTransport, AV_TRANSPORT, "Play", "<Speed>1</Speed>"));
    }

    public void pause() {
        run(device -> call(device.avTransport, AV_TRANSPORT, "Pause", ""));
    }

    public void stop() {
        run(device -> call(device.avTransport, AV_TRANSPORT, "Stop", ""));
    }

    /** Seeks to a position, in seconds from the start. */
    public void seek(int seconds) {
        run(device -> call(device.avTransport, AV_TRANSPORT, "Seek",
                "<Unit>REL_TIME</Unit><Target>" + time(seconds) + "</Target>"));
    }

    /** Sets the TV's volume, 0 to 100. */
    public void setVolume(int volume) {
        run(device -> call(device.renderingControl, RENDERING_CONTROL, "SetVolume",
                "<Channel>Master</Channel><DesiredVolume>" + volume + "</DesiredVolume>"));
    }

    /** Asks the TV its volume; the answer reaches the callback on the main thread. */
    public void getVolume(Consumer<Integer> callback) {
        run(device -> {
            Matcher m = VOLUME.matcher(call(device.renderingControl, RENDERING_CONTROL, "GetVolume", "<Channel>Master</Channel>"));
            if (m.find()) {
                int volume = Integer.parseInt(m.group(1));
                main.post(() -> callback.accept(volume));
            }
        });
    }

    /** "H:MM:SS" as seconds (0 when empty or unreadable). */
    public static int seconds(String time) {
        int seconds = 0;
        try {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + (int) Float.parseFloat(part);
            }
            return seconds;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static String time(int seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private interface Command {
        void send(ClingDevice device) throws IOException;
    }

    /** Runs commands for the current device in order; a TV that does not answer is told of by a toast. */
    private void run(Command command) {
        ClingDevice device = DeviceManager.getInstance().getCurrentDevice();
        if (device == null) {
            ToastUtils.show("请先选择投屏设备");
            return;
        }
        control.execute(() -> {
            try {
                command.send(device);
            } catch (IOException e) {
                Log.w(TAG, "the TV did not do it", e);
                ToastUtils.show("投屏失败，电视没有响应");
            }
        });
    }

    /** One SOAP action; returns the answer's body. */
    private static String call(URL url, String service, String action, String arguments) throws IOException {
        if (url == null) {
            throw new IOException("no " + service);
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        c.setRequestProperty("SOAPACTION", "\"" + service + "#" + action + "\"");
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
                + service + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(action + ": HTTP " + c.getResponseCode());
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toString("UTF-8");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
