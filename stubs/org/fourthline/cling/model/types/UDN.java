// Stand-in for Cling (org.fourthline.cling, not served by any registry), written from the callers
// of the app and of its DLNA cast module (com.dlna.cast), with only the members they use:
// a device'"'"'s unique device name, "uuid:..." in a description.
package org.fourthline.cling.model.types;

public class UDN {
    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    public static UDN valueOf(String udnString) {
        return new UDN(udnString.startsWith("uuid:") ? udnString.substring(5) : udnString);
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }
}
