// Stand-in for Cling (org.fourthline.cling, not served by any registry), written from the callers
// of the app and of its DLNA cast module (com.dlna.cast), with only the members they use:
// one resource of a DIDL item: the URL a renderer fetches, with its protocol info, size and
// duration ("H:MM:SS").
package org.fourthline.cling.support.model;

public class Res {
    private final ProtocolInfo protocolInfo;
    private final Long size;
    private final String duration;
    private final String value;

    public Res(ProtocolInfo protocolInfo, Long size, String duration, Long bitrate, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.duration = duration;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getValue() {
        return value;
    }
}
