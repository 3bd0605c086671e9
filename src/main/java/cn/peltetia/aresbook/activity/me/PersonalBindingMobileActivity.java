/*
 * Binds a mobile number to the signed-in account through a two-step SMS check. The send button
 * checks the typed number's length and asks the server for a code. When the server accepts, a
 * background thread counts down 60 seconds, posting a message each second to a main-thread Handler
 * that updates the disabled button and re-enables it at the end. The confirm button posts the
 * session code, the number read at the last send click and the typed code, and on success stores
 * the number in a static field of PersonalInfoModifyActivity. The destroyed flag and onDestroy
 * stop the countdown once the activity is gone.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息——绑定手机号
 *
 */
public class PersonalBindingMobileActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Number posted by both requests. It starts as the Intent value and is replaced by the box's
	 * text on each send click, even when that text fails the length check; edits made after that
	 * click are not posted by confirm.
	 */
	private	String 	mobile = "";
	private 	String 	validCode = "";
	/**
	 * Session code from the launching Intent. Only bindingPhone posts it; sendValidCode does not.
	 */
	private 	String 	sessionCode = "";

	
	private ImageView bindingPhoneBarBack = null;
	private EditText bindingPhoneEt = null;
	private EditText bindingValidCodeEt = null;
	private Button  bindingSendValidCodeBtn = null;
	private Button bindingConfirmBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_binding_mobile);
		
		initViews();
		initEvents();
		initDatas();
	}
	
	@Override
	protected void onDestroy() {
		// The flag is set first so the worker thread stops at its next check and the handler
		// ignores any message already being delivered; removeMessages drops countdown updates
		// still queued.
		destroyed = true;
		handler.removeMessages(0x9521);
		super.onDestroy();
	}

	private void initDatas() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		mobile = intent.getStringExtra("mobile");
		bindingPhoneEt.setText(mobile + "");
		
	}

	@Override
	protected void initViews() {
		bindingPhoneBarBack = (ImageView) findViewById(R.id.bindingPhoneBarBack);
		bindingPhoneEt = (EditText) findViewById(R.id.bindingPhoneEt);
		bindingValidCodeEt = (EditText) findViewById(R.id.bindingValidCodeEt);
		bindingSendValidCodeBtn = (Button) findViewById(R.id.bindingSendValidCodeBtn);
		bindingConfirmBtn = (Button) findViewById(R.id.bindingConfirmBtn);
	}

	@Override
	protected void initEvents() {
		bindingPhoneBarBack.setOnClickListener(this);
		bindingSendValidCodeBtn.setOnClickListener(this);
		bindingConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindingPhoneBarBack:
			finish();
			break;
			
		case R.id.bindingSendValidCodeBtn:
			// The text is read untrimmed, so spaces count toward the 11 characters; a 10-character
			// entry gets the second toast and no request is sent.
			mobile = bindingPhoneEt.getText().toString();
			if (mobile.equals("")) {
				T.showShort(this, "请输入号码");
			}else if (mobile.length() != 11) {
				T.showShort(this, "请输入正确手机号码");
			}else if (mobile.length() == 11) {
				sendValidCode();
			}
			break;
			
		case R.id.bindingConfirmBtn:
			// The code is trimmed, so input made only of spaces counts as empty.
			validCode = bindingValidCodeEt.getText().toString().trim();
			if (validCode.equals("")) {
				T.showShort(this, "请输入验证码");
			}else{
				bindingPhone();
			}
			break;
		default:
			break;
		}
		

	}

	/**
	 * 校验验证码，绑定手机号码
	 */
	private void bindingPhone() {
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/bindingMobile.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("mobile", mobile);
		params.put("verificationCode", validCode);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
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
					String status = response.getString("status");
					// Status "0" only updates the shared static number; no toast is shown and the
					// screen stays open. Any other status is expected to carry data.errorMsg, and
					// a missing key lands in the catch below.
					if ("0".equals(status)) {
						PersonalInfoModifyActivity.staticMobile = mobile;
					}else {
						JSONObject jsonObject = response.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalBindingMobileActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The error body is read only when it parsed as JSON, and its errorMsg is shown
				// only for status "1".
				if (errorResponse != null) {
					try {
						String status = errorResponse.getString("status");
						if ("1".equals(status)) {
							JSONObject jsonObject = errorResponse.getJSONObject("data");
							jsonObject.getString("code");//返回的错误码
							String errorMsg = jsonObject.getString("errorMsg");//返回的错误信息
							T.showShort(PersonalBindingMobileActivity.this, errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				throwable.printStackTrace();
				System.out.println("--------------------------->Login forgetPassword sendValidCode post onFailure : 加载失败！！！");
			}
		});
	
	}
	
	/**
	 * Seconds left in the countdown: reset to 60 on each accepted send, then decremented once a
	 * second by the worker thread down to -1.
	 */
	private int sending = 60;

	/** Set when the activity is destroyed so that the countdown stops. */
	private volatile boolean destroyed = false;
	
	/**
	 * The Handler is created on the main thread during construction, so handleMessage runs there
	 * and may touch views. Each 0x9521 message shows the current count. At -1 the label is reset
	 * and the button enabled, so starting from 60 the button stays disabled for about 61 seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0x9521 && !destroyed){
				bindingSendValidCodeBtn.setText("正在发送("+sending+")");
				if(sending == -1){
					bindingSendValidCodeBtn.setText("发送验证码");
					bindingSendValidCodeBtn.setEnabled(true);
				}
			}
		};
	};
	
	private void sendValidCode() {
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/sendSMS.do";
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("useType", "B");
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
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
					String status = response.getString("status");
					if ("0".equals(status)) {
						// While the button is disabled, no further send click arrives until the
						// handler re-enables it at -1.
						bindingSendValidCodeBtn.setText("正在发送（60）");
						bindingSendValidCodeBtn.setEnabled(false);
						// restart the countdown for every new code
						sending = 60;

						new Thread(new Runnable() {

							@Override
							public void run() {
								// The loop re-checks destroyed after each sleep so that no
								// decrement or message follows destruction. Starting at 60 it runs
								// 61 times, and the last pass sends -1.
								while (sending >= 0 && !destroyed) {
									try {
										Thread.sleep(1000);
										if (destroyed) break;
										sending--;
										handler.sendEmptyMessage(0x9521);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}else {
						JSONObject jsonObject = response.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						// The HTTP status code is put in front of the server's error text.
						T.showShort(PersonalBindingMobileActivity.this, statusCode+" : "+errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The error body is handled the same way as in bindingPhone.
				if (errorResponse != null) {
					try {
						String status = errorResponse.getString("status");
						if ("1".equals(status)) {
							JSONObject jsonObject = errorResponse.getJSONObject("data");
							jsonObject.getString("code");//返回的错误码
							String errorMsg = jsonObject.getString("errorMsg");//返回的错误信息
							T.showShort(PersonalBindingMobileActivity.this, errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				throwable.printStackTrace();
				System.out.println("--------------------------->Login forgetPassword sendValidCode post onFailure : 加载失败！！！");
			}
		});
	}

}
