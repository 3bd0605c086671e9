/*
 * Shows the managers of one campaign and lets the user remove one or open the screen that adds
 * more. onCreate reads the session code and campaign id from the launching intent and binds the
 * loading and failure views that the BaseActivity helpers toggle. onResume then calls
 * loadAdminData, which rebuilds the list adapter and records each manager's id in managerIdList.
 * deleteManager posts a removal and, when it succeeds, reloads through the same loadAdminData
 * path. adminAdd passes managerIdList to CampaignAdminAddActivity so that screen can hide people
 * who are already managers.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.dialog.CloseDialog;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动管理员管理页面
 */
public class CampaignAdminActivity extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.adminLv)
    private ListView adminLv;

    /**
     * sessionCode and campaignId come from the launching intent; campaignId stays -1 when the
     * extra is absent.
     */
    private String sessionCode = "";
    private long campaignId = -1;
    /**
     * Rebuilt on every successful load, with index i holding the id of list row i; null until a
     * load succeeds.
     */
    private long[] managerIdList= null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_admin);
        // Must run after setContentView so the annotated fields and click handlers can find their
        // views in the inflated layout.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        campaignId = intent.getLongExtra("campaignId", -1);
        // showErrorTip and the BaseActivity loading helpers use these fields; they are bound here
        // because initViews is empty in this class.
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means the list picks up managers added in
        // CampaignAdminActivity's add screen after it finishes and returns here.
        loadAdminData();
    }

    /**
     * Posts sessionCode and eventId to managerList. On status "0" it turns each element of the
     * data array into an AbUser and records its id, then shows either the list or the empty tip;
     * any other status shows the server's errorMsg.
     */
    private void loadAdminData(){
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/managerList.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode",sessionCode);
        params.put("eventId",campaignId);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFinish() {
            	// Runs after both success and failure; this handler's own onStart opens no dialog.
            	dismissLoadingDialog();
            }
            @Override
            public void onSuccess(int code, Header[] headers,
                                  JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ( "0".equals(status)) {
                        List<AbUser> mDatas = new ArrayList<>();
                        JSONArray data = response.getJSONArray("data");
                        // A new array replaces the ids of the previous load, so ids of removed
                        // managers do not linger.
                        managerIdList = new long[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            AbUser abUser = new AbUser();
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Each get* throws JSONException when a key is missing or has the
                            // wrong type; one bad element aborts the whole list, no adapter is set
                            // and the catch shows the parse-error toast.
                            abUser.setAge(jsonObject.getInt("age"));
                            abUser.setCity(jsonObject.getString("city"));
                            abUser.setCreateTime(jsonObject.getString("createTime"));
                            abUser.setEmail(jsonObject.getString("email"));
                            abUser.setName(jsonObject.getString("name"));
                            abUser.setNickName(jsonObject.getString("nickName"));
                            abUser.setHeadImg(jsonObject.getString("headImg"));
                            abUser.setId(jsonObject.getLong("id"));
                            managerIdList[i] = jsonObject.getLong("id");
                            mDatas.add(abUser);
                        }
                        // A fresh adapter is set on every load, so rows from the previous load are
                        // dropped.
                        adminLv.setAdapter(new CommonAdapter<AbUser>(CampaignAdminActivity.this,mDatas,R.layout.listview_item_admin) {
                            @Override
                            public void convert(ViewHolder helper, final AbUser user) {
                                DownloadPic.loadHeadIMG(CampaignAdminActivity.this,(ImageView) helper.getView(R.id.userHead),user.getHeadImg());
                                helper.setText(R.id.userName, user.getName());
                                // Storing the id as the delete button's tag lets the click handler
                                // read the id of whichever user the recycled row currently shows.
                                helper.setViewTag(R.id.userDelete,user.getId());
                                helper.setOnClickListener(R.id.userDelete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cast works because setViewTag received an autoboxed
                                        // long; it is copied into a final local for the dialog
                                        // callback.
                                        final long id = (Long) v.getTag();
                                        CloseDialog closeDialog = new CloseDialog(CampaignAdminActivity.this);
                                        closeDialog.setContent("删除管理员","您确定要删除该管理员吗？");
                                        closeDialog.setDialogCallback(new CloseDialog.DialogCallback() {
                                            @Override
                                            public void dialogdo(String string) {
                                                // Only the "ok" result triggers removal; any other
                                                // string closes without a request.
                                                if (string.equals("ok")){
                                                    deleteManager(id);
                                                }
                                            }
                                        });
                                        closeDialog.show();

                                    }
                                });
                            }
                        });
                        
                        // With zero managers, showErrorTip sees an empty list and shows the
                        // failure panel with this text instead of a toast.
                        if(mDatas.size()>0){
                        	dismissLoadingView();
                        }else{
                        	showErrorTip("暂时没有管理员");
                        }
                    } else {
                        // A non-zero status is expected to carry data.errorMsg; if it does not,
                        // the JSONException goes to the catch below.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminActivity.this, "" + errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(CampaignAdminActivity.this, "解释错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // Connection errors get a fixed message; otherwise the server's errorMsg is shown
                // when the error body parsed as JSON, and no toast appears if neither applies.
                if(throwable instanceof ConnectException){
                    T.showShort(CampaignAdminActivity.this, "网络连接错误");
                } else if(errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rows from an earlier load stay visible after a failed reload; only an empty list
                // gets the retry panel.
                dismissLoadingView();
                if (adminLv != null && adminLv.getCount() <= 0) {
                    showErrorTip("加载失败");
                }

            }
        });
    }
    /**
     * When the list is empty, reuses loadingView as a failure panel: the spinner is hidden and the
     * failure layout is shown, and tapping it calls loadAdminData again. When rows exist, it shows
     * a toast and leaves the list as it is.
     */
    private void showErrorTip(String errorMsg) {
		if (adminLv != null && adminLv.getCount() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			llLoadFail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAdminData();
				}
			});
			tvLoadFail.setText(errorMsg);
		} else {
			T.showShort(this, errorMsg);
		}
	}

    /**
     * Posts eventId, sessionCode and userId to removeManager; onStart shows a blocking dialog and
     * onFinish closes it whether the request succeeds or fails.
     */
    private void deleteManager(long id){
        RequestParams params = new RequestParams();
        params.put("eventId", campaignId);
        params.put("sessionCode", sessionCode);
        params.put("userId",id);
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/removeManager.do";
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            	showLoadingDialog("正在删除,请稍候...");
            }
            @Override
            public void onFinish() {
            	dismissLoadingDialog();
            }
            @Override
            public void onSuccess(int code, Header[] headers,
                                  JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ( "0".equals(status)) {
                    	// The loading view covers the list until the reload's own callbacks hide
                    	// it or show the empty tip, so the removed manager is gone when the list
                    	// reappears.
                    	showLoadingView();
                    	loadAdminData();
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminActivity.this, "" + errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(CampaignAdminActivity.this, "解释错误");
                }

            }
            // A failed removal does not reload, so the list keeps its current rows.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if(throwable instanceof ConnectException){
                    T.showShort(CampaignAdminActivity.this, "网络连接错误");
                } else if(errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Empty here; the views are bound in onCreate.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {

    }

    @OnClick(R.id.barBack)
    private void barBack(View view){
        finish();
    }

    @OnClick(R.id.adminAdd)
    private void adminAdd(View view){
        Intent intent=new Intent(this,CampaignAdminAddActivity.class);
        intent.putExtra("sessionCode",sessionCode);
        intent.putExtra("campaignId",campaignId);
        // Null when no load has succeeded yet; the add screen then treats the existing managers as
        // an empty set.
        intent.putExtra("managerIdList", managerIdList);
        startActivity(intent);
    }

}
