/*
 * Gson fills these fields by name; with no setters, data stays null when the reply has no data
 * object.
 */
package cn.peltetia.aresbook.model;

/**
 * Reply of chat/userInfo.do and chat/groupInfo.do, filled by Gson: {"data":{"id":..,"name":..,"portraitUri":..}}.
 */
public class ABUserUserInfo {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private long id;
		private String name;
		private String portraitUri;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}
}
