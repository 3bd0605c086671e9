/*
 * Runs the sign-in screen, which keeps three forms (login, register, forgotten password) in one
 * layout and swaps between them by toggling their visibility in onClick. Each submit reads its
 * form's fields, posts them to the server through AsyncHttpUtil, and handles the JSON reply in an
 * anonymous handler. In that handler, status "0" means success; otherwise data.errorMsg is shown.
 * A successful login stores the user through UserController and opens MainActivity, while register
 * and password reset return to the login form. The verification-code button starts a background
 * countdown that reaches the UI only through the handler field, guarded by the destroyed flag.
 */
package cn.peltetia.aresbook.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.LoginRegisterAgreement;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.service.MyTeamService;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushConfig;

import java.net.ConnectException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every button and link; onClick routes by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each switching case in onClick hides one of these containers and shows another.
	 */
	private View loginForm, forgetPasswordForm, registerForm;
	private Button loginBtn,fpConfirmBtn,registerBtn, fpSendValidCodeBtn;
	private View loginToFpTv, loginToRegTv, fpToLoginTv, fpToRegTv, regToLoginTv;
	private TextView appAgreement;
	private UserController mUserController;
	
	private EditText loginUsernameEt, loginPasswordEt, registerUsernameEt, 
	registerPasswordEt, reRegisterPasswordEt,fpPhoneEt,fpPasswordEt,
	fpValidCodeEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Used by the login reply to persist the signed-in user.
		mUserController = UserController.getInstance(this);
		// initViews must run first, because initEvents attaches listeners to the views it looks up
		// and would hit null fields otherwise.
		initViews();
		initEvents();
		
	}

	@Override
	protected void onDestroy() {
		// The flag is raised first so the countdown thread stops at its next check. Removing the
		// queued countdown messages keeps the handler from relabelling the button after the
		// activity is gone.
		destroyed = true;
		handler.removeMessages(38178);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		loginForm = findViewById(R.id.loginForm);
		loginBtn = (Button)findViewById(R.id.loginBtn);
		loginToFpTv = findViewById(R.id.loginToFpTv);
		loginToRegTv = findViewById(R.id.loginToRegTv);
		loginUsernameEt = (EditText)findViewById(R.id.loginUsernameEt);
		loginPasswordEt = (EditText)findViewById(R.id.loginPasswordEt);
		
		registerForm = findViewById(R.id.registerForm);
		registerUsernameEt = (EditText)findViewById(R.id.registerUsernameEt);
		registerPasswordEt = (EditText)findViewById(R.id.registerPasswordEt);
		reRegisterPasswordEt = (EditText)findViewById(R.id.reRegisterPasswordEt);
		registerBtn = (Button)findViewById(R.id.registerBtn);
		regToLoginTv = findViewById(R.id.regToLoginTv);
		appAgreement=(TextView) findViewById(R.id.appAgreement);
		
		forgetPasswordForm = findViewById(R.id.forgetPasswordForm);
		fpPhoneEt = (EditText)findViewById(R.id.fpPhoneEt);
		fpPasswordEt = (EditText)findViewById(R.id.fpPasswordEt);
		fpValidCodeEt = (EditText)findViewById(R.id.fpValidCodeEt);
		fpSendValidCodeBtn = (Button)findViewById(R.id.fpSendValidCodeBtn);
		fpConfirmBtn = (Button)findViewById(R.id.fpConfirmBtn);
		fpToLoginTv = findViewById(R.id.fpToLoginTv);
		fpToRegTv = findViewById(R.id.fpToRegTv);
	}

	@Override
	protected void initEvents() {
		loginBtn.setOnClickListener(this);
		loginToFpTv.setOnClickListener(this);
		loginToRegTv.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		regToLoginTv.setOnClickListener(this);
		fpSendValidCodeBtn.setOnClickListener(this);
		fpConfirmBtn.setOnClickListener(this);
		fpToLoginTv.setOnClickListener(this);
		fpToRegTv.setOnClickListener(this);
		appAgreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appAgreement:{
			Intent intent=new Intent(LoginActivity.this, LoginRegisterAgreement.class);
			startActivity(intent);
		}
		break;
		case R.id.loginBtn:
			login();
			break;
		case R.id.loginToFpTv:
			loginForm.setVisibility(View.GONE);
			forgetPasswordForm.setVisibility(View.VISIBLE);
			break;
		case R.id.loginToRegTv:
			loginForm.setVisibility(View.GONE);
			registerForm.setVisibility(View.VISIBLE);
			break;
		case R.id.registerBtn:
			register();
			break;
		case R.id.regToLoginTv:
			registerForm.setVisibility(View.GONE);
			loginForm.setVisibility(View.VISIBLE);
			// Clearing the login fields here also applies to a successful registration, which
			// reaches this case through performClick.
			loginUsernameEt.setText("");
			loginPasswordEt.setText("");
			break;
		case R.id.fpSendValidCodeBtn:
			// Input that is empty after trimming gets one prompt, and 1 to 10 characters get
			// another; any input of 11 or more characters sends the code. The length checks use
			// the untrimmed text, so " 123" counts as 4 characters.
			if(fpPhoneEt.getText().toString().trim().equals("")){
				T.showShort(this, "请输入号码");
			}
			else if(fpPhoneEt.getText().toString().length()<11
					&& fpPhoneEt.getText().toString().length()>0){
				T.showShort(this, "请输入正确手机号码");
			}else{
				sendValidCode();
				// The button is disabled and relabelled before the thread starts, so further taps
				// cannot start a second countdown while this one runs.
				fpSendValidCodeBtn.setText("正在发送（60）");
				fpSendValidCodeBtn.setEnabled(false);
				sending = 60;
				// The background ticker sleeps one second, decrements sending and posts message
				// 38178 to the handler. Starting at 60, it posts 61 times, the last time with
				// sending at -1, which the handler treats as the end, so the button unlocks after
				// about 61 seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while(sending>=0 && !destroyed){
							try {
								Thread.sleep(1000);
								// Checked again after the sleep so that no message is posted once
								// onDestroy has run during the sleep.
								if (destroyed) break;
								sending--;
								handler.sendEmptyMessage(38178);
							} catch (InterruptedException e) {
								// An interruption is only logged, and the loop keeps counting.
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
			
			break;
		case R.id.fpConfirmBtn :
			forgetPassword();
			break;
		case R.id.fpToLoginTv :
			forgetPasswordForm.setVisibility(View.GONE);
			loginForm.setVisibility(View.VISIBLE);
			break;
		case R.id.fpToRegTv:
			forgetPasswordForm.setVisibility(View.GONE);
			registerForm.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Seconds left in the countdown; the ticker thread writes it and the handler reads it when
	 * relabelling the button.
	 */
	private int sending = 60;
	/** Set when the activity is destroyed so that the countdown stops. */
	private volatile boolean destroyed = false;
	/**
	 * Built on the main thread together with the activity, so handleMessage runs on the UI thread
	 * where the button may be touched; the ticker thread only posts to it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The destroyed check also covers messages already being delivered when onDestroy ran.
			if(msg.what==38178 && !destroyed){
				fpSendValidCodeBtn.setText("正在发送（"+sending+"）");
				// -1 is the ticker's final value: the label set just above is replaced by the
				// original prompt and the button is enabled again.
				if(sending == -1){
					fpSendValidCodeBtn.setText("发送验证码");
					fpSendValidCodeBtn.setEnabled(true);
				}
			}
		}
	};
	
	//忘记密码
	private void forgetPassword() {
		// No local checks are made here; the trimmed phone, new password and code go straight to
		// the server, which decides whether they are valid.
		String fpPhoneStr = fpPhoneEt.getText().toString().trim();
		String fpPasswordStr = fpPasswordEt.getText().toString().trim();
		String fpValidCodeStr = fpValidCodeEt.getText().toString().trim();
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/forgetPassword.do";
		
		RequestParams params = new RequestParams();
		params.put("mobile", fpPhoneStr);
		params.put("newPassword", fpPasswordStr);
		params.put("verificationCode", fpValidCodeStr);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			private AbUser u = null;
			@Override
			public void onStart() {
				LoginActivity.this.showLoadingDialog("正在提交,请稍候...");
			}
			@Override
			public void onFinish() {
				LoginActivity.this.dismissLoadingDialog();
			}
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					// On success the fpToLoginTv case is replayed, which shows the login form
					// again.
					if("0".equals(status)){
						Toast.makeText(LoginActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
						fpToLoginTv.performClick();
					}else{
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					}
				} catch (Exception e) {
					// Any parse problem, such as a missing data or errorMsg key, is only logged,
					// so the user sees no message.
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failures are reported in this order of preference: no connection, then the
				// server's errorMsg when a JSON body came back, then a generic message.
				if (throwable instanceof ConnectException) {
					T.showShort(LoginActivity.this, "网络连接错误");
				} else if(errorResponse != null) {
					JSONObject dataJson;
					String errorMsg;
					try {
						dataJson = errorResponse.getJSONObject("data");
						errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(LoginActivity.this, "未知错误");
				}
			}
		});
		
	}

	/**
	* 发送验证码
	* */
	private void sendValidCode(){
		// Reads the phone number again itself, trimmed, and sends it with useType "F" as given.
		String fpPhoneStr = fpPhoneEt.getText().toString().trim();
		
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/sendSMS.do";
		RequestParams params = new RequestParams();
		params.put("mobile", fpPhoneStr);
		params.put("useType", "F");
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			private AbUser u = null;
			// No loading dialog is shown for this request; the button countdown started by the
			// caller is the only feedback.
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
						T.showLong(LoginActivity.this, "验证码已发送到您的手机，请注意查收！");
					}else{
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (throwable instanceof ConnectException) {
					T.showShort(LoginActivity.this, "网络连接错误");
				} else if(errorResponse != null) {
					JSONObject dataJson;
					String errorMsg;
					try {
						dataJson = errorResponse.getJSONObject("data");
						errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(LoginActivity.this, "未知错误");
				}
			}
		});
	}
	
	/**
	* 判断是否包含非法字符
	* 限定用户名中只能包含字母，数字，下划线，中划线
	*/
	public static boolean checkUserName(String str) {
		// Matches only when there is at least one character and every character is a digit, an
		// ASCII letter, an underscore or a hyphen; for example "ab_1-x" passes, while "a b" and
		// "a.b" fail.
		Pattern p = Pattern.compile("^[0-9a-zA-Z_-]+$");
		Matcher m = p.matcher(str);
		return m.matches();
	}
	private void register() {
		//获取注册数据
		String registerUsernameStr = registerUsernameEt.getText().toString().trim();
		String registerPasswordStr = registerPasswordEt.getText().toString().trim();
		String reRegisterPasswordStr = reRegisterPasswordEt.getText().toString().trim();
		
		//进行本地校验
		if(registerUsernameStr.equals("")) {
			showAlertDialog("提示","用户名不能为空！");
		}else if(!checkUserName(registerUsernameStr)){
			showAlertDialog("提示","用户名只能有数字，字母，下划线！");
		}else if(registerPasswordStr.equals("")) {
			showAlertDialog("提示","密码不能为空！");
		}else if(!registerPasswordStr.equals(reRegisterPasswordStr)) {
			showAlertDialog("提示","请确认再次密码输入是否一样！");
		}else {
			//需要提交的参数
			RequestParams params = new RequestParams();
			params.put("username", registerUsernameStr);
			params.put("password", registerPasswordStr);
			//参数提交的地址
			String url = AbConstants.BASE_API_ROOT+"/api/abUser/register.do";
			//提交服务器参数
			
			AsyncHttpUtil.post(url,params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					LoginActivity.this.showLoadingDialog("正在注册,请稍候...");
				}
				@Override
				public void onFinish() {
					LoginActivity.this.dismissLoadingDialog();
				}
				
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject response) {
					try {
						String status = response.getString("status");
						if("0".equals(status)){
							// Replaying the regToLoginTv case switches to the login form and
							// clears its fields; the new username is not copied over.
							regToLoginTv.performClick();
							Toast.makeText(LoginActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
						}else{
							JSONObject dataJson = response.getJSONObject("data");
							String errorMsg = dataJson.getString("errorMsg");
							// The refusal message here is prefixed with the HTTP code, e.g. "200 :
							// " followed by errorMsg.
							T.showShort(LoginActivity.this, code+" : "+errorMsg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.d("error", "XmlPullParserException error");
					} 
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (throwable instanceof ConnectException) {
						T.showShort(LoginActivity.this, "网络连接错误");
					} else if(errorResponse != null) {
						JSONObject dataJson;
						String errorMsg;
						try {
							dataJson = errorResponse.getJSONObject("data");
							errorMsg = dataJson.getString("errorMsg");
							T.showShort(LoginActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						T.showShort(LoginActivity.this, "未知错误");
					}
				}
			});
		}
	}

	private void login() {
		RequestParams params = new RequestParams();
		
		String username = loginUsernameEt.getText().toString().trim();
		String password = loginPasswordEt.getText().toString().trim();
		
		params.put("username", username);
		params.put("password", password);
		// The device's push token from XGPushConfig is sent along with the credentials.
		params.put("deviceToken", XGPushConfig.getToken(this));
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/login.do";
		AsyncHttpUtil.post(url,params, new JsonHttpResponseHandler(){
			private AbUser u = null;
			@Override
			public void onStart() {
				LoginActivity.this.showLoadingDialog("正在登录,请稍候...");
			}
			@Override
			public void onFinish() {
				LoginActivity.this.dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					// The service is checked and started before the status is read, so it is
					// started whether or not the login was accepted.
					if(!isServiceRunning("MyTeamService", LoginActivity.this)){
						Intent intent = new Intent(LoginActivity.this, MyTeamService.class);
						startService(intent);
					}
					String status = response.getString("status");
					if("0".equals(status)){
						// Every key below must be present; a missing one throws JSONException,
						// which the catch only logs, so nothing is saved and the login form stays
						// on screen.
						JSONObject dataJson = response.getJSONObject("data");
						String sessionCode = dataJson.getString("sessionCode");
						String token = dataJson.getString("token");
						String name = dataJson.getString("name");
						Long id = dataJson.getLong("id");
						String headImg = dataJson.getString("headImg");
						String sex = dataJson.getString("sex");
						String createTime = dataJson.getString("createTime");
						String city = dataJson.getString("city");
						String email = dataJson.getString("email");
						String mobile = dataJson.getString("mobile");
						String heavyFoot = dataJson.getString("heavyFoot");
						String height = dataJson.getString("height");
						String nickName = dataJson.getString("nickName");
						String position = dataJson.getString("position");
						String province = dataJson.getString("province");
						String username = dataJson.getString("username");
						String weight = dataJson.getString("weight");
						Integer age = dataJson.getInt("age");
						u=new AbUser();
						u.setSessionCode(sessionCode);
						u.setToken(token);
						u.setName(name);
						u.setId(id);
						u.setHeadImg(headImg);
						u.setSex(sex);
						u.setCreateTime(createTime);
						u.setCity(city);
						u.setEmail(email);
						u.setMobile(mobile);
						u.setHeavyFoot(heavyFoot);
						u.setHeight(height);
						u.setNickName(nickName);
						u.setPosition(position);
						u.setProvince(province);
						u.setUsername(username);
						u.setWeight(weight);
						u.setAge(age);
						
						// The user is saved before MainActivity is started, so the stored data is
						// in place when that screen opens.
						mUserController.saveUserInfo(u);
						// MainActivity connects the chat again, with this user's token.
						MainActivity.isConnectToRongCloud = false;
						
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						// finish removes the login screen from the back stack, so pressing Back in
						// MainActivity does not return here.
						LoginActivity.this.finish();
					}else{
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
				if (throwable instanceof ConnectException) {
					T.showShort(LoginActivity.this, "网络连接错误");
				} else if(errorResponse != null) {
					JSONObject dataJson;
					String errorMsg;
					try {
						dataJson = errorResponse.getJSONObject("data");
						errorMsg = dataJson.getString("errorMsg");
						T.showShort(LoginActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showShort(LoginActivity.this, "未知错误");
				}
			}
		});
	}
	
	/**
	 * Asks ActivityManager for at most 100 running services and returns true at the first one
	 * whose component class name equals servicename exactly and case-sensitively. With no match,
	 * or no services, it returns false.
	 */
	public static boolean isServiceRunning(String servicename, Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                        .getRunningServices(100);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (servicename.equals(runningServiceInfo.service.getClassName()))
                {
                        return true;
                }
        }
        return false;
	}
}
