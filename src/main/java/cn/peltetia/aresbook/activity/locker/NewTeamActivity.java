/*
 * Drives a five-step wizard for creating a team and then posts the finished draft to the server.
 * Each step is a fragment pushed onto the back stack, so the back stack depth is the current step
 * number. onBackStackChanged copies that depth into curIndex and updates the buttons; onClick
 * reads curIndex to choose the next fragment or to publish. The draft AbTeam lives on the
 * application object: it is reset in onCreate, read by the step checks and publishTeam, and
 * cleared after a successful upload.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep1;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep2;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep3;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep4;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep5;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.NetUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :创建球队界面
 */

public class NewTeamActivity extends BaseActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

	private TextView tvTitle;/* 标题 */
	private ImageButton lBackBtn, rMenuBtn;
	private Button nextStepBtn, lastStepBtn;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Fragment tags: index i is the tag for step i + 1.
	 */
	private String[] fragNames = { "LockerNewTeamStep1", "LockerNewTeamStep2",
			"LockerNewTeamStep3", "LockerNewTeamStep4", "LockerNewTeamStep5" };

	/**
	 * Number of steps (5); curIndex equal to this means the last step is showing.
	 */
	private int count = fragNames.length;
	private int backStackCount = 0;
	/**
	 * 1-based step number that mirrors the back stack depth; it stays 0 until the first
	 * transaction has landed.
	 */
	private int curIndex = 0;
	/**
	 * True while a publish request is running; onClick ignores every click while it is set.
	 */
	private boolean sending = false;

	private BaseApplication baseApplication;
	private AbUser user;
	private AbTeam abTeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_newteam);
		baseApplication=((BaseApplication) getApplication());
		// A fresh draft is created every time the screen is built, so values left from an earlier
		// unfinished draft are replaced.
		baseApplication.setAbTeam(new AbTeam());
		sending = false;
		initViews();
		// On a fresh start, step 1 is pushed. On restore, the fragment manager rebuilds the back
		// stack itself, so only the listener is registered again and curIndex is resynced from the
		// restored depth.
		if (savedInstanceState == null) {
			changeFragment(new LockerNewTeamStep1(this), fragNames[0]);
		} else {
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			onBackStackChanged();
			// onBackStackChanged only sets "下一步" below the last step, so the create label has to
			// be restored here when the last step comes back.
			if (curIndex == count) {
				nextStepBtn.setText("创建");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!sending) {
			if (v.getId() == R.id.locker_title_back) {
				NewTeamActivity.this.finish();
			} else if (v.getId() == R.id.locker_newteam_laststep) {
				popopFragment();
			} else {
				// At step 5 the next button publishes instead of advancing.
				if (curIndex == 5) {
					publishTeam();
				} else if (curIndex < count) {
					// Each case sets curIndex ahead of the transaction; onBackStackChanged later
					// overwrites it with the same depth. With curIndex 0 (step 1 not yet
					// committed), the default branch applies and nothing happens.
					switch (curIndex) {
					case 1:
						curIndex = 2;
						changeFragment(new LockerNewTeamStep2(this),
								fragNames[1]);
						break;
					case 2:
						// Only null is rejected here, so an empty name still passes to step 3.
						if (baseApplication.getAbTeam().getName()== null) {
							showShortToast("球队名称不能为空");
						} else {
							curIndex = 3;
							changeFragment(new LockerNewTeamStep3(this),
									fragNames[2]);
						}
						break;
					case 3:
						curIndex = 4;
						changeFragment(new LockerNewTeamStep4(this),
								fragNames[3]);
						break;
					case 4:                                                                                                 
						if (baseApplication.getAbTeam().getDescription() == null) {
							showShortToast("球队简介不能为空");
						} else {
							curIndex = 5;
							changeFragment(new LockerNewTeamStep5(this),
									fragNames[4]);
							// Going back from step 5 restores the "下一步" label through
							// onBackStackChanged.
							nextStepBtn.setText("创建");
						}                                                                           
						break;
					default:
						break;
					}

				}
			}
		}
	}

	private void publishTeam() {
		// The flag is set before any check so that a second publish cannot start; each exit path
		// below clears it again.
		sending = true;
		user = UserController.getInstance(this).getUserInfo();
		abTeam = baseApplication.getAbTeam();
		// When offline, the load-fail view shows the message and no request is made.
		if (!NetUtils.isConnected(this)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
			sending = false;
		} else {
			if (user != null) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", abTeam.getName());
				params.addBodyParameter("sessionCode", user.getSessionCode());
				params.addBodyParameter("foundDate", abTeam.getFoundDate());
				params.addBodyParameter("city", abTeam.getCity());
				params.addBodyParameter("level", abTeam.getLevel());
				params.addBodyParameter("industry", abTeam.getIndustry());
				params.addBodyParameter("age", abTeam.getAge());
				params.addBodyParameter("area", abTeam.getArea());
				params.addBodyParameter("description", abTeam.getDescription());
				// A missing image is sent as an empty text field instead of a file part; the logo
				// below is handled the same way.
				if (abTeam.getBannerFile() == null) {
					params.addBodyParameter("bannerFile", "");
				} else {
					params.addBodyParameter("bannerFile", new File(abTeam.getBannerFile()));
				}
				if (abTeam.getLogoFile() == null) {
					params.addBodyParameter("logoFile", "");
				} else {
					params.addBodyParameter("logoFile", new File(abTeam.getLogoFile()));
				}
				// Each friend id is sent as another "id" parameter. For example, three friends
				// give three "id" fields.
				for (int i = 0; i < abTeam.friendIdList.size(); i++) {
					params.addBodyParameter("id", abTeam.getFriendIdList().get(i));
				}
			String url = AbConstants.BASE_API_ROOT
						   + "/api/abTeam/addTeam.do";
				loadData(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								showLoadingDialog("正在加载数据");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									// Status "0" means success and "1" means failure, with
									// data.errorMsg shown. Any other status only closes the
									// dialog. If data or errorMsg is missing, the JSONException
									// branch shows the generic failure toast.
									if (jsonObject.getString("status").equals("0")) {
											showShortToast("创建球队成功");
											sendBroadcast(new Intent("COM.LOCKER.UPDATEMYTEAM"));
											sendBroadcast(new Intent("COM.LOCKER.CLOSE"));
											sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMMESSAGE"));
									        // The draft is dropped once the team exists, so it
									        // cannot be reused.
									        baseApplication.setAbTeam(null);
											sending = false;
											finish();
									} else if (jsonObject.getString("status").equals("1")) {
										sending = false;
										showShortToast("创建球队失败:"+jsonObject.getJSONObject("data").getString("errorMsg"));
									}
									sending = false;
									dismissLoadingDialog();
								}catch(JSONException e){
									sending = false;
									e.printStackTrace();
									showShortToast("创建球队失败");
									dismissLoadingDialog();
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								sending = false;
								showShortToast("创建球队失败:"+ msg);
								dismissLoadingDialog();
							}
						});
			} else {
				// With no logged-in user nothing is sent; only the flag is released.
				sending = false;
			}
		}

	}

	@Override
	protected void initViews() {
		nextStepBtn = (Button) findViewById(R.id.locker_newteam_nextstep);
		lastStepBtn = (Button) findViewById(R.id.locker_newteam_laststep);
		nextStepBtn.setOnClickListener(this);
		lastStepBtn.setOnClickListener(this);
		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		lBackBtn.setOnClickListener(this);
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		tvTitle = (TextView) findViewById(R.id.locker_title_name);
		tvTitle.setText("创建球队");
		rMenuBtn.setVisibility(View.GONE);
		lastStepBtn.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
		loadingView.setVisibility(View.GONE);

	}

	@Override
	protected void initEvents() {
	}

	private void changeFragment(SuperFragment fragment, String name) {
		fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.locker_newteam_maincontent, fragment,
				name);
		// Adding every step to the back stack keeps the depth equal to the step number, which
		// curIndex depends on, and lets a pop return to the previous step.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		// The listener is registered here so that the first commit in onCreate already updates
		// curIndex.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	private void popopFragment() {
		// The pop runs asynchronously; onBackStackChanged then lowers curIndex and hides the
		// last-step button when depth 1 is reached.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onBackStackChanged() {
		// For example, after step 3 is pushed the depth is 3: curIndex becomes 3, the label reads
		// "下一步", and the last-step button shows because 3 > 1.
		backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		curIndex = backStackCount;
		if (backStackCount < count) {
			nextStepBtn.setText("下一步");
		}
		if (curIndex > 1) {
			lastStepBtn.setVisibility(View.VISIBLE);
		} else {
			lastStepBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At step 1, back closes the screen so the only entry is not popped, which would leave
			// an empty container.
			if (backStackCount == 1) {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}




	protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpUtils http = new HttpUtils();
		// Cached responses expire after 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		LogUtils.allowD = true;
		// Null params are replaced by an empty set before sending; query parameters are logged
		// only when present.
		if (params != null) {
			if (params.getQueryStringParams() != null) {
				LogUtils.d(url + params.getQueryStringParams().toString() );
			}
		} else {
			params = new RequestParams();
		}
		http.send(method, url, params, callBack);
	}

}
