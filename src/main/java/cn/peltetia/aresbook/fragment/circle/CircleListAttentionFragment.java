/*
 * Shows the followed circles of the logged-in user in a grid, backed by one list that the adapter
 * and the response handlers share. onCreateView inflates the layout once and caches it.
 * onActivityCreated binds the adapter and the click handler. onResume then either posts a load
 * request or clears the grid and asks the user to log in. Responses refill the list in place, and
 * showErrorTip picks a full panel when the list is empty or a toast when it is not. Tapping that
 * panel retries the load or opens the login screen.
 */
package cn.peltetia.aresbook.fragment.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsActivity;
import cn.peltetia.aresbook.adapter.circle.CircleAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCircle;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 圈子关注列表
 */
public class CircleListAttentionFragment extends SuperFragment implements View.OnClickListener {

	/**
	 * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
	 * is attached.
	 */
	private OnFragmentInteractionListener mListener;
	private GridView attentionGridView;
	private List<AbCircle> attentionList;
	private CircleAdapter attentionAdapter;
	/**
	 * Cached root view; it is kept across onCreateView calls together with the views and the list
	 * found under it.
	 */
	View view;
	AbUser currentUser = null;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static CircleListAttentionFragment newInstance() {
		CircleListAttentionFragment fragment = new CircleListAttentionFragment();
		return fragment;
	}
	public CircleListAttentionFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflate only on the first call, so a later call returns the same view and keeps
		// attentionList and its contents.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_circle_attention_list,
					container, false);
			attentionGridView = (GridView) view.findViewById(R.id.attention_circle_gv);
			loadingView = view.findViewById(R.id.loading_view);
			llLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
			tvLoadFail = (TextView) view.findViewById(R.id.tv_load_fail);
			pbLoding = (ProgressBar) view.findViewById(R.id.pb_loading);
			// The adapter made in initData wraps this exact list object, so it is always refilled
			// in place with clear and add, never replaced.
			attentionList = new ArrayList<AbCircle>();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so a login or logout done on another screen takes effect
		// when this fragment returns.
		currentUser = UserController.getInstance(mContext).getUserInfo();
		if (currentUser != null) {
			loadDataList();
		}else{
			// Logged out: the circles of the last user go, so the login panel shows instead.
			attentionList.clear();
			// Safe to use here because initData runs from onActivityCreated, which comes before
			// onResume.
			attentionAdapter.notifyDataSetChanged();
			showErrorTip("您还没登录呢。。。");
		}
	}

	private void initData() {
		attentionAdapter = new CircleAdapter(mContext, attentionList);
		attentionGridView.setAdapter(attentionAdapter);
	}

	private void initEvent() {
		attentionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The sessionCode is taken from currentUser; onResume clears the list when there
				// is no user, so items exist only after a load made with a user.
				AbCircle abCircle = (AbCircle) attentionAdapter.getItem(position);
				// 进入圈子详情
				Intent intent = new Intent(mContext,CircleDetailsActivity.class);
				intent.putExtra("abCircleId", abCircle.getId());
				intent.putExtra("sessionCode", currentUser.getSessionCode());
				intent.putExtra("isLogin", true);
				startActivity(intent);
			}
		});
	}

	private void loadDataList() {
		RequestParams params = new RequestParams();
		if (currentUser != null) {
			params.put("sessionCode", currentUser.getSessionCode());
		}
		String url = AbConstants.BASE_API_ROOT
				+ "/api/abCircle/loadAttentionCircleList.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// 在开始的时候也可以手动设置进度
			}

			@Override
			public void onFinish() {
				// 在结束的时候也可以手动设置进度
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				try {
					String status = response.getString("status");
					// Status "0" means success; any other status is expected to carry
					// data.errorMsg.
					if ("0".equals(status)) {
						// Clearing only on success keeps the old circles on screen when a reload
						// fails, so showErrorTip toasts instead of covering the grid.
						attentionList.clear();
						JSONArray jsonArray = response.getJSONArray("data");
						// Each element needs abCircleId, icon, name, popularity and postNum; a
						// missing key throws JSONException, stops the loop, and is only printed.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							AbCircle abCircle = new AbCircle();
							abCircle.setId(jsonObject.getLong("abCircleId"));
							abCircle.setIconPath(jsonObject.getString("icon"));
							abCircle.setName(jsonObject.getString("name"));
							abCircle.setPopularity(jsonObject.getInt("popularity"));
							abCircle.setPostNum(jsonObject.getInt("postNum"));
							attentionList.add(abCircle);
						}
						attentionAdapter.notifyDataSetChanged();
						// Hidden before the empty check so showErrorTip can reopen the panel: with
						// 0 circles the panel shows the empty text, with 3 the grid shows.
						dismissLoadingView();
						if (attentionList.size() <= 0) {
							showErrorTip("暂无关注列表，赶快去关注吧！");
						}
					} else {
						JSONObject data = response.getJSONObject("data");
						String errorMsg = data.getString("errorMsg");
						showErrorTip(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A ConnectException gets fixed text. Other failures show the server's errorMsg
				// when a JSON body came back; otherwise a general failure text is shown.
				if(throwable instanceof ConnectException){
					showErrorTip("网络连接错误");
				}else if(errorResponse != null){
					try {
						JSONObject data = errorResponse
								.getJSONObject("data");
						String errorMsg = data.getString("errorMsg");
						showErrorTip(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
						showErrorTip("加载失败，点击重试");
					}
				}else{
					showErrorTip("加载失败，点击重试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				throwable.printStackTrace();
				showErrorTip("加载失败，点击重试");
			}
		});
	}


	private void showErrorTip(String errorMsg) {
		// Empty list: the panel shows the message and becomes a retry button; a list of, say, 5
		// circles stays visible and the message is toasted; a null list also toasts.
		if (attentionList != null && attentionList.size() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			// Clicks land in onClick below, which retries or sends the user to login.
			llLoadFail.setOnClickListener(this);
			tvLoadFail.setText(errorMsg);
		} else {
			T.showShort(mContext, errorMsg);
		}
	}

	/**
	 * Ignores the stream and appends ten blank AbCircle objects to attentionList.
	 */
	private void parseItemsXml(InputStream in) throws XmlPullParserException,
			IOException {
		for (int i = 0; i < 10; i++) {
			attentionList.add(new AbCircle());
		}
	}

	public void onButtonPressed(String id) {
		if (mListener != null) {
			mListener.onFragmentInteraction(id);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentInteractionListener; otherwise attaching
		// throws a ClassCastException that names the activity.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * The three SuperFragment callbacks below have empty bodies here.
	 */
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
			// Switch the panel back to the spinner; the response handlers later dismiss it or show
			// the error again.
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.VISIBLE);
			llLoadFail.setVisibility(View.GONE);
			if (currentUser != null) {
				loadDataList();
			}else{
				showErrorTip("您还没登录呢。。。");
				Intent login = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(login);
			}
			break;
		}
	}
}
