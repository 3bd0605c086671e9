package cn.peltetia.aresbook.utils;

import com.google.gson.Gson;

/** JSON text to bean, by Gson. */
public class GsonTools {

	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(gsonString, cls);
	}
}
