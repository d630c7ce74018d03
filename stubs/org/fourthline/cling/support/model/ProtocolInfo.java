// Stand-in for Cling (org.fourthline.cling, not served by any registry), written from the callers
// of the app and of its DLNA cast module (com.dlna.cast), with only the members they use:
// a resource's protocol info, "http-get:*:video/mp4:*".
package org.fourthline.cling.support.model;

public class ProtocolInfo {
    private final String value;

    public ProtocolInfo(String s) {
        value = s;
    }

    /** The third field: the MIME type. */
    public String getContentFormat() {
        String[] parts = value.split(":");
        return parts.length > 2 ? parts[2] : "*";
    }

    @Override
    public String toString() {
        return value;
    }
}
