/*
 * Shows a match's event timeline in a list, loaded from the server for the schedule and session
 * read from FightRecordActivity's static fields when the view is first built. onCreateView builds
 * lookup maps from event-type codes to labels and backgrounds, binds each row through an anonymous
 * CommonAdapter, and calls loadEventList, which fills the shared eventLists and notifies the
 * adapter. Adding or editing opens AddCareerEventActivity and sets refresh, so the next onResume
 * reloads the list. Deleting goes through a confirmation dialog: the tapped row's id is stored in
 * currentEventId, then deleteEvent posts it. A failed load with an empty list shows a retry panel,
 * and clicking that panel reloads.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 生涯赛事
 * 
 */
public class EvenFragment extends SuperFragment implements OnClickListener {

	private View mainView;
	private Button career_event_add;
	/**
	 * sessionCode, scheduledId, isOpen and isManager are copied once from FightRecordActivity's
	 * statics in onCreateView, so later changes to those statics are not seen here.
	 */
	private String sessionCode="";
	private long scheduledId =-1;
	private boolean isOpen = false;
	private boolean isManager = false;
	private long myId = -1;
	/**
	 * Set when the add or edit screen is launched; onResume reads it to reload the list once on
	 * return.
	 */
	private boolean refresh=false;
	/**
	 * Holds the id of the row whose delete icon was tapped, because the dialog callback receives
	 * only the choice string and needs this to know which event to delete.
	 */
	private long currentEventId = -1;
	
	public EvenFragment() {
	}

