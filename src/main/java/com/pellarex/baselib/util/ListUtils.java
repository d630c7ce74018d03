package com.pellarex.baselib.util;

import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * 随机打乱列表顺序（原地）
     */
    public static <T> void reorder(List<T> list) {
        if (list != null && list.size() > 1) {
            Collections.shuffle(list);
        }
    }
}
