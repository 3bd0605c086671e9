/*
 * Shows the votes of one scheduled match as a list, lets the user cast a vote, and lets a manager
 * add, edit or delete votes while the match is open. onCreateView copies the session code,
 * schedule id and open and manager flags from FightRecordActivity's static fields, builds nested
 * list adapters and posts the list request. Each successful reply is parsed into voteList (row
 * maps) and voteIdList (vote ids at matching indexes). Row links keep an id or a row index in
 * their view tags, and dialog callbacks later use currentPosition or deleteVoteId to post a vote
 * or a delete, after which the list is reloaded.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerVoteActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.dialog.VoteDialog;
import cn.peltetia.aresbook.dialog.VoteDialog.DialogCallBack;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenListView;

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

public class VoteFragment extends SuperFragment implements OnClickListener {
	private View mainView;
	/**
	 * 投票fragment的listview 的初始界面
	 */
	private ListView voteListView;
	/**
	 * 投票
	 */
	private CommonAdapter voteAdapter;
	/**
	 * Row maps built by loadVoteList with keys title, sumNumber, id, position, isVoted, type and
	 * abBallVoteItemList; the outer adapter renders this same list object, so it is cleared and
	 * refilled rather than replaced.
	 */
	private List<Map<String, Object>> voteList;
	/**
	 * Vote ids in the same order as voteList, so the row index held in currentPosition picks the
	 * id that vote() posts; every loadVoteList call here passes true, so both lists are rebuilt
	 * together.
	 */
	private List<Long> voteIdList;

	private String sessionCode = "";
	/**
	 * Stays -1 until onCreateView copies it; loadVoteList sends it as abBallTeamScheduleId.
	 */
	private long scheduledId = -1;
	private boolean isOpen = false;
	private boolean isManager = false;
	
	private Button voteAdd;
	/**
	 * Set just before AddCareerVoteActivity starts for adding or editing; onResume sees it on
	 * return, clears it and reloads so the new or edited vote appears.
	 */
	private boolean modify =false;
	/**
	 * Captured when a row's delete link is tapped; deleteVote posts it once the confirm dialog
	 * answers "ok".
	 */
	private long deleteVoteId = -1;
	/**
	 * Index in voteList of the row whose vote dialog was opened last; vote() reads voteIdList at
	 * this index.
	 */
	private int currentPosition=-1;
	
	public VoteFragment() {
	}

	public VoteFragment(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("--------------------> career vote fragment ： ");
		// The inflated view is kept, so when the fragment's view is created again the same view is
		// returned without rebuilding adapters or issuing another list request.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_career_facts,
					container, false);
			voteListView = (ListView) mainView.findViewById(R.id.voteList);
			voteList = new ArrayList<Map<String, Object>>();
			voteIdList =new ArrayList<Long>();
			voteAdd = (Button) mainView.findViewById(R.id.voteAdd);

			// Read once here; later changes to FightRecordActivity's fields do not reach this
			// fragment.
			sessionCode = FightRecordActivity.sessionCode;
			scheduledId = FightRecordActivity.scheduledId;
			isOpen = FightRecordActivity.isOpen;
			isManager = FightRecordActivity.isManager;
			iniView();
			
			// iniView runs first because it creates voteAdapter and finds the loading views that
			// the reply handlers use.
			loadVoteList(true);
			iniEvent();
		}
		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 修改投票操作
		 */
		if(modify){
			modify =false;
			loadVoteList(true);
		}
	}
	

	private void iniEvent() {
		voteAdd.setOnClickListener(this);
		voteListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 投票操作: the same as the row's vote link, while that link is shown
				View voteTv = view.findViewById(R.id.vote);
				// performClick runs the link's own listener, which opens VoteDialog for this row.
				if (voteTv.getVisibility() == View.VISIBLE) {
					voteTv.performClick();
				}
			}
		});
	}

	private void iniView() {
		/**
		 * 投票添加仅在比赛进行中、用户为管理员的情况下显示
		 */
		if(isOpen && isManager){
			voteAdd.setVisibility(View.VISIBLE);
		}else{
			voteAdd.setVisibility(View.GONE);
		}
		
		loadingView = mainView.findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);

		// One row per vote map; each row binds edit, vote and delete links plus an inner list
		// showing every option with its percentage.
		voteAdapter = new CommonAdapter<Map<String, Object>>(mContext,
				voteList, R.layout.listitem_listview) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				helper.setText(R.id.voteTitle, item.get("title") + ":");

				final TextView voteEdit = helper.getView(R.id.voteEdit);
				voteEdit.setTag(item.get("id")); // 投票id
				// 投票修改事件
				voteEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								AddCareerVoteActivity.class);
						intent.putExtra("sessionCode", sessionCode);
						intent.putExtra("scheduledId", scheduledId);
						intent.putExtra("modify", "modify");
						modify =true;
						// The tag holds the Long from the row's "id" key, sent as the vote to
						// edit.
						intent.putExtra("abBallVoteId", (Long) voteEdit.getTag());
						
						startActivity(intent);
					}
				});

				final TextView voteTv = helper.getView(R.id.vote);
				/**
				 * 该文本框(item)标示 --投票due到哪个位置item
				 */
				voteTv.setTag(item.get("position"));
				// 投票框事件
				voteTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						VoteDialog myDialog = new VoteDialog(mContext);
						// The tag holds the row's "position", its index in voteList, so the full
						// row map is read from voteList; the cast relies on loadVoteList storing
						// HashMap rows.
						HashMap<String, Object> hashMap = (HashMap<String, Object>) voteList
								.get(Integer.parseInt(voteTv.getTag().toString()));
						/**
						 * 当前投票的位置
						 */
						currentPosition = Integer.parseInt(voteTv.getTag().toString().trim());
						myDialog.setTitle(hashMap.get("title").toString());
						myDialog.setType((String)hashMap.get("type"));
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) hashMap
								.get("abBallVoteItemList");
						myDialog.setLayout(arrayList);
						// The dialog reports the chosen option ids to dialogCallBack, which posts
						// them through vote().
						myDialog.setDialogCallback(dialogCallBack);
						myDialog.show();
					}
				});

				final TextView voteDelete = helper.getView(R.id.voteDelete);
				voteDelete.setTag(item.get("id")); // 投票id
				// 投票删除事件
				voteDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopuDialog myDialog = new PopuDialog(mContext);
						myDialog.setContent("删除投票", "您确定删除该投票吗？此操作不可逆！");
						myDialog.setDialogCallback(dialogCallback);
						myDialog.show();
						// Set after show() returns but before the user can answer, so the confirm
						// callback sees this row's id; voteEdit's tag holds the same id as this
						// link's.
						deleteVoteId = (Long) voteEdit.getTag();
					}
				});

				// Edit and delete need an open match and a manager; the vote link needs an open
				// match and the row's isVoted flag; a closed match hides all three.
				if (isOpen) {
					/**
					 * 是否是管理员
					 */
					if (isManager) {
						voteEdit.setVisibility(View.VISIBLE);
						voteDelete.setVisibility(View.VISIBLE);
					} else {
						voteEdit.setVisibility(View.GONE);
						voteDelete.setVisibility(View.GONE);
					}

					voteTv.setVisibility(View.VISIBLE);
					/**
					 * 根据 isVoted 决定是否显示投票按钮
					 */
					boolean isVoted = (boolean) item.get("isVoted");
					// This decides the vote link's final visibility: true shows it, false hides
					// it, overriding the VISIBLE set just above.
					if (isVoted) {
						voteTv.setVisibility(View.VISIBLE);
					} else {
						voteTv.setVisibility(View.GONE);
					}
				} else {
					voteEdit.setVisibility(View.GONE);
					voteTv.setVisibility(View.GONE);
					voteDelete.setVisibility(View.GONE);
				}

				FullScreenListView listView = helper.getView(R.id.voteListItem);
				// sumNumber was stored as an Integer, so it is unboxed to int and then widened to
				// double for the percentage division.
				double temp = (int) (item.get("sumNumber"));
				final double sumNumber = temp;
				// 投票列表(item 内在)
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) item
						.get("abBallVoteItemList");
				listView.setAdapter(new CommonAdapter<Map<String, Object>>(mContext,
						arrayList, R.layout.listitem_listview_item) {
					@Override
					public void convert(ViewHolder helper,
							Map<String, Object> item) {
						double number = (int) item.get("number") * 1.0;
						
						// Percent of the row total rounded to a whole number, e.g. 3 of 8 gives
						// 37.5, shown as 38%. When the total is 0 every number was stored as 0, so
						// 0.0/0.0 is NaN, Math.round returns 0 and the label reads 0%.
						int progress = (int) Math.round((number / sumNumber) * 100);

						helper.setText(R.id.listViewItemTile,
								(String) item.get("name"));
						helper.setText(R.id.listViewItemData, progress + "%");
						
						ProgressBar progressBar = helper
								.getView(R.id.listViewItemProgressBar);
						// A zero percentage still sets the bar to 1.
						if (progress > 0) {
							progressBar.setProgress(progress);
						} else {
							progressBar.setProgress(1);
						}
					}
				});
			}
		};
		voteListView.setAdapter(voteAdapter);
	}

	
	/**
	 * Posts deleteVoteId with the session code; status "0" shows a success toast and reloads, any
	 * other status shows data.errorMsg through showErrorTip.
	 */
	private void deleteVote(){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/deleteBallVote.do";

		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallVoteId", deleteVoteId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						T.showShort(mContext,"删除投票成功！");
						loadVoteList(true);
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection error shows a fixed text; otherwise data.errorMsg from the error
				// body is shown when a body exists, and with no body only the stack trace is
				// printed.
				if (throwable instanceof ConnectException) {
					showErrorTip("网络连接错误");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Posts the schedule id and rebuilds voteList and voteIdList from the reply's data array;
	 * clean controls only whether voteList is emptied first.
	 */
	private void loadVoteList(final boolean clean) {

		String url = AbConstants.BASE_API_ROOT + "/api/abBall/listBallVote.do";

		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallTeamScheduleId", scheduledId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					JSONObject response) {
				// Clearing comes before the status check, so with clean true a non-zero status
				// leaves voteList empty and showErrorTip shows the full-page failure rather than a
				// toast.
				if (clean) {
					voteList.clear();
				}

				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONArray data = response.getJSONArray("data");

						// Emptied on every successful reply, whatever clean is.
						voteIdList.clear();
						for (int i = 0; i < data.length(); i++) {
							Map<String, Object> hashMap = new HashMap<String, Object>();

							JSONObject jsonObject = data.getJSONObject(i);
							// 投票id
							long id = jsonObject.getLong("id");
							// 总投票人数
							int sumNumber = jsonObject.getInt("sumNumber");
							// 投票名称
							String title = jsonObject.getString("title");
							// 投票类型
							String type = jsonObject.getString("voteType");
							// isVoted 标记
							boolean isVoted = jsonObject.getBoolean("isVoted");		
							// With clean true this index is also the row's index in voteList and
							// voteIdList, which the vote link relies on.
							int position = i;
							
							voteIdList.add(id);

							// 投票项列表
							ArrayList<Map<String, Object>> mapArrayList = new ArrayList<Map<String, Object>>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("abBallVoteItemList");

							for (int j = 0; j < jsonArray.length(); j++) {
								Map<String, Object> temp = new HashMap<String, Object>();
								JSONObject tempJSON = jsonArray.getJSONObject(j);

								// 项目投票所属投票id
								temp.put("abBallVoteId",
										tempJSON.getLong("abBallVoteId"));
								// 投票项id
								temp.put("id", tempJSON.getLong("id"));
								// 投票项名称
								temp.put("name", tempJSON.getString("name"));
								// 投票人数
								if (sumNumber == 0) {
									// 总人数为0时，显示投票人数为0
									temp.put("number", 0);
								} else {
									temp.put("number",
											tempJSON.getInt("number"));
								}

								mapArrayList.add(temp);
							}

							// 投票标题
							hashMap.put("title", title);
							// 投票总人数
							hashMap.put("sumNumber", sumNumber);
							// 投票id
							hashMap.put("id", id);
							// 投票位置
							hashMap.put("position", position);
							// isVoted 标记
							hashMap.put("isVoted", isVoted);
							hashMap.put("type", type);

							hashMap.put("abBallVoteItemList", mapArrayList);

							voteList.add(hashMap);
						}

						voteAdapter.notifyDataSetChanged();
						dismissLoadingView();
						// An empty data array leaves voteList empty, so showErrorTip shows the
						// failure panel with the no-data text rather than a toast.
						if (data.length() <= 0) {
							showErrorTip("暂无数据");
						}
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					showErrorTip("网络连接错误");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showErrorTip(String errorMsg) {
		/**
		 * 当前还无数据时显示错误页，否则以toast提示
		 */
		if (voteList != null && voteList.size() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			// Tapping the panel reaches onClick's ll_load_fail case, which retries the load.
			llLoadFail.setOnClickListener(this);
			tvLoadFail.setText(errorMsg);
		} else {
			T.showShort(mContext, errorMsg);
		}
	}

	/**
	 * Receives the option ids picked in VoteDialog; the select argument is not used here.
	 */
	private DialogCallBack dialogCallBack = new DialogCallBack() {
		@Override
		public void dialogdo(int select, ArrayList<Long> resultIdList) {
			vote(resultIdList);
		}
	};

	private void vote(ArrayList<Long> resultIdList){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/vote.do";

		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		// currentPosition must already have been set by the row's vote link, which opened the
		// dialog that leads here.
		params.put("abBallVoteId", voteIdList.get(currentPosition));
		for(int i= 0;i< resultIdList.size();i++){
			// Each chosen option id is added under the same key, so several ids are sent as
			// repeated values; an empty list sends only the vote id.
			params.add("abBallVoteItemIds", resultIdList.get(i).toString());
		}
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						// Reloading redraws the new counts and isVoted flags.
						loadVoteList(true);
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					showErrorTip("网络连接错误");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private PopuDialog.DialogCallback dialogCallback = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String string) {
			// Only the "ok" answer deletes; any other string leaves the vote in place.
			if ("ok".equals(string)){
				deleteVote();
			}
		}
	};
	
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
		// Handles the add button and the retry tap on the failure panel.
		switch (v.getId()) {
		case R.id.voteAdd:
			// 添加投票
			Intent intent = new Intent(mContext, AddCareerVoteActivity.class);
			intent.putExtra("sessionCode", sessionCode);
			intent.putExtra("scheduledId", scheduledId);
			// Set so onResume reloads the list after the add screen closes.
			modify=true;
			startActivity(intent);	
			break;
		case R.id.ll_load_fail:
			// The spinner is shown and the failure panel hidden before the reload, so a new error
			// can show the panel again.
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.VISIBLE);
			llLoadFail.setVisibility(View.GONE);
			loadVoteList(true);
			break;
		default:
			break;
		}
	}

}
