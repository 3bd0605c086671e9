/*
 * Shows a paged, searchable list of teams fetched from the server, filtered by the typed name and
 * by the city shown in the title. initData posts name, optional city and pageNum. Each successful
 * page is parsed into teamList, appended to allTeamList and shown through one lazily created
 * adapter, and then pageNum advances. A new search or city choice resets pageNum to 1 and clears
 * the lists, while reaching the list end loads the next page as long as pageNum is below pageMax
 * and no request is running. Back navigation restores the application's team id and broadcasts
 * refresh intents, and a close broadcast finishes the activity.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTeamActivity extends BaseActivity implements
		View.OnClickListener {
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_allteam);
		baseApplication = (BaseApplication) getApplication();
		// initViews must run before the listeners below, since they attach to the views it looks
		// up; the lists are created before initData so the response handler can fill them.
		initViews();
		teamList = new ArrayList<Team>();
		allTeamList = new ArrayList<Team>();
		
		allTeamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position is shifted back by one before indexing allTeamList, so position 1 opens
				// index 0; positions outside the list's bounds, such as 0 or the footer row, are
				// ignored.
				int i = position - 1;
				if(i >= 0 && i < allTeamList.size()){
					Intent teamIntroIntent = new Intent(AllTeamActivity.this,TeamIntroActivity.class);
					teamIntroIntent.putExtra("id", String.valueOf(allTeamList.get(i).getId()));
					teamIntroIntent.putExtra("createUserId", allTeamList.get(i).getCreateUserId());
					startActivity(teamIntroIntent);
				}
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() { // 捕获输入框的变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change reveals the search row and updates its label with the current query;
				// the query is only sent when that row is clicked.
				if(llSearchTeams.getVisibility()==View.GONE){
					llSearchTeams.setVisibility(View.VISIBLE);
					tvFindteams.setText("找球队："+etSearch.getText());
				}else{
					tvFindteams.setText("找球队："+etSearch.getText());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Editing the query hides the result text shown by the last search click.
				if(tvResult.getVisibility()==View.VISIBLE){
					tvResult.setVisibility(View.GONE);
				}
				
			}
		});
		
		// 当视图滑动时，控制是否可以上拉刷新下拉加载
		allTeamLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The pull mode is disabled whenever the visible row count does not exceed the
				// total count, and set to PULL_FROM_END otherwise; further pages are requested by
				// the last-item listener below.
				if(visibleItemCount <= totalItemCount){
					allTeamLv.setMode(PullToRefreshBase.Mode.DISABLED);
				}else {
					allTeamLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				
			}
		});
		
		allTeamLv.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

				public void onPreRefreshingAnim() {
					// Sets the footer label shown before the loading animation starts.
					allTeamLv.setFooterLoadingViewHeaderText("加载更多");
				}
			});
		
		allTeamLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
				public void onLastItemVisible() {
					// The loading guard stops repeated last-item callbacks from starting
					// overlapping requests. pageMax ends paging: after pages 1 to 7 have loaded,
					// pageNum is 8, 8 < 8 fails, and no further request is made.
					if(pageNum<pageMax && !loading){
						initData(false);
					}
				}
			});
		
		// Loads the first page without clearing, using the current search text and the title city.
		initData(false);
		
		// Single entry of the menu opened by the title's right button.
		mMenuDatas = new ArrayList<String>();
		mMenuDatas.add("创建球队");

		// Registered here and unregistered in onDestroy; a COM.LOCKER.CLOSE broadcast closes this
		// screen.
		receiver = new IsCloseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("COM.LOCKER.CLOSE");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, if the application holds any teams, its team id is reset to the team at
		// LockerMainFragment.currTeamPosition, and the intro and honor screens are told to
		// refresh; the key still goes on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (baseApplication.getTeams()!=null && baseApplication.getTeams().size()>0) {
				int tId=baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).getId();
				baseApplication.setTeamId(tId);
			}
			sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
			sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.locker_title_back) {// 返回
			// Same steps as the hardware back key, plus a CHANGEHEAD broadcast, followed by an
			// explicit finish.
			if (baseApplication.getTeams()!=null && baseApplication.getTeams().size()>0) {
				int tId=baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).getId();
				baseApplication.setTeamId(tId);
			}
			sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
			sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
			sendBroadcast(new Intent("COM.LOCKER.CHANGEHEAD").putExtra("action", "change"));
            finish();
		}else if(v.getId() == R.id.locker_all_ll){
			// Opens city selection; the chosen city comes back through onActivityResult with
			// request code 0.
			Intent selectIntent = new Intent(AllTeamActivity.this,SelectCityActivity.class);
			startActivityForResult(selectIntent, 0);
		}
		// Clicking the search row starts a fresh search: the loading state is shown, pageNum
		// returns to 1, and initData(true) clears the old results only once a successful response
		// arrives.
		if(v.getId()==R.id.frame_search){
			llSearchTeams.setVisibility(View.GONE);
			flAllteam.setVisibility(View.VISIBLE);
			tvResult.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.VISIBLE);
			llLoadFail.setVisibility(View.GONE);
			pageNum = 1;
			initData(true);
		}else if (v.getId() == R.id.locker_title_rbtn) {// menu
			new LockerPopupWindow(AllTeamActivity.this, R.layout.locker_menu_lv, mMenuDatas, 0, 10, rBtn, true) {

				// Any selected position opens team creation, since mMenuDatas holds just the one
				// entry.
				@Override
				public void doAction(int position) {
					startActivity(new Intent(AllTeamActivity.this, NewTeamActivity.class));// 创建队
				}
			};
        }

	}

	@Override
	protected void initViews() {
		// Looks up every view that the listeners and initData use, and wires the click targets to
		// onClick.
		allTeamLv = (PullToRefreshListView) findViewById(R.id.locker_allteam_lv);
		etSearch = (EditText) findViewById(R.id.locker_allteam_search);
		tvResult = (TextView) findViewById(R.id.locker_allteam_result);
		loadingView = findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
		llAll = (LinearLayout) findViewById(R.id.locker_all_ll);
		llAll.setOnClickListener(this);

		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		rBtn = (ImageButton) findViewById(R.id.locker_title_rbtn);
		lBackBtn.setOnClickListener(this);
		rBtn.setOnClickListener(this);
		
		llSearchTeams = (LinearLayout) findViewById(R.id.frame_search);
		// The search row stays hidden until text is typed into etSearch.
		llSearchTeams.setVisibility(View.GONE);
		tvFindteams = (TextView) findViewById(R.id.tv_findteams);
		flAllteam = (FrameLayout) findViewById(R.id.allteam_fl);
		llSearchTeams.setOnClickListener(this);
		// The title text doubles as the city filter: initData sends it as city unless it reads 所有,
		// and onActivityResult replaces it with the chosen city.
		tvCity = (TextView) findViewById(R.id.tv_locker_title);
	}

	@Override
	protected void initEvents() {
	}
	
	/**
	 * Finishes this screen on COM.LOCKER.CLOSE and asks the main screen to switch its fragment to
	 * position 1.
	 */
	private class IsCloseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			Intent i = new Intent();
	        i.setAction("COM.MAIN.UPDATEFRAGMENT");
	        i.putExtra("position", 1);
	        sendBroadcast(i);
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Requests page pageNum of teams matching the search text and city, then renders the result.
	 * With clean set, a successful response empties teamList and allTeamList before appending,
	 * which is how a new search replaces the old rows. When offline, it only shows the network
	 * error and sends nothing.
	 */
	private void initData(final boolean clean){
		if (!NetUtils.isConnected(this)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
		} else{
			RequestParams params = new RequestParams();
			params.put("name", etSearch.getText().toString());
			if(!tvCity.getText().equals("所有")){
				params.put("city", tvCity.getText().toString());
			}
			params.put("pageNum", pageNum);
			final String url = AbConstants.BASE_API_ROOT +  "/api/abTeam/teamList.do";
			// loading is raised before the post and cleared in onFinish, which runs after success
			// or failure, so the last-item listener cannot start a second request meanwhile.
			loading = true;
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onFinish() {
					loading = false;
				}

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// Removes any 没有更多 footer left by an earlier empty page before new rows are
					// shown.
					if(footerView!=null){
						((ListView)allTeamLv.getRefreshableView()).removeFooterView(footerView);
						footerView = null;
					}
					allTeamLv.onRefreshComplete();
					// The adapter is notified right after clearing, so the old rows disappear even
					// if this response brings no teams.
					if(clean){
						teamList.clear();
						allTeamList.clear();
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					try {
						// Status 0 means a page was returned, and status 1 shows a failure toast;
						// any other status changes nothing beyond the resets above.
						if (response.getString("status").equals("0")) {
							flAllteam.setVisibility(View.VISIBLE);
							JSONArray teams = response.getJSONArray("data");
							// teamList holds only the current page, while allTeamList accumulates
							// every page and backs the adapter.
							if(teamList.size()>0){
								teamList.clear();
							}
							if(teams.length()>0){
								for(int i=0; i<teams.length(); i++){
									Team team = new Team();
									JSONObject jsonObject = teams.getJSONObject(i);
									// Every field is read with getInt or getString, so one missing
									// key throws JSONException; since addAll runs after the loop,
									// none of this page reaches allTeamList.
									team.setId(jsonObject.getInt("id"));
									team.setName(jsonObject.getString("name"));
									team.setLogo(jsonObject.getString("logo"));
									team.setCity(jsonObject.getString("city"));
									team.setLevel(jsonObject.getString("level"));
									team.setIndustry(jsonObject.getString("industry"));
									team.setAge(jsonObject.getString("age"));
									team.setArea(jsonObject.getString("area"));
									team.setCreateUserId(jsonObject.getString("createUserId"));
									teamList.add(team);
								}
								allTeamList.addAll(teamList);
								// The adapter is created once around allTeamList and then reused,
								// so later pages only need notifyDataSetChanged because they
								// mutate that same list.
								if(adapter == null){
									adapter = new CommonAdapter<Team>(AllTeamActivity.this, allTeamList, R.layout.listitem_allteam) {
										
										@Override
										public void convert(ViewHolder helper, Team item) {
											helper.setImageUrl(R.id.locker_badge, item.getLogo());
											helper.setText(R.id.locker_teamname, item.getName());
											helper.setText(R.id.locker_teamaddress, item.getCity());
											// The subtitle joins level, industry, age and area
											// with hyphens.
											helper.setText(R.id.locker_teammark, item.getLevel()+"-"+item.getIndustry()+"-"+item.getAge()+"-"+item.getArea());
										}
									};
									allTeamLv.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
								// pageNum advances only after a non-empty page; a failed request
								// leaves it unchanged, so the next load asks for the same page
								// again.
								pageNum++;
								dismissLoadingView();
							}else{
								// An empty first page means no team matched. An empty later page
								// means the end was reached, so pageNum jumps to pageMax to stop
								// further loads and a 没有更多 footer is added.
								if(pageNum < 2){
									loadingView.setVisibility(View.VISIBLE);
									llLoadFail.setVisibility(View.VISIBLE);
									pbLoding.setVisibility(View.GONE);
									tvLoadFail.setText("没找到球队");
								}else{
									pageNum = pageMax;
									footerView = (LinearLayout) View.inflate(AllTeamActivity.this, R.layout.item_pull_to_refresh_footer, null);
									TextView textview = (TextView) footerView.findViewById(R.id.footer);
									textview.setText("没有更多");
									((ListView)allTeamLv.getRefreshableView()).addFooterView(footerView);
								}
							}
						}else if(response.getString("status").equals("1")){
							dismissLoadingView();
							showShortToast("查找失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// On HTTP failure the lists and pageNum are kept; only the error view is shown
					// and the refresh indicator is released.
					showShortToast("请求失败：" + statusCode);
					llLoadFail.setVisibility(View.VISIBLE);
					pbLoding.setVisibility(View.GONE);
					tvLoadFail.setText("加载失败");
					allTeamLv.onRefreshComplete();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city is applied only when a non-empty city extra comes back; it then restarts the
		// search from page 1 with clearing.
		if(resultCode==0){
			if(tvCity!=null && data != null && !data.getStringExtra("city").equals("")){
				tvCity.setText(data.getStringExtra("city"));
				pageNum = 1;
				initData(true);
			}
		}
	}
	private ImageButton lBackBtn, rBtn;
	private PullToRefreshListView allTeamLv;
	private EditText etSearch;
	private LinearLayout footerView;
	
	private List<Team> teamList;
	private CommonAdapter adapter;
	private List<Team> allTeamList;
	private LinearLayout llSearchTeams;
	private TextView tvFindteams;
	private TextView tvResult;
	private FrameLayout flAllteam;
	private TextView tvCity;
	private LinearLayout llAll;

	private IsCloseReceiver receiver;
	private List<String> mMenuDatas;
	/**
	 * Next page to request, counted from 1.
	 */
	private int pageNum = 1;
	/**
	 * Upper bound on pageNum: the last-item listener stops loading once pageNum reaches it, and an
	 * empty later page jumps pageNum straight to it.
	 */
	private int pageMax = 8;
	private boolean loading = false;
	private BaseApplication baseApplication;
}
