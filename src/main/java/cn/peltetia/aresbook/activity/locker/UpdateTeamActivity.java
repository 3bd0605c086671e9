/*
 * Edits an existing team through a four-step wizard whose step fragments share one AbTeam held in
 * BaseApplication. onCreate installs an empty AbTeam, and initData fills it from loadTeam.do using
 * the application's team id. The fragment back-stack depth is the step number: the next button
 * pushes the following step through changeFragment, the previous button pops one, and
 * onBackStackChanged derives curIndex and the button states from the depth. On step 4 the next
 * button reads "保存" and modifyTeam posts every field, plus optional logo and banner files, to
 * updateTeam.do; on success it broadcasts updates, clears the shared AbTeam and finishes. The
 * sending flag makes onClick ignore all taps while a save is pending.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.net.Uri;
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
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep1;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep2;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep3;
import cn.peltetia.aresbook.fragment.locker.LockerNewTeamStep4;
import cn.peltetia.aresbook.model.ABUserUserInfo;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.JsonParser;
import cn.peltetia.aresbook.utils.NetUtils;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imlib.model.Group;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTeamActivity extends BaseActivity implements View.OnClickListener,
		FragmentManager.OnBackStackChangedListener {

	private TextView tvTitle;
	private ImageButton rMenuBtn, lBackBtn;

	private Button nextStepBtn, lastStepBtn; // 球队的下一步键

	private FragmentTransaction fragmentTransaction;
	/**
	 * Used as the fragment tags for steps 1 to 4, indexed by step number minus one.
	 */
	private String[] fragNames = { "LockerNewTeamStep1", "LockerNewTeamStep2", "LockerNewTeamStep3",
			"LockerNewTeamStep4" };
	/**
	 * Number of wizard steps; a back-stack depth equal to this is the last step, where the next
	 * button saves instead of advancing.
	 */
	private int count = 4;
	/**
	 * Last observed back-stack depth, also read by onKeyDown to decide whether back leaves the
	 * activity.
	 */
	private int backStackCount = 0;
	private int curIndex = 0;

	private AbUser user;
	private AbUser abUseruser;
	private int currTeamPosition = 0;
	private AbTeam abTeam;
	private BaseApplication baseApplication;
	/**
	 * True from the start of modifyTeam until its request ends or is abandoned; while true,
	 * onClick returns at once.
	 */
	private boolean sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_newteam);

		baseApplication = (BaseApplication) this.getApplication();
		// A new empty AbTeam replaces whatever the application held, so the step fragments and
		// initData's callback work on one fresh object for this edit.
		baseApplication.setAbTeam(new AbTeam());

		user = UserController.getInstance(this).getUserInfo();

		sending = false;

		initViews();

		// initData only starts an asynchronous request; the first step is pushed without waiting
		// for it, and its callback fills the shared AbTeam later.
		initData();

		// Pushes step 1 onto the back stack, so the depth and curIndex become 1. A restored back
		// stack is kept and curIndex is read from its depth.
		if (savedInstanceState == null) {
			changeFragment(new LockerNewTeamStep1(this), fragNames[0]);
		} else {
			// A restored back stack does not pass through changeFragment, which is where the
			// listener is otherwise registered, so it is added here and onBackStackChanged is
			// called directly to rebuild curIndex from the restored depth.
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			onBackStackChanged();
			if (curIndex == count) {
				// onBackStackChanged only resets the label when the depth is below count, so the
				// save label for a restored last step is set here.
				nextStepBtn.setText("保存");
			}
		}
		// Defaults to -1 when the extra is missing; it is only forwarded in the
		// "COM.LOCKER.UPDATETEAMMESSAGE" broadcast after a successful save.
		currTeamPosition = getIntent().getIntExtra("currTeamPosition", -1);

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
		tvTitle.setText("编辑球队");

		rMenuBtn.setVisibility(View.GONE);
		// Step 1 has no previous step, so this button starts hidden; onBackStackChanged shows it
		// from depth 2 on.
		lastStepBtn.setVisibility(View.GONE);

		// 加载视图
		loadingView = findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackStackChanged() {
		// Example: after step 3 is pushed the depth is 3, so curIndex becomes 3, the label reads
		// "下一步" and the previous button is shown; popping back to depth 1 hides it again.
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
	public void onClick(View v) {
		// Blocks the back button and both step buttons while a save request is in flight.
		if (sending) {
			return;
		}

		if (v.getId() == R.id.locker_title_back) {
			this.finish();
		} else if (v.getId() == R.id.locker_newteam_laststep) {
			popopFragment();
		} else {
			// Step 4 saves instead of advancing; the only check is that the description is not
			// null.
			if (curIndex == 4) {
				if (baseApplication.getAbTeam().getDescription() == null) {
					showShortToast("球队简介不能为空");
				} else {
					modifyTeam();
				}
			} else if (curIndex < count) {
				// curIndex is set before changeFragment because the commit runs later; the
				// back-stack listener then sets it again to the same value from the new depth.
				switch (curIndex) {
				case 1:
					curIndex = 2;
					changeFragment(new LockerNewTeamStep2(this), fragNames[1]);
					break;
				case 2:
					// Leaving step 2 requires a non-null team name; without one the wizard stays
					// on step 2.
					if (baseApplication.getAbTeam().getName() == null) {
						showShortToast("球队名称不能为空");
					} else {
						curIndex = 3;
						changeFragment(new LockerNewTeamStep3(this), fragNames[2]);
					}
					break;
				case 3:
					curIndex = 4;
					changeFragment(new LockerNewTeamStep4(this), fragNames[3]);
					// The last step's label is set here because onBackStackChanged only writes
					// "下一步" while the depth is below count.
					nextStepBtn.setText("保存");
					break;
				}
			}
		}
	}

	/**
	 * 编辑球队
	 */
	private void modifyTeam() {
		// Set before any check so repeated taps cannot send a second request; the offline,
		// no-user, failure and error-status paths each clear it again.
		sending = true;
		// The user is read again so the session code reflects the stored login at save time.
		user = UserController.getInstance(this).getUserInfo();
		abTeam = baseApplication.getAbTeam();
		if (!NetUtils.isConnected(this)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");

			sending = false;
		} else {
			if (user != null) {
				RequestParams params = new RequestParams();
				params.put("id", abTeam.getId());
				params.put("name", abTeam.getName());
				params.put("sessionCode", user.getSessionCode());
				params.put("foundDate", abTeam.getFoundDate());
				params.put("city", abTeam.getCity());
				params.put("level", abTeam.getLevel());
				params.put("industry", abTeam.getIndustry());
				params.put("age", abTeam.getAge());
				params.put("area", abTeam.getArea());
				params.put("description", abTeam.getDescription());
				// A null path is sent as an empty string; otherwise the path is uploaded as a
				// file, and if the file cannot be opened the field is left out while the request
				// still goes ahead.
				if (abTeam.getBannerFile() == null) {
					params.put("bannerFile", "");
				} else {
					try {
						params.put("bannerFile", new File(abTeam.getBannerFile()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (abTeam.getLogoFile() == null) {
					params.put("logoFile", "");
				} else {
					try {
						params.put("logoFile", new File(abTeam.getLogoFile()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				String url = AbConstants.BASE_API_ROOT + "/api/abTeam/updateTeam.do";
				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog("正在加载数据");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Status "0" is success; status "1" shows the server's errorMsg and
							// keeps the wizard open so the user can retry.
							if (response.getString("status").equals("0")) {
								showShortToast("编辑球队成功");
								sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
								// 更新球队的封面图
								if (baseApplication.getTeams().size() > 0) {
									((Team) baseApplication.getTeams()
											.get(LockerMainFragment.currTeamPosition))
											.setBanner(abTeam.getBannerFile());
								}
								sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMMESSAGE").putExtra("currTeamPosition",
										currTeamPosition));

								// Clears the shared team so no later screen reuses this edit's
								// data.
								baseApplication.setAbTeam(null);

								sending = false;

								finish();
							} else if (response.getString("status").equals("1")) {
								sending = false;
								showShortToast("编辑球队失败:"
										+ response.getJSONObject("data").getString("errorMsg"));
							}
							dismissLoadingDialog();
						} catch (JSONException e1) {
							sending = false;
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						sending = false;
						showShortToast("请求失败");
						dismissLoadingDialog();
					}
				});
			} else {
				sending = false;
			}
		}
	}

	/**
	 * 
	 * 方法描述：退出当前Fragment
	 */
	private void popopFragment() {
		// Popping lowers the back-stack depth, and onBackStackChanged then lowers curIndex and
		// updates the buttons.
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * 
	 * 方法描述：切换到下一个Fragment
	 */
	private void changeFragment(SuperFragment f, String name) {
		// Each step replaces the previous one in the same container and is added to the back
		// stack, so each forward step raises the depth by one and curIndex can be read from it.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.locker_newteam_maincontent, f, name);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		// Registers this activity for depth changes; the first push is where a newly created
		// activity starts listening.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	private void initData() {
		// Offline start shows the failure panel instead of loading; the wizard still opens over
		// the empty AbTeam.
		if (!NetUtils.isConnected(this)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
		} else {
			if (user != null) {
				RequestParams params = new RequestParams();
				params.put("sessionCode", user.getSessionCode());
				// The team to edit is chosen by the id already stored in the application, not by
				// an intent extra.
				params.put("id", baseApplication.getTeamId());
				String url = AbConstants.BASE_API_ROOT + "/api/abTeam/loadTeam.do";

				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getString("status").equals("0")) {
								JSONObject jsonObject = response.getJSONObject("data");
								// An empty "data" object means no team matched the id, which shows
								// "没找到球队" instead of filling the form.
								if (jsonObject.length() > 0) {
									AbTeam abTeam = baseApplication.getAbTeam();
									abTeam.setId(jsonObject.getInt("id"));
									abTeam.setName(jsonObject.getString("name"));
									abTeam.setFoundDate(jsonObject.getString("createTime"));
									abTeam.setCity(jsonObject.getString("city"));
									abTeam.setLevel(jsonObject.getString("level"));
									abTeam.setIndustry(jsonObject.getString("industry"));
									abTeam.setAge(jsonObject.getString("age"));
									abTeam.setArea(jsonObject.getString("area"));
									abTeam.setDescription(jsonObject.getString("description"));
									abTeam.setLogoFile(jsonObject.getString("logo"));
									// The server's logo and banner values are stored in the file
									// fields, so a save without new images sends these same values
									// back.
									abTeam.setBannerFile(jsonObject.getString("banner"));

									baseApplication.setAbTeam(abTeam);
									baseApplication.setCreateUserId(Long.valueOf(jsonObject.getString("createUserId")));

									// Tells listeners that the shared team's images are now
									// loaded.
									sendBroadcast(new Intent("COM.LOCKER.UPDATEPIC"));

									dismissLoadingView();

								} else {
									llLoadFail.setVisibility(View.VISIBLE);
									pbLoding.setVisibility(View.GONE);
									tvLoadFail.setText("没找到球队");
								}

							} else if (response.getString("status").equals("1")) {
								dismissLoadingView();
								T.showShort(UpdateTeamActivity.this, "加载失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						llLoadFail.setVisibility(View.VISIBLE);
						pbLoding.setVisibility(View.GONE);
						tvLoadFail.setText("加载失败");
					}
				});
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At depth 1 back closes the wizard; at greater depths the default back handling pops one
		// step, which onBackStackChanged then reflects.
		if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Posts the session code and group id to groupInfo.do and, on HTTP 200, builds a Rong Group
	 * from the returned id, name and portrait URI. It returns null when there is no stored user,
	 * groupId is null, the status is not 200, or any exception occurs. The request runs on the
	 * calling thread, so it must not be called from the main thread, where Android rejects network
	 * access.
	 */
	private Group findGroupById(String groupId){
        Group group = null;
        abUseruser = UserController.getInstance(this).getUserInfo();
        if (abUseruser != null && groupId != null) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(AbConstants.BASE_API_ROOT + "/api/chat/groupInfo.do");

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("sessionCode", abUseruser.getSessionCode()));
                params.add(new BasicNameValuePair("groupId", groupId));
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    ABUserUserInfo userUserInfo = (ABUserUserInfo) JsonParser.parse(result,
                            ABUserUserInfo.class);
                    ABUserUserInfo.DataEntity dentity = userUserInfo.getData();
                    group = new Group(String.valueOf(dentity.getId()), dentity.getName(), Uri.parse(dentity.getPortraitUri()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return group;
    }
	
}
