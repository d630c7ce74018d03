package common.app.main.module.vip;

/**
 * A card key's fields, separated by "-": "type-batch-endTime-code" (4 fields), the agents'
 * "type-batch-endTime" (3 fields, type 1000..9000, batch 100..199), or the old "months-code".
 */
public class KeyParser {

    public static String[] split(String key) {
        return key.split("-");
    }
}
