/*
 * Turns a JSON string into an instance of the given class through GsonTools, returning null for
 * null or empty input.
 */
package cn.peltetia.aresbook.utils;

import android.text.TextUtils;

public class JsonParser {
    public static <T> T parse(String data, Class<T> tClass) {
        if (data == null || TextUtils.isEmpty(data)) {
            return null;
        }
        return GsonTools.changeGsonToBean(data, tClass);
    }
}
