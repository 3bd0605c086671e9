/*
 * Lets a signed-in user change their password. onCreate binds the back and confirm views, and a
 * confirm tap runs extractionInfo, which trims the three fields and checks them in a fixed order,
 * showing a short toast for the first rule that fails. Only a form that passes every check reaches
 * submitPassword. That method posts the old and new password with the current session code and
 * disables the confirm button until a response callback turns it back on. A "0" status closes the
 * screen; any other status shows the server's errorMsg.
 */
package cn.peltetia.aresbook.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalInfoSettingChangePasswordActivity extends BaseActivity implements OnClickListener {
	private ImageView	settingBarBrackIV = null; //顶部条的返回按钮
	
	private Button sure;//确认按钮
	private EditText newPassword2;//再次输入密码
	private EditText newPassword1;//新密码
	private EditText oldPassword;//旧密码
	private BaseApplication baseApplication;//内存操作类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		baseApplication = (BaseApplication) getApplication();
		
		// initViews must run before initEvents, because initEvents sets listeners on the fields
		// that initViews fills; in the other order those fields would still be null.
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void initViews() {
		settingBarBrackIV = (ImageView) findViewById(R.id.settingBarBrackIV);
		
		sure = (Button) findViewById(R.id.sure);
		newPassword2 = (EditText) findViewById(R.id.newPassword2);
		newPassword1 = (EditText) findViewById(R.id.newPassword1);
		oldPassword = (EditText) findViewById(R.id.oldPassword);
	}
	private void initDatas(){
	
	}
	@Override
	protected void initEvents() {
		settingBarBrackIV.setOnClickListener(this);
		sure.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settingBarBrackIV: 
				this.finish();
				break;
			case R.id.sure://确认按钮
				extractionInfo();
				break;
			default:
				break;
		}
	}

	/**
	 * 填写信息 提取，校验
	 */
	private void extractionInfo(){
		// Trimming makes a field of only spaces count as empty, and it drops leading and trailing
		// spaces from the new password before it is sent.
		String old = oldPassword.getText().toString().trim();
		String new1 = newPassword1.getText().toString().trim();
		String new2 = newPassword2.getText().toString().trim();
		
		// The checks run in this order, so only the first failing rule is reported; e.g. old
		// "abc", new "abc", confirm "xyz" gives the same-as-old message, not the mismatch message.
		if(old.equals("")){
			T.showShort(this, "您还没填写旧密码！");
		}else if(new1.equals("")){
			T.showShort(this, "您的新密码不能为空！");
		}else if(old.equals(new1)){
			T.showShort(this, "您的新密码不能和旧密码一样！");
		}else if(!new1.equals(new2)){
			T.showShort(this, "您两次输入的密码不一样！");
		}else{
			submitPassword(old,new1);
		}
	}
	/**
	 * 修改密码 发送
	 * @param old 旧密码
	 * @param new1 新密码
	 */
	private void submitPassword(String old,String new1){
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/changePassword.do"; 
		RequestParams params = new RequestParams();
		// This needs a logged-in user whose session code is held by UserController; the server is
		// sent that code alongside both passwords.
		String sessionCode = UserController.getInstance(this).getUserInfo().getSessionCode();
		params.put("sessionCode", sessionCode);
		params.put("oldPassword", old);
		params.put("newPassword", new1);
		
		// The button stays disabled while the request is in flight, which blocks a second submit;
		// onFinish, onSuccess and onFailure each enable it again.
		sure.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			private AbUser u = null;
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				sure.setEnabled(true);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				sure.setEnabled(true);
				try{
					// A response without "status", or a failure response without data.errorMsg,
					// throws here and is only logged, so the user sees no toast.
					String status = response.getString("status");
					if("0".equals(status)){//请求成功
						T.showShort(PersonalInfoSettingChangePasswordActivity.this, "用户密码已修改！");
						PersonalInfoSettingChangePasswordActivity.this.finish();
					}else{//请求失败
						JSONObject json_data = response.getJSONObject("data");
						String errorMsg = json_data.getString("errorMsg");
						// The message puts the HTTP status in front of the server text, e.g. "200
						// : " followed by errorMsg.
						T.showShort(PersonalInfoSettingChangePasswordActivity.this, statusCode+" : "+errorMsg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// A network or HTTP failure only re-enables the button and prints the trace; no
				// message is shown to the user.
				sure.setEnabled(true);
				throwable.printStackTrace();
				System.out.println("--------------------------->Login forgetPassword sendValidCode post onFailure : 加载失败！！！");
			}
		});
	}
	
}
