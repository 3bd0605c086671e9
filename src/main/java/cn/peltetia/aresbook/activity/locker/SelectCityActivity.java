/*
 * Lets the user pick a city from an alphabetical list with a letter side bar, then returns it as
 * the "city" result extra. onCreate runs initViews, initEvents and initDatas in that order.
 * initDatas builds CityModel entries from AbConstants.cityNameList, sorts them by pinyin and sets
 * the adapter that the side bar and click handlers read. A tap on a city stores its name and
 * triggers the save button, which returns it. Back returns an empty city.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.campaign.SortCityAdapter;
import cn.peltetia.aresbook.model.CityModel;
import cn.peltetia.aresbook.utils.CharacterParser;
import cn.peltetia.aresbook.utils.PinyinComparatorCity;
import cn.peltetia.aresbook.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description 选择城市界面
 */

public class SelectCityActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Starts empty and is returned unchanged if no city was tapped.
	 */
	private String currentCity = "";
	private ImageView campaignCurrentCityBarBack = null;
	private TextView campaignCurrentCityBarSave = null;
	private ListView campaignCityListLv;// 城市列表
	private List<String> cityList = new ArrayList<String>();
	private ArrayAdapter<String> addressAdapter;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortCityAdapter adapter;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<CityModel> cityModelList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparatorCity pinyinComparator;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorCity();
		initViews();
		initEvents();
		initDatas();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CityModel> dummyFriendList(List<String> data) {
		// Each name gets its pinyin and a section key taken from the pinyin's first character,
		// upper-cased.
		List<CityModel> mSortList = new ArrayList<CityModel>();
		for (int i = 0; i < data.size(); i++) {
			CityModel sortModel = new CityModel();
			String name = data.get(i);
			String pinyin = characterParser.getSelling(name);
			// For example, pinyin "shanghai" gives "S".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			sortModel.setCityName(name);
			sortModel.setCityPinyin(pinyin);
			// Any first character that is not A–Z falls into the "#" section.
			if (sortString.matches("[A-Z]")) {
				sortModel.setNameSort(sortString.toUpperCase());
			} else {
				sortModel.setNameSort("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@Override
	protected void initViews() {
		campaignCurrentCityBarBack = (ImageView) findViewById(R.id.campaignCurrentCityBarBack);
		campaignCurrentCityBarSave = (TextView) findViewById(R.id.campaignCurrentCityBarSave);
		campaignCityListLv = (ListView) findViewById(R.id.selectCityList);
		sideBar = (SideBar) findViewById(R.id.selectCitySidebar);
		// Both this field and campaignCityListLv refer to the same list view id.
		sortListView = (ListView) findViewById(R.id.selectCityList);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
	}

	@Override
	protected void initEvents() {
		campaignCurrentCityBarBack.setOnClickListener(this);
		campaignCurrentCityBarSave.setOnClickListener(this);
		// Because both fields refer to the same view, this empty listener is replaced by the one
		// set on sortListView below.
		campaignCityListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		// ListView的点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CityModel cityModel = (CityModel) adapter.getItem(position);
				if (cityModel != null) {
					currentCity = cityModel.getCityName();
					// The click reuses the save branch of onClick, so returning the result happens
					// in one place.
					campaignCurrentCityBarSave.performClick();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignCurrentCityBarBack:
			intent = new Intent();
			intent.putExtra("city", "");
			// Both branches use result code 0, which is Activity.RESULT_CANCELED, so callers can
			// only tell them apart by whether "city" is empty.
			SelectCityActivity.this.setResult(0, intent);
			finish();
			break;
		case R.id.campaignCurrentCityBarSave:
			intent = new Intent();
			intent.putExtra("city", currentCity);
			SelectCityActivity.this.setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// This runs after initViews and initEvents; the listeners only read the adapter when they
		// fire, so it exists by then.
		cityModelList = this.dummyFriendList(AbConstants.cityNameList);
		// 根据a-z进行排序源数据
		Collections.sort(cityModelList, pinyinComparator);
		adapter = new SortCityAdapter(this, cityModelList);
		sortListView.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key returns an empty city; super then finishes the activity.
			Intent intent = new Intent();
			intent.putExtra("city", "");
		    SelectCityActivity.this.setResult(0, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
