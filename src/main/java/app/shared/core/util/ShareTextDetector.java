package app.shared.core.util;

/**
 * Share texts of the short-video apps wrap the link in words ("复制打开抖音，看看… https://v.douyin.com/x/").
 */
public class ShareTextDetector {

    public static boolean isShareText(String text) {
        return text != null && !text.trim().startsWith("http") && text.contains("http");
    }
}
