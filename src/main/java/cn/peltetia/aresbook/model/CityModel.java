package cn.peltetia.aresbook.model;

/**
 * A city of the city picker, with its pinyin and its index letter ("A"-"Z" or "#").
 */
public class CityModel {
	private String cityName;
	private String cityPinyin;
	private String nameSort;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityPinyin() {
		return cityPinyin;
	}

	public void setCityPinyin(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}
}
