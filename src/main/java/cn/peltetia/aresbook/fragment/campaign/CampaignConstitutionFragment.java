/*
 * Shows one campaign's details page with a follow button and a share button. On first inflation it
 * copies the campaign id, session code and login and manager flags from static fields of
 * CampaignDetailTabActivity, then posts to the loadEvent endpoint. That endpoint also runs again
 * on every onResume. A successful response fills the public string fields and the follow flag;
 * initViewDatas writes the strings to the views, and a Handler message repaints the follow button.
 * The follow button posts to the attention endpoint and flips the flag on success. Sharing builds
 * Sina, WeChat and Moments content from the loaded fields and the displayed banner, and opens the
 * panel only if that setup succeeded.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapUtils;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

//赛事简章详情页面
public class CampaignConstitutionFragment extends SuperFragment implements
		View.OnClickListener {

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";

	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;
	private ImageView bannerImageView = null;// 赛事图片
	private TextView constitutionAction = null;// 赛事关注-取消关注按钮
	private ImageView campaignDetailBarBack = null;// 返回按钮
	private TextView campaignName = null;// 赛事名字
	private TextView campaignCutOffDateTime = null;// 赛事截止时间
	private TextView campaignNature = null;// 赛事性质
	private TextView campaignSponsor = null;// 赛事主办方
	private TextView campaignAddress = null;// 赛事举办地址
	private TextView campaignDescription = null;// 赛事描述
	private ImageView ivShare;// 分享按钮

	/**
	 * Umeng share controller: setShareContent registers media on it and onClick configures
	 * platforms and opens its panel.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; both
	 * HTTP callbacks post code 38183 here so the follow button is repainted through this queue.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 38183 is handled; any other message is ignored.
			if (msg.what == 38183) {
				// Following shows an unfollow label on the tip-bar colour, otherwise a follow
				// label on blue; both branches re-enable the button, which onClick disabled before
				// the request.
				if (isAttention) {
					constitutionAction.setText("取消关注");
					constitutionAction
							.setBackgroundColor(mContext
									.getResources()
									.getColor(
											R.color.campaign_consitution_tip_bar_bg));
					constitutionAction.setEnabled(true);
				} else {
					constitutionAction.setText("关注");
					constitutionAction.setBackgroundColor(mContext
							.getResources().getColor(R.color.blue));
					constitutionAction.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Read once in initDatas when the view is first inflated; later changes to the activity's
	 * static fields are not copied here.
	 */
	private String sessionCode = "";// sessionCode
	private long campaignId = -1;// 赛事id
	private boolean isLogin = false;// 是否登陆
	private boolean isManager = false;// 是否为赛事管理者

	/**
	 * Server-side follow state: its current value selects the request type in setAttention and is
	 * toggled there on success.
	 */
	private boolean isAttention;
	private long id;

	private long week;

	/**
	 * Packs the two strings into the argument Bundle under ARG_PARAM1 and ARG_PARAM2.
	 */
	public static CampaignConstitutionFragment newInstance(String param1,
			String param2) {
		CampaignConstitutionFragment fragment = new CampaignConstitutionFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;

	}

	public CampaignConstitutionFragment() {
		// Required empty public constructor
	}

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, as after the empty constructor alone, both params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("--------------------> campaign constitution fragment ： ");
		// The inflated view is cached, so lookups, listener setup and initDatas run only on the
		// first call; later calls return the same view with its data intact.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_campaign_consitution,
					container, false);
			// 初始化控件
			campaignDetailBarBack = (ImageView) view
					.findViewById(R.id.campaignDetailBarBack);
			constitutionAction = (TextView) view
					.findViewById(R.id.consitutionAction);
			bannerImageView = (ImageView) view
					.findViewById(R.id.bannerImageView);
			campaignName = (TextView) view.findViewById(R.id.campaignName);
			campaignCutOffDateTime = (TextView) view
					.findViewById(R.id.campaignCutOffDateTime);
			campaignNature = (TextView) view.findViewById(R.id.campaignNature);
			campaignSponsor = (TextView) view
					.findViewById(R.id.campaignSponsor);
			campaignAddress = (TextView) view
					.findViewById(R.id.campaignAddress);
			campaignDescription = (TextView) view
					.findViewById(R.id.campaignDescription);
			// 分享
			ivShare = (ImageView) view.findViewById(R.id.iv_share);
			ivShare.setOnClickListener(this);
			iniEvents();
			// Must come after the findViewById calls, because the load's callback writes into
			// these views.
			initDatas();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume as well as from initDatas, so the first display issues two load
		// requests and the follow state is refreshed after returning from another screen.
		loadCampaignDetail();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void iniEvents() {// 初始化监听事件
		constitutionAction.setOnClickListener(this);
		campaignDetailBarBack.setOnClickListener(this);
	}

	private void initDatas() {// 初始化数据
		// The statics are copied before loadCampaignDetail because the request sends campaignId
		// and sessionCode.
		campaignId = CampaignDetailTabActivity.campaignId;
		sessionCode = CampaignDetailTabActivity.sessionCode;
		isLogin = CampaignDetailTabActivity.isLogin;
		isManager = CampaignDetailTabActivity.isManager;
		loadCampaignDetail();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener; otherwise a ClassCastException naming the
		// activity is thrown.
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
	 * Filled from the loadEvent response; the empty-string defaults let share and display code
	 * compare against "" before any load arrives.
	 */
	public String address = "";
	public String age = "";
	public String area = "";
	public String banner = "";
	public String city = "";
	public String coOrganizer = "";
	public String createTime = "";
	public String cutOffDateTime = "";
	public String date = "";
	public String description = "";
	public String industry = "";
	public String level = "";
	public String logo = "";
	public String name = "";
	public String rankingRules = "";
	public String sponsor = "";
	public String time = "";

	// --------------分享 --------------------
	/**
	 * 设置分享内容
	 */
	private void setShareContent() {
		// Falls back to the default banner drawable when no banner URL has been loaded.
		UMImage urlImage = new UMImage(getActivity(), R.drawable.default_banner);
		// Shares the bitmap currently displayed; if no drawable is set yet the
		// NullPointerException is caught, share stays false and onClick opens no panel.
		if (banner != null && !banner.equals("")) {
			bannerImageView.setDrawingCacheEnabled(true);
			Bitmap image;
			try {
				image = ((BitmapDrawable) bannerImageView.getDrawable())
						.getBitmap();
			} catch (NullPointerException e) {
				e.printStackTrace();
				T.showShort(mContext, "图片尚未准备好！");
				share = false;
				return;
			}

			String bannerPath = "";
			try {
				// The bitmap is written to a file named after the campaign, e.g. id 42 gives
				// "42.jpg", and the returned path becomes the share image; an IOException aborts
				// sharing the same way.
				bannerPath = BitmapUtils.saveFile(image, campaignId + ".jpg");
			} catch (IOException e) {
				e.printStackTrace();
				T.showShort(mContext, "抱歉，图片存储出错！");
				share = false;
				return;
			}
			urlImage = new UMImage(getActivity(), bannerPath);
			bannerImageView.setDrawingCacheEnabled(false);
		}
		// Landing page for every platform, e.g. id 42 ends in "/web/share/event.do?id=42".
		String url = AbConstants.BASE_API_ROOT + "/web/share/event.do?id="
				+ campaignId;
		SinaShareContent sinaContent = new SinaShareContent(url);
		sinaContent.setShareImage(urlImage);
		// The Sina text is the name directly followed by the URL, with no separator.
		sinaContent.setShareContent(name + url);
		mController.setShareMedia(sinaContent);

		UMImage imgToShare = urlImage;
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		// 设置分享文字
		if (description.equals("")) {
			weixinContent.setShareContent(name);
		} else {
			weixinContent.setShareContent(description);
		}
		// 设置title
		weixinContent.setTitle(name);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url);

		weixinContent.setShareMedia(imgToShare);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments uses the description as is, with no fallback here.
		circleMedia.setShareContent(description);
		circleMedia.setTitle(name);
		circleMedia.setTargetUrl(url);
		circleMedia.setShareMedia(imgToShare);

		mController.setShareMedia(circleMedia);

		// Set only after all three media are registered; onClick reads it right after this call to
		// decide whether to open the panel.
		share = true;

	}

	private boolean share = false;

	/**
	 * Called on every share tap, so the WeChat handlers are registered again each time.
	 */
	private void addCustomPlatforms() {
		// 添加微信平台
		addWXPlatform();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
		// One handler serves WeChat friends; the second, flagged with setToCircle(true), serves
		// Moments.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		// The share button is handled before the switch; every other id goes through the switch.
		if (v.getId() == R.id.iv_share) {
			// Empty fields get defaults that stay in the fields until the next load overwrites
			// them.
			if (description.equals("")) {
				description = "赛事说明";
			}
			if (name.equals("")) {
				name = "球迹赛事";
			}
			setShareContent();
			addCustomPlatforms();
			// The panel opens only if setShareContent reached its end.
			if (share) {
				// 设置分享平台
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
				mController.openShare(getActivity(), false);
			}
		} else
			switch (v.getId()) {
			case R.id.campaignDetailBarBack:// 返回按钮的点击事件
				getActivity().finish();
				break;
			case R.id.consitutionAction:
				// Without login, a toast is shown and LoginActivity is started; no follow request
				// is sent.
				if (!isLogin) {
					T.showShort(getActivity(), "您尚未登录，不能关注!");
					Intent login = new Intent(getActivity(), LoginActivity.class);
					startActivity(login);
					break;
				}
				// The button stays disabled until the follow request finishes.
				constitutionAction.setEnabled(false);
				setAttention();
				break;
			default:
				break;
			}
	}

	/**
	 * SuperFragment callbacks with no behaviour in this fragment.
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

	/**
	 * 加载赛事详情
	 */
	private void loadCampaignDetail() {
		// Posts the session code and campaign id; a status of "0", compared as a string, means
		// success.
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int code, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					// getString and getBoolean throw JSONException on a missing key, so fields
					// after that key keep old values and the button is not repainted; a toast is
					// shown instead.
					if ("0".equals(status)) {
						// 赛事简章加载
						JSONObject data = response.getJSONObject("data");

						address = data.getString("address");
						age = data.getString("age");
						area = data.getString("area");
						banner = data.getString("banner");
						city = data.getString("city");
						coOrganizer = data.getString("coOrganizer");
						createTime = data.getString("createTime");
						cutOffDateTime = data.getString("cutOffDateTime");
						date = data.getString("date");
						description = data.getString("description");
						industry = data.getString("industry");
						level = data.getString("level");
						logo = data.getString("logo");
						name = data.getString("name");
						rankingRules = data.getString("rankingRules");
						sponsor = data.getString("sponsor");
						time = data.getString("time");

						isAttention = data.getBoolean("isAttention");
						// The repaint is queued before id is read and the views are filled, so it
						// runs after this callback returns.
						handler.sendEmptyMessage(38183);

						id = data.getLong("id");
						
						// 更新数据到界面
						initViewDatas();	
					} else {
						// A non-zero status carries its message in data.errorMsg.
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
				}
			}

			@Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // Connection and timeout errors get fixed messages; other failures show the
                // server's errorMsg, or nothing when the body was not JSON.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "亲，断网了吗？网络连接错误哦");
                } else if (throwable instanceof ConnectTimeoutException) {
                    T.showShort(mContext, "亲，连接超时，检查一下网络吧");
                } else {
                    if (errorResponse == null) {
                        return;
                    }
                    try {
                        String errorMsg = errorResponse.getJSONObject("data")
                                .getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
		});

	}

	// 设置关注
	private void setAttention() {

		RequestParams params = new RequestParams();
		params.put("abEventId", campaignId);
		// Following sends "R" to unfollow, otherwise "A" to follow; onClick only calls this when
		// logged in, so the session code is sent.
		params.put("type", isAttention ? "R" : "A");// R： 取消关注A：关注
		if (isLogin) {
			params.put("sessionCode", sessionCode);
		}
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/attention.do";

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the button never stays disabled.
				constitutionAction.setEnabled(true);
			}

			@Override
			public void onSuccess(int code, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						// The local flag is toggled instead of reloading the page, and the handler
						// repaints the button.
						isAttention = !isAttention;
						handler.sendEmptyMessage(38183);
					} else {
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, "" + errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					// getActivity returns null if the fragment detached before the response came
					// back, so the toast is skipped then.
					if (getActivity() != null) {
						T.showShort(getActivity(), "网络连接错误");
					}
				} else {
					if (errorResponse == null) {
						return;
					}
					try {
						String errorMsg = errorResponse.getJSONObject("data")
								.getString("errorMsg");
						if (getActivity() != null) {
							T.showShort(getActivity(), errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 为界面填充数据
	 */
	private void initViewDatas() {		
		// An empty banner hides the image view; the loader is still called with the empty string.
		if (banner.equals("")) {
			bannerImageView.setVisibility(View.GONE);
		}
		DownloadPic.loadConstitutionBannerIMG(mContext, bannerImageView,
				banner);
		campaignName.setText(name);
		campaignCutOffDateTime.setText(cutOffDateTime);
		// Joins four fields with two spaces, e.g. level "A", industry "B", age "C", area "D" gives
		// "A  B  C  D".
		campaignNature.setText(level + "  " + industry + "  " + age + "  "
				+ area);
		campaignSponsor.setText(sponsor);
		campaignAddress.setText(address);
		campaignDescription.setText(description);
	}
}
