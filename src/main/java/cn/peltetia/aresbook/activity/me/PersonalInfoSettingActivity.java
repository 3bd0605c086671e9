/*
 * Settings screen reached from the profile: it shows the account creation time passed in by the
 * caller, opens the about and change-password screens, and logs the user out. Logout first posts
 * the stored session code to the server's logout endpoint. It then logs out locally through
 * UserController, resets the team count kept in BaseApplication to zero, starts MainActivity,
 * broadcasts COM.MAIN.UPDATENOTICE with isShow false and closes itself. The server call is
 * asynchronous, so the local steps do not wait for its answer.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人信息设置,如关于,修改密码,退出
 *
 */
public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private BaseApplication baseApplication;
	
	private ImageView settingBarBrackIV=null;
	private Button settingLogout=null;
	private TextView createTimeTv=null;
	private Button about;
	private Button changePassword;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_info_setting);
        baseApplication = (BaseApplication)getApplication();
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void initViews() {
		this.settingBarBrackIV=(ImageView) findViewById(R.id.settingBarBrackIV);
		this.settingLogout=(Button) findViewById(R.id.settingLogout);
		this.createTimeTv=(TextView) findViewById(R.id.createTimeTv);
		this.about = (Button) findViewById(R.id.about);
		this.changePassword = (Button) findViewById(R.id.modify);
	}

	private void initDatas(){
		// The caller adds createTime only after a successful profile load; without it the layout's
		// own text stays.
		String createTime=getIntent().getStringExtra("createTime");
		if(createTime!=null)this.createTimeTv.setText(createTime);
	}

	@Override
	protected void initEvents() {
		this.settingBarBrackIV.setOnClickListener(this);
		this.settingLogout.setOnClickListener(this);
		this.about.setOnClickListener(this);
		this.changePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingBarBrackIV:
			finish();
			break;
		case R.id.about://关于书页
			startActivity(PersonalInfoSettingAboutActivity.class);
			break;
		case R.id.modify://修改密码
            // Changing the password needs a stored user; with none the click is ignored.
            if(UserController.getInstance(this).getUserInfo() == null) return;
			startActivity(PersonalInfoSettingChangePasswordActivity.class);
			break;
		case R.id.settingLogout:
			
            UserController userController = UserController.getInstance(this);
            // With no stored user the click does nothing, so none of the logout steps below run.
            if(userController.getUserInfo() == null) return;
            
			// The session code is put into the request before loginOut runs locally, so the server
			// call uses the code of the user being logged out.
			userLoginOut(userController.getUserInfo());
			userController.loginOut();
			baseApplication.setMyTeamCount(0);
			
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            // Sent after MainActivity is started; receivers of COM.MAIN.UPDATENOTICE get isShow
            // set to false.
            sendBroadcast(new Intent("COM.MAIN.UPDATENOTICE").putExtra("isShow",false));
            finish();
			break;
		}
	}
	
    private void userLoginOut(AbUser abUser){
    	
        // Posts only the session code. The empty onStart and onFinish mean no loading dialog is
        // shown.
        String url = AbConstants.BASE_API_ROOT + "/api/abUser/logout.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode",abUser.getSessionCode());
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            private AbUser u = null;

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	
                try {
                    String status=response.getString("status");
                    
					// Status 0 shows a logged-out toast. Any other status shows the HTTP code and
					// data.errorMsg joined by " : ", for example 200 : message.
					if("0".equals(status)){
						T.showShort(PersonalInfoSettingActivity.this, "用户已退出，请重新登录！");
						
                    }else {
                        JSONObject dataJson=response.getJSONObject("data");
                        String errorMsg=dataJson.getString("errorMsg");
                        T.showShort(PersonalInfoSettingActivity.this, statusCode+" : "+errorMsg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("error", "hots news XmlPullParserException error");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	// A failed request is only printed. The local logout has already gone ahead
            	// whatever the outcome.
            	throwable.printStackTrace();
            	System.out.println("--------------------------->Login forgetPassword sendValidCode post onFailure : 加载失败！！！");
            }
        });
    }
}
