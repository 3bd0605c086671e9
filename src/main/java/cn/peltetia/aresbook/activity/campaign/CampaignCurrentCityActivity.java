/*
 * Shows a list of city names sorted by pinyin, with a letter side bar for jumping and a header row
 * holding a location result and an optional "all" entry, and hands the chosen city back to the
 * caller as an activity result. onCreate must build the views first, then the listeners and list
 * data, then start a background HandlerThread on which a Tencent location request is posted. The
 * location callback moves to the UI thread, shows the result in the header, stores the city and
 * stops updates. Picking a list row, the header text or the "all" entry all go through the save
 * button's click branch, which fills result extras and finishes.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignCurrentCityActivity extends BaseActivity implements View.OnClickListener,
        TencentLocationListener {

    /**
     * City sent back as the "city" extra; set by a row tap, by a successful location or to "" by
     * the "all" entry, and "" if none of these happened.
     */
    private String currentCity = "";
	private ImageView campaignCurrentCityBarBack = null;
	private TextView campaignCurrentCityBarSave = null;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortCityAdapter adapter;
    /**
     * 中文转换成英文拼音
     */
    private CharacterParser characterParser;
    /**
     * Sorted list that backs the adapter, so adapter positions are positions in this sorted order.
     */
    private List<CityModel> cityModelList;

    private PinyinComparatorCity pinyinComparator;
    private TextView campaignAddressListAll;
    private TextView campaignAddressListLocation;
    private TextView campaignAddressListLocationText;
    private ListView campaignCityListLv;

    /**
     * Background thread whose looper runs the location request posted through mHandler.
     */
    private HandlerThread mThread;
    private Handler mHandler;

    private TencentLocationManager mLocationManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_current_city);
        System.out.println("---------------------->campaign current city activity : ");

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparatorCity();

        initViews();
        initEvents();
        initDatas();
        // 选择城市列表，定位逻辑
        mThread = new HandlerThread("Thread_demo_" + (int) (Math.random() * 10));
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mLocationManager = TencentLocationManager.getInstance(this);
        startLocation(null);

    }

    /**
     * 为ListView填充数据
     */
    private List<CityModel> dummyFriendList(List<String> data) {
        // Builds one CityModel per name, keeping the name, its full pinyin and an upper-case first
        // letter as the section key; for pinyin "beijing" the key is "B". It expects non-empty
        // pinyin, because substring(0, 1) throws on an empty string.
        List<CityModel> mSortList = new ArrayList<>();
        for ( int i = 0 ; i < data.size(); i++) {
            CityModel sortModel = new CityModel();
            String name = data.get(i);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            sortModel.setCityName(name);
            sortModel.setCityPinyin(pinyin);
            // Any first character outside A-Z, such as a digit, puts the city under the "#"
            // section.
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
        campaignCurrentCityBarSave= (TextView) findViewById(R.id.campaignCurrentCityBarSave);

        // Both campaignCityListLv and sortListView get the same ListView id, so the header added
        // below and the adapter set in initDatas are on one list.
        campaignCityListLv = (ListView) findViewById(R.id.selectCityList);

        sideBar = (SideBar) findViewById(R.id.selectCitySidebar);
        sortListView = (ListView) findViewById(R.id.selectCityList);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // The header is inflated with no parent and only attached by addHeaderView.
        LinearLayout headView = (LinearLayout) LayoutInflater.from(this).
                inflate(R.layout.include_campaign_address_head, null);
        campaignAddressListLocation = (TextView)headView.findViewById(R.id.campaignAddressListLocation);
        campaignAddressListLocationText = (TextView)headView.findViewById(R.id.campaignAddressListLocationText);
        campaignAddressListAll = (TextView)headView.findViewById(R.id.campaignAddressListAll);
        // The "all" entry is made visible only when the starting intent carries "HotCampaign" with
        // that same value; otherwise it keeps the layout's visibility.
        String hotCampaign = getIntent().getStringExtra("HotCampaign");
        if (hotCampaign != null && hotCampaign.equals("HotCampaign")) {
            campaignAddressListAll.setVisibility(View.VISIBLE);
        }
        // The header is added here, before initDatas sets the adapter, and from then on every list
        // position is one higher than its adapter index.
        campaignCityListLv.addHeaderView(headView);
    }

    @Override
    protected void initEvents() {

        campaignAddressListLocationText.setOnClickListener(this);
        campaignCurrentCityBarBack.setOnClickListener(this);
        campaignAddressListLocation.setOnClickListener(this);
        campaignCurrentCityBarSave.setOnClickListener(this);

        campaignCityListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no city starts with the touched letter, so the list is left where it
                // is. The list's header row comes before the adapter's rows.
                if(position != -1){
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });
        // The list position counts the header row, so the adapter index is one less; a tap on
        // position 3 reads adapter item 2.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                CityModel cityModel = (CityModel) adapter.getItem(position-1);

                if (cityModel != null) {
                    currentCity = cityModel.getCityName();

                    // Reuses the save branch of onClick so a row tap returns its result exactly as
                    // the save button would.
                    campaignCurrentCityBarSave.performClick();

                }
            }
        });
            // Registered here because the header views it belongs to already exist after
            // initViews.
            campaignAddressListAll.setOnClickListener(this);


        }

    /**
     * Must run after initViews, since it sets the adapter on sortListView, and after the header
     * has been added.
     */
    private void initDatas() {
        // 第一次加载数据
        cityModelList = dummyFriendList(AbConstants.cityNameList);
        // 根据a-z进行排序源数据
        Collections.sort(cityModelList,pinyinComparator);
        adapter = new SortCityAdapter(this, cityModelList);
        sortListView.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campaignCurrentCityBarBack:
                finish();
                break;
            case R.id.campaignCurrentCityBarSave:
                // The result is built on the same intent that started this activity, so its
                // extras, including the "modify" and "campaign" flags read below, go back with the
                // result.
                Intent intent = getIntent();
                intent.putExtra("city", currentCity);
                // This index is taken from the unsorted AbConstants.cityNameList, not from the
                // sorted adapter list. It is -1 when currentCity is not in that list, for example
                // "".
                intent.putExtra("cityPinyinIndex", AbConstants.cityNameList.indexOf(currentCity));
                // "modify" is checked before "campaign", so when both flags are present the result
                // code is 0x37.
                if ("modify".equals(intent.getStringExtra("modify"))) {
                    setResult(0x37, intent);
                } else if("campaign".equals(intent.getStringExtra("campaign"))){
                    setResult(0x42, intent);
                }else{
                    setResult(0x63, intent);
                }
                finish();
                break;
            case R.id.campaignAddressListAll:
                // Clearing the city makes the result carry "city" as "" and "cityPinyinIndex" as
                // -1.
                currentCity ="";
                campaignCurrentCityBarSave.performClick();

                break;
            case R.id.campaignAddressListLocationText:
                // Sends whatever currentCity holds at that moment: the located city after a
                // successful location, otherwise the last picked value or "".
                campaignCurrentCityBarSave.performClick();

                break;
            default:
                break;
        }
    }

    /**
     * 开始定位
     *
     * @param view
     */

    public void startLocation(View view) {
        // 创建定位请求
        final TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(3000)
                .setRequestLevel(4)
                .setAllowCache(true)
                .setQQ("YOUR_QQ_NUMBER"); // 设置开发者申请定位服务的QQ号
        // 在后台线程中请求定位
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("------------------------ mLocationManager Thread：" + " start");
                mLocationManager.requestLocationUpdates(request,CampaignCurrentCityActivity.this);
                System.out.println("------------------------ mLocationManager Thread：" + " over");

            }
        });


    }

    /**
     * 位置监听回调
     *
     * @param location   位置信息
     * @param error      错误码
     * @param reason     原因描述
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        System.out.println("------------------------ onLocationChanged ：" + "changed");
        // On success the message is the city, and the "" + concatenation turns a null city into
        // the text "null"; on failure it is the failure text plus the reason.
        String msg;
        if (error == TencentLocation.ERROR_OK) {
            //测试线程间通讯
            String threadName = Thread.currentThread().getName();
            msg = ""+location.getCity();
            System.out.println("------------------------ onLocationChanged ：" + " ok");

        } else {
            // 定位失败
            msg = "定位失败: " + reason;
            System.out.println("------------------------ onLocationChanged ：" + " failure");

        }
        final String message = msg;
        // Computed outside the Runnable because the posted code can only read final locals.
        final boolean located = error == TencentLocation.ERROR_OK;
        //在后台线程中执行UI操作invoke a cross-thread call on the UI thread
        campaignAddressListLocationText.post(new Runnable() {
            @Override
            public void run() {
                updateLocationStatus(message);
                if (located) {
                    // Only a successful result is stored, so a failure message is shown but never
                    // returned as the city.
                    currentCity = message;
                }
                // Stopping here means only the first location result is used.
                stopLocation(null);

            }
        });
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * 停止定位
     *
     * @param view
     */

    private void stopLocation(View view) {
        System.out.println("------------------------ stopLocation ：" + "stop");

        mLocationManager.removeUpdates(CampaignCurrentCityActivity.this);
    }

    private void updateLocationStatus(String message) {

        System.out.println("------------------------ updateLocationStatus ：" +message);
        campaignAddressListLocationText.setText(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止定位，释放资源
        stopLocation(null);
        mHandler.removeCallbacksAndMessages(null); //清除消息队列，所有消息将被recycler回收
        mThread.getLooper().quit();//线程安全地终止HandlerThread,可以尽早释放资源
    }
        @Override
        public void finish() {
            super.finish();
            overridePendingTransition(R.anim.activity_normal,R.anim.activity_location_close_down2up);
        }

}
