package common.app.main.util;

/**
 * An agent's code as it stands in the key records ("proxy_channel:ak004;..."): two letters and
 * three digits, any case. A code that is not of that shape comes back unchanged.
 */
public class ProxyCodeFormatter {

    public String format(String code) {
        String c = code.trim().toLowerCase();
        if (!c.matches("[a-z]{2}\\d{3}")) {
            return code;
        }
        return "proxy_channel:" + c + ";";
    }
}
