/*
 * Shows the teams the logged-in user created and opens a team's detail screen when one is tapped.
 * onCreate wires the views, then initDatas checks connectivity and posts the session code. The
 * response handler fills teamList for display and the parallel teamIds array, whose positions
 * match the list rows, and the click listener reads the id at the tapped position. Network,
 * empty-result and parse failures replace the spinner with a message panel.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton lBackBtn;
	private ImageButton rMenuBtn;
	private TextView tvTitle;

	private ListView lv_myteam;

	/**
	 * Rows shown in the list, built from each team's name, logo and city; ids are kept apart in
	 * teamIds.
	 */
	private List<Team> teamList;

	/**
	 * Team ids in the same order as teamList, so teamIds[position] is the id of the tapped row;
	 * null until a successful load.
	 */
	private String[] teamIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_myteam);
		initViews();
		initDatas();	
		// Clicks reach this listener only after an adapter is set, which happens only once teamIds
		// is fully filled.
		lv_myteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                       int position, long id) {
                 Intent intent=new Intent(MyTeamActivity.this,TeamIntroActivity.class);
                 intent.putExtra("id", teamIds[position]);
                 startActivity(intent);            
			}
		}); 
	}

	@Override
	protected void initViews() {
		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		lBackBtn.setOnClickListener(this);
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		tvTitle=(TextView) findViewById(R.id.locker_title_name);
		tvTitle.setText("我的球队");
		rMenuBtn.setVisibility(View.GONE);
		// These loading and failure views are inherited fields; initDatas toggles them to report
		// the load state.
		loadingView = findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
		lv_myteam = (ListView) findViewById(R.id.locker_lv_myteam );
	}

	@Override
	protected void initEvents() {
		
	}

	private void initDatas() {
		
		// Offline, no request is made and the panel asks the user to check the connection.
		if(!NetUtils.isConnected(this)){
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
		}else{
			// With no logged-in user nothing is requested and the loading state is left unchanged.
			if(UserController.getInstance(this).getUserInfo()!=null){			
				final RequestParams params= new RequestParams();
				params.put("sessionCode", UserController.getInstance(this).getUserInfo().getSessionCode());
				String url = AbConstants.BASE_API_ROOT+"/api/abTeam/iCreatedTeam.do";
				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int code, Header[] headers,JSONObject response) {					
						try {
							// Status "0" builds the rows, status "1" hides the loader and toasts,
							// and any other status changes nothing on screen.
							if (response.getString("status").equals("0")) {
							    JSONArray teams=response.getJSONArray("data");
							    // Both collections are rebuilt at the data array's length, so
							    // index i pairs team i with id i.
							    teamIds=new String[teams.length()];
							    teamList = new ArrayList<Team>();
							    // An empty array is shown as a failure whose panel says no team
							    // was found.
							    if(teams.length()>0){
							    	for(int i=0;i<teams.length();i++){							    							    								
										Team team=new Team();
										team.setName(teams.getJSONObject(i).getString("name"));
										team.setLogo(teams.getJSONObject(i).getString("logo"));
										team.setCity(teams.getJSONObject(i).getString("city"));
										teamIds[i]=teams.getJSONObject(i).getString("id");
										teamList.add(team);
							    	}							    							      
							    	// Each row of listitem_allteam gets the team's logo URL, name
							    	// and city.
							    	lv_myteam.setAdapter(new CommonAdapter<Team>(MyTeamActivity.this, teamList, R.layout.listitem_allteam) {
										@Override
										public void convert(ViewHolder helper, Team item) {												
											helper.setImageUrl(R.id.locker_badge, item.getLogo());
											helper.setText(R.id.locker_teamname, item.getName());
											helper.setText(R.id.locker_teamaddress, item.getCity());
										}
									});
							    	dismissLoadingView();
							    }else{
							    	// 加载失败
									llLoadFail.setVisibility(View.VISIBLE);
									pbLoding.setVisibility(View.GONE);
									tvLoadFail.setText("没找到球队");
							    }																												
							} else if (response.getString("status").equals("1")) {
								dismissLoadingView();
								showShortToast("查找失败");							
							}
						} catch (JSONException e) {
							// A missing key makes getString throw. The rows built so far are
							// discarded and the failure panel is shown.
							e.printStackTrace();
							// 加载失败
							llLoadFail.setVisibility(View.VISIBLE);
							pbLoding.setVisibility(View.GONE);
							tvLoadFail.setText("加载失败");
						} 
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						// The toast includes the HTTP status code, and the failure panel replaces
						// the spinner.
						showShortToast("请求失败：" + statusCode);
						// 加载失败
						llLoadFail.setVisibility(View.VISIBLE);
						pbLoding.setVisibility(View.GONE);
						tvLoadFail.setText("加载失败");						
					}
				});				
			}	
		} 
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.locker_title_back) {
			finish();
		}
	}
}
