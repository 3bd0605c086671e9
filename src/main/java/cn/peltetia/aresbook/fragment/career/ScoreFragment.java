/*
 * Loads and shows the per-player scores of one scheduled match, and on tap opens either the
 * current user's own score screen or another player's score screen. On the first onCreateView it
 * copies the session code, schedule id and open/manager flags from static fields of
 * FightRecordActivity, builds the adapter over teamGroupList and starts a load. onResume starts
 * another load each time the fragment resumes. loadScoreList posts to listBallScore.do, refills
 * teamGroupList from the JSON reply and notifies the adapter. Errors go through showErrorTip,
 * which shows a clickable retry panel when the list is empty and a toast otherwise.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.activity.career.MyScoreActivity;
import cn.peltetia.aresbook.activity.career.PlayerDetailScoreActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事评分显示
 *
 */
public class ScoreFragment extends SuperFragment implements View.OnClickListener {
	private View mainView;
	private ListView lvScore;
	private String sessionCode = ""; // 赛事sessionKey
	private long abBallTeamScheduleId = -1; // 比赛allId	
	private boolean isOpen=false;
	private boolean isManager=false;//是否是管理员
	/**
	 * Refreshed from UserController at the start of every loadScoreList. The click handler
	 * compares it with each row's abUserId to choose which screen to open.
	 */
	private long myId = -1;//我的ID	
	private CommonAdapter scoreAdapter;
	/**
	 * Each map holds number, name, position, goalIn, assists, score, abBallScoreId (Long) and
	 * abUserId (Long), all put in onSuccess. The adapter and the click handler read these exact
	 * keys.
	 */
	private List<HashMap<String, Object>> teamGroupList = new ArrayList<HashMap<String, Object>>();

	public ScoreFragment() {
	}

