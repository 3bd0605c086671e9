package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.CityModel;

import java.util.List;

/**
 * @Description: 按拼音首字母排序的城市列表——Adapter. The list must already be sorted by index letter
 * (PinyinComparatorCity); the first city of each letter shows the letter above its name.
 */
public class SortCityAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<CityModel> mList;

	public SortCityAdapter(Context mContext, List<CityModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A header row of the list can pass -1.
		return position < 0 || position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_sort_city, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.selectCityLetter);
			holder.name = (TextView) convertView.findViewById(R.id.selectCityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityModel cityModel = mList.get(position);

		// 该字母的第一个城市显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(cityModel.getNameSort());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(cityModel.getCityName());

		return convertView;
	}

	/**
	 * The index letter of the city at position, as a char ('A'..'Z' or '#').
	 */
	@Override
	public int getSectionForPosition(int position) {
		return mList.get(position).getNameSort().charAt(0);
	}

	/**
	 * The position of the first city whose index letter is section, or -1 if there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = mList.get(i).getNameSort().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView letter;
		TextView name;
	}
}
