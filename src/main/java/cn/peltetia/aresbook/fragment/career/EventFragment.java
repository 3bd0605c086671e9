/*
 * Shows the recorded events of one match, fetched from the server, and lets the user add, edit or
 * delete them. The first onCreateView reads the session and match values from
 * FightRecordActivity's static fields and builds the view. It binds an adapter to eventLists and
 * calls loadEventList, which posts a request and refills that list. Deleting goes through a
 * confirmation dialog, then deleteEvent, then a fresh load. Adding or editing opens
 * AddCareerEventActivity and sets refresh, so onResume reloads the list once the user comes back.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerEventActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends SuperFragment implements View.OnClickListener{
	
	//事件列表
	private ListView lvTime;
	/**
	 * Bound to lvTime and eventLists in onCreateView; every change to eventLists is followed by
	 * notifyDataSetChanged on it.
	 */
	private CommonAdapter adapter;
	/**
	 * Cached after the first inflate, so later onCreateView calls return the same view without
	 * rebuilding the adapter or reloading.
	 */
	private View mainView;
	private Button career_event_add;
	
	//动态获取参数
	private String sessionCode="";
	/**
	 * Stays -1 until onCreateView copies the match id; it is sent as abBallTeamScheduleId when
	 * loading and as scheduledId to the add/edit screen.
	 */
	private long scheduledId=-1;
	/**
	 * When false, the add button and every row's edit and delete icons are hidden.
	 */
	private boolean isOpen = false;
	private boolean isManager = false;
	private long myId = -1;
	
	/**
	 * Set when the add/edit screen is started; onResume uses it to reload once on return.
	 */
	private boolean refresh  = false;
	@Override
	public void onResume() {
		super.onResume();
		if(refresh){//刷新列表
			// Cleared before loading so one return from the add/edit screen causes exactly one
			// reload.
			refresh = false;
			loadEventList(true);
		}
	}
	
	//事件列表
	private List<Map<String,Object>> eventLists = new ArrayList<Map<String,Object>>();
	//测试数据
	private String[] contents={"亲爱的球迷朋友们,欢迎","家有朱小胖,福气又安康","家有朱小胖,福气又安康",
			"谭氏断子绝孙脚又再现江湖了!","亲爱的球迷朋友们,欢迎查阅本次比赛事件记录,马上打开电梯,进入复盘","谭氏断子绝孙脚又再现江湖了!","谭氏断子绝孙脚又再现江湖了!"};
	//事件图标
	private int[] circleBgID={R.drawable.icon_pj_bg,R.drawable.icon_jq_bg,R.drawable.icon_hr_bg,
			R.drawable.icon_red_bg,R.drawable.icon_pj_bg,R.drawable.icon_jq_bg,
			R.drawable.icon_hr_bg};
	
	/**
	 * Event type code to drawable; the " " key supplies the transparent background used for rows
	 * whose type is blank.
	 */
	private Map<String,Integer> typeBg =new HashMap<String,Integer>();
	/**
	 * Type code to display label, filled from two parallel resource arrays in onCreateView.
	 */
	private Map<String,String> typeText = new HashMap<String,String>();
	
	public EventFragment() {
		super();
	}

	/**
	 * The stored context is kept; onCreateView only falls back to getActivity() when it is null.
	 */
	public EventFragment(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		System.out.println("--------------------> career event fragment ： ");
		
		if(mainView==null)
		{
			if(mContext==null){
				mContext = getActivity();
			}
			mainView = inflater.inflate(R.layout.fragment_career_event, container,false);
			career_event_add = (Button) mainView.findViewById(R.id.career_event_add);
			
			// Read once, inside the first-creation block, so later changes to these static fields
			// are not seen by this fragment.
			sessionCode  = FightRecordActivity.sessionCode;
			scheduledId = FightRecordActivity.scheduledId;
			isOpen = FightRecordActivity.isOpen;
			isManager = FightRecordActivity.isManager;
			// Compared with each row's abUserId to decide whether the current user may edit or
			// delete that event.
			myId = UserController.getInstance(mContext).getUserInfo().getId();
			
			if(isOpen){
				career_event_add.setVisibility(View.VISIBLE);
			}else{
				career_event_add.setVisibility(View.GONE);
			}
			
			String[] typeCode = this.getResources().getStringArray(R.array.addEventTypeCode);
			String[] eventType = this.getResources().getStringArray(R.array.addEventType);
			// The loop is bounded by eventType's length, so addEventTypeCode must have at least as
			// many entries or indexing typeCode throws.
			for(int i=0;i<eventType.length;i++){
				typeText.put(typeCode[i], eventType[i]);
			}
			
			typeBg.put(" ", R.drawable.transparent);
			typeBg.put("G", R.drawable.icon_jq_bg);
			typeBg.put("S", R.drawable.icon_hr_bg);
			typeBg.put("R", R.drawable.icon_red_bg);
			typeBg.put("Y", R.drawable.icon_yellow_bg);
			typeBg.put("F", R.drawable.icon_pj_bg);
			
			// These loading and failure views are fields from SuperFragment; showErrorTip and
			// onClick switch between the spinner and the failure panel.
			loadingView = mainView.findViewById(R.id.loading_view);
			llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
			tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
			pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
			
			lvTime = (ListView)mainView.findViewById(R.id.career_event_lv);
			//适配器
			adapter = new CommonAdapter<Map<String,Object>>(mContext, eventLists, R.layout.listitem_career_event) {
				@Override
				public void convert(ViewHolder helper, Map<String, Object> item) {
					//开赛时间
					helper.setText(R.id.event_time, item.get("time").toString()+"'");
					
					// A type such as "G" gets its label and icon from the two maps; a blank type
					// shows no label, a transparent background and the "F" circle icon.
					if(!item.get("type").toString().trim().equals("")){
						//事件种类
						helper.setText(R.id.event_mark, typeText.get(item.get("type").toString()));
						helper.setTextViewBackground(R.id.event_mark, typeBg.get(item.get("type").toString()));
						helper.setImageResource(R.id.event_circle, typeBg.get(item.get("type").toString()));
					}else{
						helper.setText(R.id.event_mark,"");
						helper.setTextViewBackground(R.id.event_mark, typeBg.get(" "));
						helper.setImageResource(R.id.event_circle, typeBg.get("F"));
					}
					
					//成员名字
					helper.setText(R.id.event_name, item.get("memberName").toString());
					//事件内容
					helper.setText(R.id.event_content, item.get("message").toString());
					//文字控制图标竖线
					helper.setLayoutParams(R.id.v_line, R.id.event_title_wrapper, R.id.career_fill);
					
					// 图片
					if (!item.get("image").toString().trim().equals("")) {
						helper.setImageUrl(R.id.event_content_iv, item.get("image").toString());
						helper.setVisiable(R.id.event_content_iv, View.VISIBLE);
					}else {
						helper.setVisiable(R.id.event_content_iv, View.GONE);
					}
					
					//删除图标
					final ImageView eventDelete = (ImageView)helper.getView(R.id.career_event_delete);
					// The event id is kept as a tag so the click handler reads the id of the row
					// as last bound.
					eventDelete.setTag((Long)item.get("id"));
					
					eventDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Kept in a field because the dialog callback runs later and
							// deleteEvent reads the id from there.
							currentEventId = (Long)eventDelete.getTag();
							PopuDialog myDialog = new PopuDialog(getActivity());
							myDialog.setContent("您确定要删除该事件吗？");
							myDialog.setDialogCallback(dialogcallback);
							myDialog.show();
						}
					});
					
					//编辑图标
					final ImageView eventEdit = (ImageView)	helper.getView(R.id.career_event_edit);
					eventEdit.setTag((Long)item.get("id"));
					
					eventEdit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							long eventId = (Long)eventEdit.getTag();
							editEvent(eventId);
						}
					});
					
					// Icons show only when recording is open and the user is a manager or wrote
					// the event; e.g. myId 12 and abUserId 12L match because Long.equals compares
					// values.
					if(isOpen){
						if(isManager || Long.valueOf(myId).equals(item.get("abUserId"))){
							eventDelete.setVisibility(View.VISIBLE);
							eventEdit.setVisibility(View.VISIBLE);
						}else{
							eventDelete.setVisibility(View.GONE);
							eventEdit.setVisibility(View.GONE);
						}
					}else{
						eventDelete.setVisibility(View.GONE);
						eventEdit.setVisibility(View.GONE);
					}
				}
			};
			lvTime.setAdapter(adapter);
			
			loadEventList(true);//加载事件列表
			
			initDatas();//初始化事件数据
			initEvents();//事件绑定

		}
		return mainView;
	}
	
	//控制
	private void initEvents(){
		career_event_add.setOnClickListener(this);
	}
	
	private long currentEventId = -1;
	
	/**
	 * Only the "ok" result deletes; any other string from the dialog does nothing.
	 */
	private PopuDialog.DialogCallback dialogcallback = new PopuDialog.DialogCallback(){
		@Override
		public void dialogdo(String str) {
			
			if("ok".equals(str)){
				deleteEvent(currentEventId);
			}
		}
	};
	
	/**
	 * Opens the add/edit screen with a "modify" flag and the event id, then marks the list for
	 * reload in onResume.
	 */
	private void editEvent(long eventId){
		Intent intent = new Intent(mContext,AddCareerEventActivity.class);
		intent.putExtra("modify", "modify");
		intent.putExtra("eventId", eventId);
		intent.putExtra("scheduledId", scheduledId);
		intent.putExtra("sessionCode", sessionCode);
		startActivity(intent);
		
		refresh = true;
	}
	
	/**
	 * Posts the delete request; a status of "0" reloads the whole list and toasts success, any
	 * other status toasts data.errorMsg.
	 */
	private void deleteEvent(long eventId){
		String url = AbConstants.BASE_API_ROOT+"/api/abBall/deleteBallEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode",sessionCode);
		params.put("abBallEventId",eventId);
		
		AsyncHttpUtil.post(url,params,new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						loadEventList(true);
						T.showShort(getActivity(), "删除成功！");
					}else{
						JSONObject obje = response.getJSONObject("data");
						String errorMsg = obje.getString("errorMsg");
						T.showShort(mContext,errorMsg);		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection failure shows a fixed network message; other failures show the
				// server's data.errorMsg only when a JSON body came back.
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
					if(errorResponse != null){
						try {
							JSONObject obje = errorResponse.getJSONObject("data");
							String errorMsg = obje.getString("errorMsg");
							T.showShort(mContext,errorMsg);		
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * 加载比赛事件列表，比赛id： abBallTeamScheduleId
	 */
	private void loadEventList(final boolean clean){
		String url = AbConstants.BASE_API_ROOT+"/api/abBall/listBallEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode",sessionCode);
		params.put("abBallTeamScheduleId",scheduledId);
		
		AsyncHttpUtil.post(url,params,new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The list is cleared only when a response arrives, so the old rows stay visible
				// while the request is in flight.
				if(clean){
					eventLists.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONArray array = response.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject obje =  array.getJSONObject(i);
							
							Map<String,Object> map = new HashMap<>();
							// These keys must match the ones convert reads; time is stored as an
							// Integer and id and abUserId as Long, which the click handlers cast
							// back.
							map.put("id", obje.getLong("id"));
							map.put("memberName",obje.getString("memberName"));
							map.put("message", obje.getString("message"));
							map.put("type",obje.getString("type"));
							map.put("time", obje.getInt("time"));
							map.put("image",obje.getString("image"));//图片地址
							map.put("abUserId", obje.getLong("abUserId"));
							eventLists.add(map);
						}
						adapter.notifyDataSetChanged();
						dismissLoadingView();
						// An empty array leaves the list empty, so showErrorTip shows the
						// full-page "no data" panel.
						if(array.length()<=0){
							showErrorTip("暂无数据");
						}
					}else{
						JSONObject obje = response.getJSONObject("data");
						String errorMsg = obje.getString("errorMsg");
						showErrorTip(errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					dismissLoadingView();
					showErrorTip("加载失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					showErrorTip("网络连接错误");
				}else{
					if(errorResponse != null){
						try {
							JSONObject obje = errorResponse.getJSONObject("data");
							String errorMsg = obje.getString("errorMsg");
							T.showShort(mContext,errorMsg);		
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * When the list is empty it shows the failure panel with the message and makes it clickable
	 * for retry; otherwise it only toasts, so the existing rows stay in view.
	 */
	private void showErrorTip(String errorMsg) {
		if (eventLists != null && eventLists.size() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			// A tap on the panel reaches onClick's ll_load_fail case, which reloads.
			llLoadFail.setOnClickListener(this);
			tvLoadFail.setText(errorMsg);
		}else {
			T.showShort(mContext, errorMsg);
		}
	}
		
	private void initDatas() {
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.career_event_add:
			Intent intent = new Intent(mContext,AddCareerEventActivity.class);
			// Unlike editEvent, no "modify" flag or eventId is sent here.
			intent.putExtra("scheduledId", scheduledId);
			intent.putExtra("sessionCode", sessionCode);
			startActivity(intent);
			
			refresh = true;
			break;
			
		case R.id.ll_load_fail:// 加载失败页面的点击
			// Shows the spinner and hides the failure panel before reloading.
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.VISIBLE);
			llLoadFail.setVisibility(View.GONE);
			loadEventList(true);
			break;
		default:
			break;
		}	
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
}