	public ScoreFragment(Context context) {
		mContext = context;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadScoreList(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("--------------------> career score fragment ： ");
		// The view is inflated once and reused on later onCreateView calls. The host fields,
		// adapter, listeners and initial load are therefore set up only the first time.
		if(mainView == null){
			mainView = inflater.inflate(R.layout.fragment_career_score, container,false);
			lvScore = (ListView) mainView.findViewById(R.id.career_score_lv);
		
			//从宿主activity中获取数据
			sessionCode = FightRecordActivity.sessionCode;
			abBallTeamScheduleId = FightRecordActivity.scheduledId;
			isOpen = FightRecordActivity.isOpen;
			isManager = FightRecordActivity.isManager;

			//loading
			loadingView = mainView.findViewById(R.id.loading_view);
			// These views are not declared in this class and come from SuperFragment. showErrorTip
			// and onClick use them, so they must be bound before any response arrives.
			llLoadFail = (LinearLayout)mainView.findViewById(R.id.ll_load_fail);
			tvLoadFail = (TextView)mainView.findViewById(R.id.tv_load_fail);
			pbLoding = (ProgressBar)mainView.findViewById(R.id.pb_loading);

			scoreAdapter = new CommonAdapter<HashMap<String, Object>>(mContext, teamGroupList, R.layout.listitem_battle)
	 			{
	 				@Override
	 				public void convert(ViewHolder help, HashMap<String, Object> item)
	 				{
	 					// Calling toString() on a missing key would throw NullPointerException.
	 					// onSuccess always puts all six display keys.
	 					help.setText(R.id.number, item.get("number").toString());
	 					help.setText(R.id.name, item.get("name").toString());
	 					help.setText(R.id.position, item.get("position").toString());
	 					help.setText(R.id.goalIn, item.get("goalIn").toString());
	 					help.setText(R.id.assists, item.get("assists").toString());
	 					help.setText(R.id.score, item.get("score").toString());
	 					// 使用item对象的 数据完成对ITEM 每个控件的属性赋值	
	 				}
	 			};
	 			
	 		lvScore.setAdapter(scoreAdapter);
			
		lvScore.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// view 你在效果里面选中的item
			// item依照你ADAPTER返回的view
			// position 从0开始的ITEM 位置
			// id 是你在ADAPTER里面返回的ID值
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A row whose abUserId equals myId opens MyScoreActivity, and any other row opens
				// PlayerDetailScoreActivity, which also receives isManager. Both intents carry the
				// row's abBallScoreId, sessionCode and isOpen.
				HashMap<String, Object> hashMap = teamGroupList.get(position);
    			if(myId == (Long)hashMap.get("abUserId"))
    			{
 					Intent intent = new Intent(mContext,MyScoreActivity.class);
    				// The Long cast makes putExtra store a long extra.
    				intent.putExtra("abBallScoreId", (Long)hashMap.get("abBallScoreId"));
    				intent.putExtra("sessionCode", sessionCode);
    				intent.putExtra("isOpen", isOpen);
    				startActivity(intent);
    			}
    			else
    			{
    				Intent intent = new Intent(mContext,PlayerDetailScoreActivity.class);
    				intent.putExtra("abBallScoreId", (Long)hashMap.get("abBallScoreId"));
    				intent.putExtra("sessionCode", sessionCode);
    				intent.putExtra("isOpen", isOpen);
    				intent.putExtra("isManager", isManager);
    				startActivity(intent);
    			}
			}
		});
		// onResume also calls loadScoreList, so the first display posts two requests. Because
		// clean is true, each response clears the list before refilling it, and the rows come from
		// whichever response is handled last.
		loadScoreList(true);
		}
		return mainView;
	}

	
	//加载评分列表
 	private void loadScoreList(final boolean clean) {
		//获取用户ID
		myId = UserController.getInstance(mContext).getUserInfo().getId();
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/listBallScore.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallTeamScheduleId", abBallTeamScheduleId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				// With clean set, old rows are dropped before parsing, so a parse failure later
				// leaves only the rows parsed so far. Every caller here passes true.
				if(clean){
					teamGroupList.clear(); 
					scoreAdapter.notifyDataSetChanged();
				} 
 				
				JSONObject jsonObject;
				try {
					String status = response.getString("status");
					// Status "0" means success. Any other status reads data.errorMsg and shows it
					// instead.
					if ("0".equals(status)) {
						JSONArray ballScoreList = response.getJSONArray("ballScoreList");
						for (int i = 0; i < ballScoreList.length(); i++) {
							jsonObject = ballScoreList.getJSONObject(i);
 					 		HashMap<String,Object> map = new HashMap<String,Object>();
 							
 							String number = jsonObject.getString("number");
 							String name = jsonObject.getString("name");
 							String position = jsonObject.getString("positionNum");
 							int goalIn = jsonObject.getInt("goalNum");
 							int assists = jsonObject.getInt("assistsNum");
 							// Numbers are stored boxed, goalIn and assists as Integer and score as
 							// Double. The adapter shows them through toString(), so a score of 7
 							// appears as "7.0".
 							double score = jsonObject.getDouble("score");
 							long id =  jsonObject.getLong("id");
 							long abUserId =  jsonObject.getLong("abUserId");
 							
	 						map.put("number", number);
	 						map.put("name", name);
	 						map.put("position", position);
	 						map.put("goalIn", goalIn);
	 						map.put("assists", assists);
	 						map.put("score", score);
	 						// Boxing to Long here is what lets the click handler's (Long) casts
	 						// succeed.
	 						map.put("abBallScoreId", (Long)id);
	 						map.put("abUserId", (Long)abUserId);
 							teamGroupList.add(map);
						}
						//通知LV更新
						scoreAdapter.notifyDataSetChanged();
						dismissLoadingView();
						// An empty array still counts as success. With the list now empty,
						// showErrorTip puts the message on the retry panel rather than in a toast.
						if(ballScoreList.length() <= 0)
						{ 
							showErrorTip("暂无数据");
						}	
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					}
				} catch (Exception e) {
					// Any exception lands here, including a missing key in one entry. Rows added
					// before that entry stay and are shown.
					e.printStackTrace();
					scoreAdapter.notifyDataSetChanged();
					dismissLoadingView();
					showErrorTip("数据解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A ConnectException shows the tip. Other failures show data.errorMsg when a
				// JSON body came back, and otherwise a generic failure tip.
				if(throwable instanceof ConnectException){
					//网络连接错误
					showErrorTip("网络连接错误");
				}else if(errorResponse != null){
					// If the error body lacks data.errorMsg, the JSONException is only printed and
					// nothing is shown to the user.
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						 T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showErrorTip("请求失败");
				}
			}
		});
 		
	}

 
	/**
	 * 提示错误信息
	 */
	private void showErrorTip(String errorMsg) {
		// 如果界面为空，显示请求失败布局
		// 否则，Toast提示
		 if(teamGroupList != null  && teamGroupList.size() <= 0){
		 	 // With an empty list the message replaces the spinner on the full-screen panel, which
		 	 // becomes clickable to retry. Otherwise the existing rows stay visible and a short
		 	 // toast carries the message.
		 	 loadingView.setVisibility(View.VISIBLE);
		 	 pbLoding.setVisibility(View.GONE);
		 	 llLoadFail.setVisibility(View.VISIBLE);
		 	  llLoadFail.setOnClickListener(this);
		  	 tvLoadFail.setText(errorMsg);
		 }else{
		 	 T.showShort(mContext, errorMsg);
		 }
	}
	
	
	private void initDatas() {
	}


	@Override
	public void pwdError() {
		
	}

	@Override
	public void retry() {
		
	}

	@Override
	public void netError() {
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_load_fail:
			// The spinner is restored and the failure panel hidden before reloading, so another
			// failure shows the panel again through showErrorTip.
			loadingView.setVisibility(View.VISIBLE);
	 		pbLoding.setVisibility(View.VISIBLE);
	 		llLoadFail.setVisibility(View.GONE);
			loadScoreList(true);
			break;
		default:
			break;
		}
		
	} 
}