	public EvenFragment(Context context) {
		mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so a later resume with no new add or edit does not
		// reload again.
		if(refresh){
			refresh=false;
			loadEventList(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and cached; later calls return the same view, so all setup below,
		// including the first load, runs once per fragment instance.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_career_event,
					container, false);
			career_event_add=(Button)mainView.findViewById(R.id.career_event_add);
			
			sessionCode = FightRecordActivity.sessionCode;
			scheduledId = FightRecordActivity.scheduledId;
			isOpen = FightRecordActivity.isOpen;
			isManager = FightRecordActivity.isManager;
			myId = UserController.getInstance(mContext).getUserInfo().getId();
			if(isOpen){
				career_event_add.setVisibility(View.VISIBLE);
			}else{
				career_event_add.setVisibility(View.GONE);
			}
			
			// Codes and labels are paired by index. The loop runs to eventType.length, so typeCode
			// must be at least that long or indexing fails.
			String[] typeCode = getResources().getStringArray(R.array.addEventTypeCode);
			String[] eventType = getResources().getStringArray(R.array.addEventType);
			for(int i=0;i<eventType.length;i++){
				typeText.put(typeCode[i], eventType[i]);
			}
			// The " " key gives the transparent background used for rows whose type is blank.
			typeBg.put(" ", R.drawable.transparent);
			typeBg.put("G", R.drawable.icon_jq_bg);
			typeBg.put("S", R.drawable.icon_hr_bg);
			typeBg.put("R", R.drawable.icon_red_bg);
			typeBg.put("Y", R.drawable.icon_yellow_bg);
			typeBg.put("F", R.drawable.icon_pj_bg);
			
			loadingView=mainView.findViewById(R.id.loading_view);
			llLoadFail=(LinearLayout)mainView.findViewById(R.id.ll_load_fail);
			tvLoadFail=(TextView)mainView.findViewById(R.id.tv_load_fail);
			pbLoding=(ProgressBar)mainView.findViewById(R.id.pb_loading);
			
			
			lvTime = (ListView) mainView.findViewById(R.id.career_event_lv);
			// The adapter is given the eventLists object itself; loadEventList mutates that same
			// list and then notifies the adapter, so the field must not be reassigned.
			adapter = new CommonAdapter<Map<String,Object>>(mContext, eventLists, R.layout.listitem_career_event) {

				@Override
				public void convert(ViewHolder helper, final Map<String,Object> item) {
					
					// An apostrophe is appended to the minute, e.g. a time of 35 shows as "35'".
					helper.setText(R.id.event_time, item.get("time").toString()+"'");
					// A blank type (after trimming) gets an empty label, the transparent label
					// background and the "F" circle icon. A non-blank type is looked up untrimmed
					// in typeText and typeBg, so it should be one of the codes loaded above.
					if(!item.get("type").toString().trim().equals("")){
						helper.setText(R.id.event_mark, typeText.get(item.get("type").toString()));
						helper.setTextViewBackground(R.id.event_mark, typeBg.get(item.get("type").toString()));
						helper.setImageResource(R.id.event_circle, typeBg.get(item.get("type").toString()));
					}else{
						helper.setText(R.id.event_mark, "");
						helper.setTextViewBackground(R.id.event_mark, typeBg.get(" "));
						helper.setImageResource(R.id.event_circle, typeBg.get("F"));
					}				
					helper.setText(R.id.event_name, item.get("memberName").toString());
					helper.setText(R.id.event_content, item.get("message").toString());
					helper.setLayoutParams(R.id.v_line, R.id.event_title_wrapper, R.id.career_fill);
					// Both branches set visibility because row views are reused; without the GONE
					// branch an old image could stay visible on a row that has none.
					if(!item.get("image").toString().trim().equals("")){
						helper.setImageUrl(R.id.event_content_iv, item.get("image").toString());
						helper.setVisiable(R.id.event_content_iv, View.VISIBLE);
					}else{
						helper.setVisiable(R.id.event_content_iv, View.GONE);
					}
					final ImageView eventDelete = helper.getView(R.id.career_event_delete);
					// The event id is stored as a Long tag; convert resets the tag on each bind,
					// so the click handler reads the id of the row currently shown.
					eventDelete.setTag((Long) item.get("id")); 
					eventDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							currentEventId = (Long)(eventDelete.getTag());
							PopuDialog myDialog = new PopuDialog(getActivity());
							myDialog.setContent("您确定要删除该事件吗？");
							myDialog.setDialogCallback(dialogcallback);
							myDialog.show();
						}
					});
					final ImageView eventEdit = helper.getView(R.id.career_event_edit);
					eventEdit.setTag((Long)(item.get("id"))); 
					eventEdit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							long eventId = (Long)(eventEdit.getTag());
							editEvent(eventId);
						}
					});
					// Edit and delete appear only when the record is open and the user is a
					// manager or the event's author. Long.valueOf(myId).equals compares values
					// against the Long stored under abUserId, e.g. myId 42 matches 42L.
					if(isOpen){
						if(isManager || Long.valueOf(myId).equals(item.get("abUserId"))){
							// show
							eventDelete.setVisibility(View.VISIBLE);
							eventEdit.setVisibility(View.VISIBLE);
						}else{
							//hide
							eventDelete.setVisibility(View.GONE);
							eventEdit.setVisibility(View.GONE);
						}
					}else{
						//hide
						eventDelete.setVisibility(View.GONE);
						eventEdit.setVisibility(View.GONE);
					}
					
				}
			};
			lvTime.setAdapter(adapter);
			loadEventList(true);
			/** 初始化数据 */
			initDatas();

			/** 初始化操作 */
			initEvents();
		}
		return mainView;

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		
	}

	/**
	 * 初始化操作
	 */
	private void initEvents() {
		career_event_add.setOnClickListener(this);
	}

	private String[] contents = new String[] { "亲爱的球迷朋友们,欢迎", "家有李大壮,福气又安康", "家有李大壮,福气又安康", "郑氏断子绝孙脚又再现江湖了!", "亲爱的球迷朋友们,欢迎查阅本次比赛事件记录,马上打开电梯,进入复盘", "郑氏断子绝孙脚又再现江湖了!", "郑氏断子绝孙脚又再现江湖了!" }; 
	private int[] circleBgID = new int[] { R.drawable.icon_pj_bg, R.drawable.icon_jq_bg, R.drawable.icon_hr_bg, R.drawable.icon_red_bg, R.drawable.icon_pj_bg, R.drawable.icon_jq_bg, R.drawable.icon_hr_bg };

	private ListView lvTime;
	private CommonAdapter adapter;
	private List<Map<String, Object>> eventLists = new ArrayList<Map<String,Object>>();
	private Map<String, Integer> typeBg = new HashMap<String, Integer>();
	private Map<String, String> typeText = new HashMap<String, String>();

	/**
	 * Only the "ok" choice deletes; any other choice leaves the list unchanged.
	 */
	private PopuDialog.DialogCallback dialogcallback = new PopuDialog.DialogCallback() {

		@Override
		public void dialogdo(String choice) {
			if("ok".equals(choice)){
				deleteEvent(currentEventId);
			}
		}
	};
	
	/**
	 * The "modify" and eventId extras mark edit mode; the add path in onClick sends only
	 * scheduledId and sessionCode.
	 */
	private void editEvent(long eventId) {
		Intent intent=new Intent(mContext,AddCareerEventActivity.class);
		intent.putExtra("modify", "modify");
		intent.putExtra("eventId", eventId);
		intent.putExtra("scheduledId", scheduledId);
		intent.putExtra("sessionCode", sessionCode);
		startActivity(intent);
		refresh =true;
	}
	
	private boolean isEdit = false;
	/**
	 * Posts the event id with the session. On status "0" the whole list is reloaded from the
	 * server rather than removing the row locally. Any other status shows the server's
	 * data.errorMsg, and a parsing exception shows a fixed message.
	 */
	private void deleteEvent(long eventId) {
		String url = AbConstants.BASE_API_ROOT+"/api/abBall/deleteBallEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode",sessionCode);
		params.put("abBallEventId",eventId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						loadEventList(true);
						T.showShort(getActivity(), "删除成功！");
					}else{
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(mContext, "XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A connection error gives a network message, a body with data.errorMsg shows that
				// text, and anything else shows an unknown-error toast.
				if (throwable instanceof ConnectException) {
					T.showShort(mContext, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(mContext, "未知错误");
				}
			}
		});
	}
	/**
	 * clean empties the list on a successful response before new rows are appended; every call in
	 * this class passes true, so each load replaces the list.
	 */
	private void loadEventList(final boolean clean) {
		String url = AbConstants.BASE_API_ROOT+"/api/abBall/listBallEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode",sessionCode);
		params.put("abBallTeamScheduleId",scheduledId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				// The list is cleared before the status is checked, so a non-zero status leaves it
				// empty and showErrorTip then shows the retry panel.
				if(clean){
					eventLists.clear();
				}
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONArray data = response.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							JSONObject ballEvent = data.getJSONObject(i);
							
							Map<String,Object> map = new HashMap<String, Object>();
							// A missing key makes these getters throw JSONException, which is
							// caught below; rows added before the failing item stay in the list.
							map.put("id", ballEvent.getLong("id"));
							map.put("memberName", ballEvent.getString("memberName"));
							map.put("message", ballEvent.getString("message"));
							map.put("type", ballEvent.getString("type"));
							map.put("time", ballEvent.getInt("time"));
							map.put("image", ballEvent.getString("image"));
							map.put("abUserId", ballEvent.getLong("abUserId"));
							eventLists.add(map);
						}
						adapter.notifyDataSetChanged();
						dismissLoadingView();
						// An empty data array still counts as success; with the list now empty,
						// showErrorTip reopens the panel with the no-data message.
						if(data.length()<=0)
							showErrorTip("暂无数据");
					}else{
						adapter.notifyDataSetChanged();
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						showErrorTip(errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					showErrorTip("XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// When the error body carries a message, it is shown as a toast directly rather
				// than through showErrorTip, so the retry panel does not appear in that case.
				if (throwable instanceof ConnectException) {
					showErrorTip("网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showErrorTip("未知错误");
				}
			}
		});
	}
	
	/**
	 * With an empty list, the loading container is shown with its spinner hidden and the fail
	 * panel made visible and clickable for retry. Otherwise a toast is shown and the existing rows
	 * stay.
	 */
	private void showErrorTip(String errorMsg) {
		// 如果总条数为0，那么显示重新加载的按钮
		if (eventLists!=null&&eventLists.size() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			llLoadFail.setOnClickListener(this);
			tvLoadFail.setText(errorMsg);
		} else {
			T.showShort(mContext,errorMsg);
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

	@Override
	public void onClick(View v) {
		// Handles the add button and the retry panel; other ids are ignored.
		switch(v.getId()){
			case R.id.career_event_add:
				Intent intent=new Intent(mContext,AddCareerEventActivity.class);
				intent.putExtra("scheduledId", scheduledId);
				intent.putExtra("sessionCode", sessionCode);
				startActivity(intent);
				refresh =true;
				break;
			case R.id.ll_load_fail:
				// Restores the spinner and hides the fail panel before reloading, so a new failure
				// can show the panel again.
				loadingView.setVisibility(View.VISIBLE);
				pbLoding.setVisibility(View.VISIBLE);
				llLoadFail.setVisibility(View.GONE);
				loadEventList(true);
				break;
			default:
				break;
				
		}
		
	}
}
