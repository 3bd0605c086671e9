package cn.peltetia.aresbook.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.RongCloudEvent;
import cn.peltetia.aresbook.activity.campaign.CampaignAuditingActivity;
import cn.peltetia.aresbook.activity.locker.AllTeamActivity;
import cn.peltetia.aresbook.activity.locker.RequestJoinActivity;
import cn.peltetia.aresbook.activity.me.NewFriendsRequestActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.campaign.CampaignMainFragment;
import cn.peltetia.aresbook.fragment.career.CareerMainFragment;
import cn.peltetia.aresbook.fragment.circle.CircleMainFragment;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.fragment.me.MeMainFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.HandyTextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnFragmentInteractionListener {


    private HandyTextView mainTabCampaignHtv;
    private HandyTextView mainTabLockerHtv;
    private ImageView mainTabCareerIv;
    private HandyTextView mainTabCircleHtv;
    private HandyTextView mainTabMeHtv;
    private View mainTabCampaignHtvBg;
    private View mainTabLockerHtvBg;
    private View mainTabCareerIvBg;
    private View mainTabCircleHtvBg;
    private View mainTabMeHtvBg;
    private UserController mUserController;

    private boolean isFirst = false;
    /**
     * Index of the selected tab, 0 to 4. It starts at -1 so the first loadFragment(0) in onCreate
     * is not skipped, because loadFragment ignores the index already held here.
     */
    private int position = -1;


    //存放当前城市
    public static String currentCity = "";
    private BaseApplication baseApplication;
    //存放当前用户对象
    private AbUser user;
    private UpdateLoadFragmentReceiver receiver;

    private UpdateNoticeReceiver updateNoticeReceiver;
    public static boolean isConnectToRongCloud = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUserController = UserController.getInstance(this);
        initViews();
        initEvents();
        // Tab 0 does not read baseApplication, which is assigned just below. Starting on tab 1
        // would need baseApplication assigned first.
        loadFragment(0);

        baseApplication = (BaseApplication) getApplication();

        //注册活动接收的广播类
        receiver = new UpdateLoadFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.MAIN.UPDATEFRAGMENT");
        registerReceiver(receiver, filter);

        updateNoticeReceiver = new UpdateNoticeReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("COM.MAIN.UPDATENOTICE");
        registerReceiver(updateNoticeReceiver, filter1);
        sendBroadcast(new Intent("COM.ME.FRIENDREQUEST"));


        Context context = getApplicationContext();


        // Push registration and its service both use the application context, so neither holds a
        // reference to this activity.
        XGPushManager.registerPush(context);
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service); // start service
    }

    @Override
    protected void onResume() {
        super.onResume();
        AbUser currentUser = mUserController.getUserInfo();
        System.out.println("--------------------->Main Activity onResume currentUser : " + currentUser);
        // Connects to RongCloud only while the static flag is false and the stored token is
        // neither null nor empty. The flag turns true only in the connect onSuccess, so after an
        // error the next onResume tries again.
        if (isConnectToRongCloud == false && currentUser != null && currentUser.getToken() != null && !("").equals(currentUser.getToken()))
            httpGetTokenSuccess(currentUser.getToken());
        // With no signed-in user, a selected me tab (4) is replaced by the campaign tab.
        if (currentUser == null) {
            if (position == 4) {
                loadFragment(0);
            } else {
                loadFragment(position);
            }
        }

        // A push click carries customContent as a JSON object with a "type" field. Bad JSON or a
        // missing field throws JSONException, which is caught and only printed. Types other than
        // FR, TR, EMR and ER are ignored.
        final XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                try {
                    //将自定义推送的String转换成JSON

                    JSONObject object = new JSONObject(customContent);

                    String key = object.getString("type");
                    if (key != null && key.equals("FR")) {

                        Intent intent = new Intent(this, NewFriendsRequestActivity.class);

                        startActivity(intent);
                    } else if (key != null && key.equals("TR")) {  //组队申请
                        object.getString("type");
                        // TR requires requestUserId and id as longs and name and image as strings.
                        // Any missing field aborts before startActivity.
                        Intent intent = new Intent(this, RequestJoinActivity.class);
                        intent.putExtra("requestUserId", object.getLong("requestUserId"));
                        intent.putExtra("id", object.getLong("id"));
                        intent.putExtra("name", object.getString("name"));
                        intent.putExtra("image", object.getString("image"));

                        startActivity(intent);
                    } else if (key != null && key.equals("EMR")) {
                        // EMR broadcasts COM.CAMPAIGN.CHANGE, then selects the campaign tab. If
                        // that tab is already selected, loadFragment leaves it as it is.
                        sendBroadcast(new Intent("COM.CAMPAIGN.CHANGE"));
                        loadFragment(0);
                    } else if (key != null && key.equals("ER") && currentUser != null) {
                        // ER passes the current user's sessionCode, and the push's abEventId as
                        // campaignId.
                        Intent intent = new Intent(this, CampaignAuditingActivity.class);
                        intent.putExtra("sessionCode", currentUser.getSessionCode());
                        intent.putExtra("campaignId", object.getLong("abEventId"));
                        startActivity(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one the activity was
        // created with. onResume, which reads the push click, runs after this.
        setIntent(intent);
    }

    @Override
    protected void initViews() {
        mainTabCampaignHtv = (HandyTextView) findViewById(R.id.main_tab_campaign_htv);
        mainTabLockerHtv = (HandyTextView) findViewById(R.id.main_tab_locker_htv);
        mainTabCareerIv = (ImageView) findViewById(R.id.main_tab_career_iv);
        mainTabCircleHtv = (HandyTextView) findViewById(R.id.main_tab_circle_htv);
        mainTabMeHtv = (HandyTextView) findViewById(R.id.main_tab_me_htv);
        mainTabCampaignHtvBg = findViewById(R.id.main_tab_campaign_htv_bg);
        mainTabLockerHtvBg = findViewById(R.id.main_tab_locker_htv_bg);
        mainTabCareerIvBg = findViewById(R.id.main_tab_career_iv_bg);
        mainTabCircleHtvBg = findViewById(R.id.main_tab_circle_htv_bg);
        mainTabMeHtvBg = findViewById(R.id.main_tab_me_htv_bg);
        tvNum = (TextView) findViewById(R.id.tv_num);
    }


    @Override
    protected void initEvents() {
        mainTabCampaignHtv.setOnClickListener(this);
        mainTabLockerHtv.setOnClickListener(this);
        mainTabCareerIv.setOnClickListener(this);
        mainTabCircleHtv.setOnClickListener(this);
        mainTabMeHtv.setOnClickListener(this);

        // The unread listener below is registered for these conversation types only.
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE
                , Conversation.ConversationType.DISCUSSION
                , Conversation.ConversationType.GROUP
                , Conversation.ConversationType.SYSTEM
                , Conversation.ConversationType.APP_PUBLIC_SERVICE
                , Conversation.ConversationType.PUBLIC_SERVICE};
        Handler handler = new Handler();
        // The listener is registered 500 ms later on the main thread handler created here. tvNum
        // is bound in initViews, which runs before initEvents.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 500);
    }

    private void httpGetTokenSuccess(String token) {
        try {
            Log.e("LoginActivity", "---------onSuccess gettoken----------:" + token);
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.e("LoginActivity", "---------onTokenIncorrect userId----------:");

                    getToken();

                }

                @Override
                public void onSuccess(String userId) {
                    Log.e("LoginActivity", "---------onSuccess userId----------:" + userId);
                    RongCloudEvent.getInstance().setOtherListener();
                    if (isFirst) {
                    }
                    // The static flag is set only here; onError and onTokenIncorrect leave it
                    // false.
                    isConnectToRongCloud = true;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("LoginActivity", "---------onError ----------:" + errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a new RongCloud token using sessionCode. Status "0" stores data as the
     * token on user and connects again with it, and status "1" signs the user out. Without a
     * signed-in user nothing is sent. Other statuses and failed requests are ignored.
     */
    private void getToken(){

        user = UserController.getInstance(this).getUserInfo();
        if(user!=null){

            RequestParams params = new RequestParams();
            params.put("sessionCode",user.getSessionCode());

            String url = AbConstants.BASE_API_ROOT+"/api/abUser/getToken.do";
            AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try{
                        if(response.getString("status").equals("1")){
                            UserController userController = UserController.getInstance(MainActivity.this);
                            if(userController.getUserInfo()!=null){
                                userController.loginOut();
                            }
                        }else if(response.getString("status").equals("0")){
                            user.setToken(response.getString("data"));
                            httpGetTokenSuccess(user.getToken());
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Replaces whatever fragment is in main_content. Callers pass a new instance each time, so a
     * tab's fragment state is not kept across switches.
     */
    private void changeFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, targetFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_campaign_htv:
                loadFragment(0);
                break;
            case R.id.main_tab_locker_htv:
                loadFragment(1);
                break;
            case R.id.main_tab_career_iv:
                loadFragment(2);
                break;
            case R.id.main_tab_circle_htv:
                loadFragment(3);
                break;
            case R.id.main_tab_me_htv:
                loadFragment(4);
                break;
        }
    }

    /**
     * Selects a tab by index: 0 campaign, 1 locker, 2 career, 3 circle, 4 me. Does nothing when
     * tabIndex equals position or lies outside 0 to 4. Each branch resets all five tabs so only
     * one shows the selected text color, icon and background. Tabs 1 and 4 can set position inside
     * a network callback, so a second tap on the same tab before the reply starts another request.
     */
    public void loadFragment(int tabIndex) {
        if (position != tabIndex) {
            switch (tabIndex) {
                case 0:
                    position = 0;

                    mainTabCampaignHtv
                            .setTextColor(getResources().getColor(
                                    R.color.maintab_text_selected_color));
                    mainTabCampaignHtv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(
                                    R.drawable.btn_campaign_h), null, null);
                    mainTabCampaignHtvBg
                            .setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_selected_bg));

                    mainTabLockerHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabLockerHtv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(
                                    R.drawable.btn_locker_room_n), null, null);
                    mainTabLockerHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabCareerIv
                            .setImageResource(R.drawable.btn_career_n);
                    mainTabCareerIvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabCircleHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabCircleHtv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(
                                    R.drawable.btn_circle_n), null, null);
                    mainTabCircleHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabMeHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabMeHtv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(
                                    R.drawable.btn_me_n), null, null);
                    mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                            R.color.maintab_text_normal_bg));

                    changeFragment(CampaignMainFragment.newInstance());
                    break;
                case 1://我的球队

                    // The count request runs only for a signed-in user. A status "0" reply stores
                    // data as the team count, and any other status leaves the cached count
                    // unchanged.
                    user = UserController.getInstance(this).getUserInfo();
                    if(user!=null){

                        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
                        params.addBodyParameter("sessionCode",user.getSessionCode());
                        String url = AbConstants.BASE_API_ROOT+"/api/abTeam/myTeamCount.do";
                        loadData(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading dialog shown here is dismissed on failure and after
                                // a reply is parsed.
                                showLoadingDialog("玩命加载中");
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject.getString("status").equals("0")) {
                                        baseApplication = (BaseApplication) getApplication();
                                        baseApplication.setMyTeamCount(jsonObject.getInt("data"));
                                    } else if (jsonObject.getString("status").equals("1")) {

                                    }
                                    dismissLoadingDialog();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    dismissLoadingDialog();
                                }
                            }

                        });
                    }

                    // This reads the count cached before the request above returns; that reply
                    // only updates BaseApplication for later calls. A positive count selects the
                    // locker tab, a negative one opens AllTeamActivity, and zero falls back to
                    // asking the server for the team list.
                    if (baseApplication.getMyTeamCount() != 0) {
                        if (baseApplication.getMyTeamCount() > 0) {
                            position = 1;
                            mainTabCampaignHtv
                                    .setTextColor(getResources().getColor(
                                            R.color.maintab_text_normal));
                            mainTabCampaignHtv
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_campaign_n),
                                            null, null);
                            mainTabCampaignHtvBg.setBackgroundColor(getResources()
                                    .getColor(R.color.maintab_text_normal_bg));

                            mainTabLockerHtv.setTextColor(getResources().getColor(
                                    R.color.maintab_text_selected_color));
                            mainTabLockerHtv
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_locker_room_h),
                                            null, null);
                            mainTabLockerHtvBg.setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_selected_bg));

                            mainTabCareerIv.setImageResource(R.drawable.btn_career_n);
                            mainTabCareerIvBg.setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_normal_bg));

                            mainTabCircleHtv.setTextColor(getResources().getColor(
                                    R.color.maintab_text_normal));
                            mainTabCircleHtv
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_circle_n),
                                            null, null);
                            mainTabCircleHtvBg
                                    .setBackgroundColor(getResources().getColor(
                                            R.color.maintab_text_normal_bg));

                            mainTabMeHtv.setTextColor(getResources().getColor(
                                    R.color.maintab_text_normal));
                            mainTabMeHtv
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            null,
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_me_n),
                                            null, null);
                            mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_normal_bg));
                            changeFragment(LockerMainFragment.newInstance());
                        } else {
                            startActivity(new Intent(this,AllTeamActivity.class));
                        }
                    } else {
                        // Zero-count path: for a signed-in user the team list is fetched. An empty
                        // list opens AllTeamActivity, a non-empty one selects the locker tab, and
                        // status "1" opens LoginActivity. Without a user, LoginActivity opens at
                        // once.
                        if(UserController.getInstance(this).getUserInfo()!=null){

                            RequestParams params = new RequestParams();
                            params.put("sessionCode",UserController.getInstance(this).getUserInfo().getSessionCode());

                            String url = AbConstants.BASE_API_ROOT+"/api/abTeam/myTeam.do";
                            AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){

                                @Override
                                public void onSuccess(int code, Header[] headers, JSONObject response) {
                                    try{
                                        if(response.getString("status").equals("0")){
                                            if(response.getJSONArray("data").length()==0){
                                                startActivity(new Intent(MainActivity.this,AllTeamActivity.class));
                                            }else{
                                                changeFragment(LockerMainFragment.newInstance());
                                                position = 1;
                                                mainTabCampaignHtv
                                                        .setTextColor(getResources().getColor(
                                                                R.color.maintab_text_normal));
                                                mainTabCampaignHtv
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.btn_campaign_n),
                                                                null, null);
                                                mainTabCampaignHtvBg.setBackgroundColor(getResources()
                                                        .getColor(R.color.maintab_text_normal_bg));

                                                mainTabLockerHtv.setTextColor(getResources().getColor(
                                                        R.color.maintab_text_selected_color));
                                                mainTabLockerHtv
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.btn_locker_room_h),
                                                                null, null);
                                                mainTabLockerHtvBg.setBackgroundColor(getResources().getColor(
                                                        R.color.maintab_text_selected_bg));

                                                mainTabCareerIv.setImageResource(R.drawable.btn_career_n);
                                                mainTabCareerIvBg.setBackgroundColor(getResources().getColor(
                                                        R.color.maintab_text_normal_bg));

                                                mainTabCircleHtv.setTextColor(getResources().getColor(
                                                        R.color.maintab_text_normal));
                                                mainTabCircleHtv
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.btn_circle_n),
                                                                null, null);
                                                mainTabCircleHtvBg
                                                        .setBackgroundColor(getResources().getColor(
                                                                R.color.maintab_text_normal_bg));

                                                mainTabMeHtv.setTextColor(getResources().getColor(
                                                        R.color.maintab_text_normal));
                                                mainTabMeHtv
                                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                                null,
                                                                getResources()
                                                                        .getDrawable(
                                                                                R.drawable.btn_me_n),
                                                                null, null);
                                                mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                                                        R.color.maintab_text_normal_bg));
                                            }
                                        }else if(response.getString("status").equals("1")){
                                            startActivity(new Intent(MainActivity.this,LoginActivity.class));
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(
                                        int statusCode, Header[] headers, Throwable throwable,
                                        JSONObject errorResponse) {

                                }
                            });

                        }else{
                            startActivity(new Intent(this,LoginActivity.class));
                        }

                    }
                    break;
                case 2:
                    // Without a signed-in user the career tab is not selected. The user sees a
                    // toast and LoginActivity, and position keeps its old value.
                    if(mUserController.getUserInfo() == null){
                        T.showShort(this,"您尚未登录！");
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    position = 2;
                    mainTabCampaignHtv
                            .setTextColor(getResources().getColor(
                                    R.color.maintab_text_normal));
                    mainTabCampaignHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_campaign_n),
                                    null, null);
                    mainTabCampaignHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabLockerHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabLockerHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_locker_room_n),
                                    null, null);
                    mainTabLockerHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabCareerIv.setImageResource(R.drawable.btn_career_h);
                    mainTabCareerIvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_selected_bg));

                    mainTabCircleHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabCircleHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_circle_n),
                                    null, null);
                    mainTabCircleHtvBg
                            .setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_normal_bg));

                    mainTabMeHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabMeHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_me_n),
                                    null, null);
                    mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                            R.color.maintab_text_normal_bg));

                    changeFragment(CareerMainFragment.newInstance());
                    break;

                // The circle tab needs no signed-in user. Unlike the other tabs, it swaps the
                // fragment before recoloring.
                case 3:
                    changeFragment(CircleMainFragment.newInstance());
                    position = 3;
                    mainTabCampaignHtv
                            .setTextColor(getResources().getColor(
                                    R.color.maintab_text_normal));
                    mainTabCampaignHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_campaign_n),
                                    null, null);
                    mainTabCampaignHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabLockerHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabLockerHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_locker_room_n),
                                    null, null);
                    mainTabLockerHtvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabCareerIv
                            .setImageResource(R.drawable.btn_career_n);
                    mainTabCareerIvBg.setBackgroundColor(getResources()
                            .getColor(R.color.maintab_text_normal_bg));

                    mainTabCircleHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_selected_color));
                    mainTabCircleHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_circle_h),
                                    null, null);
                    mainTabCircleHtvBg
                            .setBackgroundColor(getResources().getColor(
                                    R.color.maintab_text_selected_bg));

                    mainTabMeHtv.setTextColor(getResources().getColor(
                            R.color.maintab_text_normal));
                    mainTabMeHtv
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.btn_me_n),
                                    null, null);
                    mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                            R.color.maintab_text_normal_bg));
                    break;
                // The me tab is selected only after the heartbeat request answers with status "0".
                // Until then position and the tab colors keep their old state.
                case 4:
                    if(UserController.getInstance(this).getUserInfo()!=null){

                        user = UserController.getInstance(this).getUserInfo();
                        RequestParams params = new RequestParams();
                        params.put("sessionCode",user.getSessionCode());

                        String url = AbConstants.BASE_API_ROOT+"/api/abUser/heardbeat.do";
                        AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int code, Header[] headers, JSONObject response) {
                                try{
                                    // Status "1" signs the user out at once and shows a dialog
                                    // that outside touches cannot dismiss. Both buttons sign out
                                    // again if needed and open LoginActivity.
                                    if(response.getString("status").equals("1")){
                                        UserController.getInstance(MainActivity.this).loginOut();
                                        AlertDialog dailog = showAlertDialog("提示", "登录过时,请退出或重新登录", "重新登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                UserController userController = UserController.getInstance(MainActivity.this);
                                                if(userController.getUserInfo()!=null){
                                                    userController.loginOut();
                                                }
                                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                            }
                                        }, "退出", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                UserController userController = UserController.getInstance(MainActivity.this);
                                                if(userController.getUserInfo()!=null){
                                                    userController.loginOut();
                                                }
                                                startActivity(new Intent(MainActivity.this, LoginActivity.class));

                                            }
                                        });

                                        dailog.setCancelable(false);// 提示框外点击无效，逼用户要么选择重新登陆，要么退出
                                        // The search key is consumed so it cannot act on the
                                        // dialog. Every other key is passed on.
                                        dailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog,
                                                                 int keyCode, KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_SEARCH ? true
                                                        : false) {
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                    }else if(response.getString("status").equals("0")){

                                        // Position is updated only here, after the server has
                                        // confirmed the session.
                                        position = 4;
                                        mainTabCampaignHtv
                                                .setTextColor(getResources().getColor(
                                                        R.color.maintab_text_normal));
                                        mainTabCampaignHtv
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        getResources()
                                                                .getDrawable(
                                                                        R.drawable.btn_campaign_n),
                                                        null, null);
                                        mainTabCampaignHtvBg.setBackgroundColor(getResources()
                                                .getColor(R.color.maintab_text_normal_bg));

                                        mainTabLockerHtv.setTextColor(getResources().getColor(
                                                R.color.maintab_text_normal));
                                        mainTabLockerHtv
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        getResources()
                                                                .getDrawable(
                                                                        R.drawable.btn_locker_room_n),
                                                        null, null);
                                        mainTabLockerHtvBg.setBackgroundColor(getResources()
                                                .getColor(R.color.maintab_text_normal_bg));

                                        mainTabCareerIv
                                                .setImageResource(R.drawable.btn_career_n);
                                        mainTabCareerIvBg.setBackgroundColor(getResources()
                                                .getColor(R.color.maintab_text_normal_bg));

                                        mainTabCircleHtv.setTextColor(getResources().getColor(
                                                R.color.maintab_text_normal));
                                        mainTabCircleHtv
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        getResources()
                                                                .getDrawable(
                                                                        R.drawable.btn_circle_n),
                                                        null, null);
                                        mainTabCircleHtvBg
                                                .setBackgroundColor(getResources().getColor(
                                                        R.color.maintab_text_normal_bg));

                                        mainTabMeHtv.setTextColor(getResources().getColor(
                                                R.color.maintab_text_selected_color));
                                        mainTabMeHtv
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        null,
                                                        getResources()
                                                                .getDrawable(
                                                                        R.drawable.btn_me_h),
                                                        null, null);
                                        mainTabMeHtvBg.setBackgroundColor(getResources().getColor(
                                                R.color.maintab_text_selected_bg));

                                        changeFragment(MeMainFragment.newInstance());
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(
                                    int statusCode, Header[] headers, Throwable throwable,
                                    JSONObject errorResponse) {
                                showShortToast("请求失败");
                                // Only a 500 reply whose data.code is "2102" signs the user out
                                // and opens LoginActivity. Any other failure shows just the toast.
                                if (statusCode == 500) {
                                    if (errorResponse != null) {
                                        try {
                                            if (errorResponse.getJSONObject("data").getString("code").equals("2102")) {
                                                UserController.getInstance(MainActivity.this).loginOut();
                                                startActivity(new Intent(MainActivity.this,LoginActivity.class));
                                            }
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        });
                    } else {
                        startActivity(new Intent(this,LoginActivity.class));
                    }
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Confirming finishes the activity and ends the process with System.exit(0), which
            // also resets static fields such as isConnectToRongCloud and currentCity. Cancel does
            // nothing.
            showAlertDialog("提示","是否退出？","确定",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            },"取消",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onFragmentInteraction(String id) {
    }


    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    private TextView tvNum;
    /**
     * The listener is public so it can be handed to RongIM from initEvents. It writes only to
     * tvNum, which must be bound before the first count arrives.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int countnum) {

            // Badge rule: 0 hides the badge, 1 to 99 shows the number (42 shows "42"), and 100 or
            // more shows "..." (150 shows "..."). A negative count also reaches the last branch
            // and shows "...".
            if (countnum == 0) {
                tvNum.setVisibility(View.GONE);
            } else if (countnum > 0 && countnum < 100) {
                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText(countnum + "");
            } else {

                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText("...");
            }
        }
    };

    private class UpdateLoadFragmentReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "position" extra defaults to 0, the campaign tab. An index equal to the
            // current one, or outside 0 to 4, changes nothing.
            int count = intent.getIntExtra("position", 0);
            loadFragment(count);
        }

    }

    private class UpdateNoticeReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver can only hide the badge. A missing extra counts as false, and isShow
            // true leaves the badge as it is, since only mCountListener makes it visible.
            if (!intent.getBooleanExtra("isShow", false)) {
                tvNum.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(updateNoticeReceiver);

    }

    /**
     * Sends one request with a new xUtils HttpUtils client per call, and cached responses expire
     * after 1000 ms. Null params are replaced with an empty set, and query parameters are logged
     * when present.
     */
    protected void loadData(HttpRequest.HttpMethod method, String url, com.lidroid.xutils.http.RequestParams params, RequestCallBack<String> callBack) {
        HttpUtils http = new HttpUtils();
        //设置当前网络环境下的缓存过期时间,单位毫秒
        http.configCurrentHttpCacheExpiry(1000);
        // allowD is static, so this turns on xUtils debug logging for the whole process, not just
        // this request.
        LogUtils.allowD = true;
        if (params != null) {
            if (params.getQueryStringParams() != null) {
                LogUtils.d(url + params.getQueryStringParams().toString());
            }
        } else {
            params = new com.lidroid.xutils.http.RequestParams();
        }

        http.send(method, url, params, callBack);

    }

}
