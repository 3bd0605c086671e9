/*
 * Compares cities by their getNameSort key, then by getCityPinyin, as plain case-sensitive String
 * comparisons.
 */
package cn.peltetia.aresbook.utils;

import cn.peltetia.aresbook.model.CityModel;

import java.util.Comparator;

/** 根据拼音来排列城市: by index letter, "#" last, then by pinyin. */
public class PinyinComparatorCity implements Comparator<CityModel> {

	@Override
	public int compare(CityModel o1, CityModel o2) {
		if (o1.getNameSort().equals(o2.getNameSort())) {
			return o1.getCityPinyin().compareTo(o2.getCityPinyin());
		} else if (o1.getNameSort().equals("#")) {
			// Only o1 is "#": ("#", "A") gives 1, although "#" comes before "A" by character code.
			return 1;
		} else if (o2.getNameSort().equals("#")) {
			return -1;
		} else {
			return o1.getNameSort().compareTo(o2.getNameSort());
		}
	}
}
