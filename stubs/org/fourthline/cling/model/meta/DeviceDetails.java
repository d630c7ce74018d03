// Stand-in for Cling (org.fourthline.cling, not served by any registry), written from the callers
// of the app and of its DLNA cast module (com.dlna.cast), with only the members they use:
// what a device says about itself.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
