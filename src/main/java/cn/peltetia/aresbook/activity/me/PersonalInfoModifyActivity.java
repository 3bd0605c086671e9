/*
 * Shows a user's profile in one of two modes, picked from intent extras: read-only for a friend,
 * or editable for the signed-in user. In the editable mode, changed fields and an optional new
 * head image are posted as a form to the edit-profile endpoint. On a success status the screen
 * fetches the profile again, stores it through UserController and closes. A new head image comes
 * from the gallery or the camera, is cropped to a square, written to a file by BitmapCompressor,
 * and its path is held in headPath until the next save. initViews must run before initEvents and
 * before either data loader, because those read the view fields it fills.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignCurrentCityActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.SDCardUtils;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.CircularImage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single OnClickListener for the head image, back arrow, both save controls and the mobile row;
 * onClick tells them apart by view id.
 */
public class PersonalInfoModifyActivity extends BaseActivity implements OnClickListener {
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * startPhotoZoom passes the literal 2 as its request code, so this value must stay 2 for the
	 * crop result to reach the RESULT_REQUEST_CODE case. The city picker's 55 lies outside these
	 * three codes.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	private AbUser abUser = null;
	/**
	 * Public and static, so the value outlives any single instance. initPersonalDatas sets it from
	 * the loaded user, and onResume copies it into bindingMobile in the own-profile mode.
	 */
	public static String staticMobile = null;
	/**
	 * Only set in the personal mode; in friend mode it stays null, and the mobile row that would
	 * pass it on is hidden.
	 */
	private String sessionCode = null;// 登陆API返回的唯一识别码
	private ImageView modifyBarBrackIV = null;
	private TextView modifyBarTitle = null;
	private TextView modifyBarSaveTv = null;
	private Button modifyDataSave = null;
	private CircularImage modifyDataHead = null;
	/**
	 * Stays empty until a cropped image has been written in onActivityResult; DataSave and
	 * updateHead attach a file only when this is non-empty.
	 */
	private String headPath = "";
	private EditText modifyDataNickname = null;
	private EditText modifyDataName = null;
	private EditText modifyDataAge = null;
	private RelativeLayout bindingMobileRl = null;
	private TextView bindingMobile = null;
	private Spinner modifyDataSex = null;
	private TextView friendDataSex = null;
	private Spinner modifyDataPlace = null;
	private TextView friendDataPlace = null;
	private Spinner modifyDataFoot = null;
	private TextView friendDataFoot = null;
	private TextView modifyDataHeightTv = null;
	private TextView friendDataHeight = null;
	private TextView modifyDataWeightTv = null;
	private TextView friendDataWeight = null;
	private TextView modifyDataCity = null;
	/**
	 * Replaced by a millisecond-timestamp name each time the camera option is picked. That same
	 * name is used for the capture output, for reading the photo back in onActivityResult and for
	 * the crop extra in startPhotoZoom.
	 */
	private String imageName = "faceImage.jpg";
	/**
	 * A directory path with a trailing slash; the camera branch creates it with mkdirs before the
	 * camera writes into it.
	 */
	private String savePath = Environment.getExternalStorageDirectory()
			+ "/.AresBook/head/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_info_modify);
		initViews();
		initEvents();
		// Friend mode needs the extra "friendInfo" with the same text as its value. Otherwise, own
		// mode needs "personalInfo" with the same text. If neither matches, the views keep their
		// layout contents while the listeners stay attached.
		String isFriend = this.getIntent().getStringExtra("friendInfo");
		if ("friendInfo".equals(isFriend)) {
			modifyBarTitle.setText("详细资料");
			modifyDataNickname.setHint("TA好懒...什么都没写。。。");
			modifyDataName.setHint("TA好懒...什么都没写。。。");
			bindingMobileRl.setVisibility(View.GONE);
			initFriendDatas();
		} else if ("personalInfo".equals(this.getIntent().getStringExtra(
				"personalInfo"))) {
			initPersonalDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and on every return to this screen; a friend's number is kept.
		if (!"friendInfo".equals(getIntent().getStringExtra("friendInfo"))) {
			bindingMobile.setText(staticMobile);
		}
	}

	// 初始化好友信息数据
	private void initFriendDatas() {
		// If the "friend" extra is missing, nothing is filled, and none of the fields below are
		// disabled or hidden.
		abUser = (AbUser) this.getIntent().getSerializableExtra("friend");
		if (abUser != null) {
			DownloadPic.loadHeadIMG(this, modifyDataHead, abUser.getHeadImg());
			System.out
					.println("---------------------------> user head img : "
							+ abUser.getHeadImg());
			modifyDataHead.setEnabled(false);
			// Each field is written only when it is not the empty string, so an empty value leaves
			// the layout's default text. Any sex other than "F", "M" included, is shown as 男.
			if (!"".equals(abUser.getSex())) {
				if ("F".equals(abUser.getSex())) {
					friendDataSex.setText("女");
				} else {
					friendDataSex.setText("男");
				}
			}
			if (!"".equals(abUser.getMobile())) {
				bindingMobile.setText(abUser.getMobile());
			}
			if (!"".equals(abUser.getPosition())) {
				friendDataPlace.setText(abUser.getPosition());
			}
			if (!"".equals(abUser.getHeavyFoot())) {
				friendDataFoot.setText(abUser.getHeavyFoot());
			}
			if (!"".equals(abUser.getWeight())) {
				friendDataWeight.setText(abUser.getWeight());
			}
			if (!"".equals(abUser.getHeight())) {
				friendDataHeight.setText(abUser.getHeight());
			}

			// Concatenating with "" turns the getter's value into its string form before it is
			// shown.
			modifyDataNickname.setText("" + abUser.getNickName());
			modifyDataNickname.setEnabled(false);
			modifyDataName.setText("" + abUser.getName());
			String cityStr = abUser.getCity();
			// The user's city is stored as a pinyin key, and its position in cityPinyinList picks
			// the display name at the same position in cityNameList. The bounds check covers both
			// a city that is not in the list (index -1) and a name list shorter than the pinyin
			// list; in either case 未填写 is shown.
			int index = AbConstants.cityPinyinList.indexOf(cityStr);
			if (index >= 0 && index < AbConstants.cityNameList.size()) {
				modifyDataCity.setText(AbConstants.cityNameList.get(index));
			} else {
				modifyDataCity.setText("未填写");
			}
			modifyDataName.setEnabled(false);
			modifyDataAge.setText("" + abUser.getAge());
			modifyDataAge.setEnabled(false);
			// Disabling the city view also stops its touch listener, because Android calls an
			// OnTouchListener only on enabled views; this keeps the city picker from opening in
			// friend mode.
			modifyDataCity.setEnabled(false);
			modifyDataCity.setTextColor(Color.GRAY);
			modifyDataNickname.setEnabled(false);
			modifyDataName.setEnabled(false);
			modifyDataAge.setTextColor(Color.GRAY);
			modifyDataAge.setEnabled(false);
			// The editable spinners and text views are hidden so that the friendData* text views
			// filled above are the only values shown.
			modifyDataSex.setVisibility(View.GONE);
			modifyDataPlace.setVisibility(View.GONE);
			modifyDataFoot.setVisibility(View.GONE);
			modifyDataHeightTv.setVisibility(View.GONE);
			modifyDataWeightTv.setVisibility(View.GONE);
			modifyDataSave.setVisibility(View.GONE);
			bindingMobileRl.setClickable(false);
		}
	}

	// 初始化自己信息数据
	private void initPersonalDatas() {
		Intent intent = this.getIntent();
		abUser = (AbUser) intent.getSerializableExtra("abUser");
		// The session code read here is sent with every request this screen makes and is handed on
		// to the mobile-binding screen.
		sessionCode = intent.getStringExtra("sessionCode");
		if (abUser != null) {
			DownloadPic.loadHeadIMG(this, modifyDataHead, abUser.getHeadImg());
			modifyDataNickname.setText(abUser.getNickName());
			modifyDataName.setText(abUser.getName());
			modifyDataAge.setText("" + abUser.getAge());
			// Spinner position 0 means "M" and 1 means "F"; DataSave applies the same mapping in
			// reverse.
			modifyDataSex.setSelection("F".equals(abUser.getSex()) ? 1 : 0);
			// This is set here so that the onResume call that follows onCreate shows the user's
			// number.
			staticMobile = abUser.getMobile();
			// AbUser converts the stored position to a spinner index; DataSave turns the selected
			// index back into a key with getPositionListKey.
			modifyDataPlace.setSelection(abUser.getPositionListPosition(abUser
					.getPosition()));
			// "左脚" selects item 0 and any other value selects item 1; DataSave sends the selected
			// item's text, not its index.
			modifyDataFoot
					.setSelection(!"左脚".equals(abUser.getHeavyFoot()) ? 1 : 0);
			modifyDataHeightTv.setText(abUser.getHeight());
			modifyDataWeightTv.setText(abUser.getWeight());
			int index = AbConstants.cityPinyinList
					.indexOf(abUser.getCity().toString());
			// An unknown city leaves the city view with its layout text, and DataSave then finds
			// no match and sends no city.
			if (index >= 0 && index < AbConstants.cityNameList.size()) {
				modifyDataCity.setText(AbConstants.cityNameList.get(index));
			}
		}
	}

	@Override
	protected void initViews() {
		modifyBarTitle = (TextView) this.findViewById(R.id.modifyBarTitle);
		modifyBarBrackIV = (ImageView) this.findViewById(R.id.modifyBarBrackIV);
		modifyBarSaveTv = (TextView) this.findViewById(R.id.modifyBarSaveTv);
		modifyDataSave = (Button) this.findViewById(R.id.modifyDataSave);
		modifyDataHead = (CircularImage) this.findViewById(R.id.modifyDataHead);
		modifyDataNickname = (EditText) this
				.findViewById(R.id.modifyDataNickname);
		modifyDataName = (EditText) this.findViewById(R.id.modifyDataName);
		modifyDataAge = (EditText) this.findViewById(R.id.modifyDataAge);
		modifyDataSex = (Spinner) this.findViewById(R.id.modifyDataSex);
		modifyDataPlace = (Spinner) this.findViewById(R.id.modifyDataPlace);
		modifyDataFoot = (Spinner) this.findViewById(R.id.modifyDataFoot);
		modifyDataHeightTv = (TextView) this
				.findViewById(R.id.modifyDataHeightTv);
		modifyDataWeightTv = (TextView) this
				.findViewById(R.id.modifyDataWeightTv);
		modifyDataCity = (TextView) this.findViewById(R.id.modifyDataCity);
		bindingMobileRl = (RelativeLayout) this
				.findViewById(R.id.bindingMobileRl);
		bindingMobile = (TextView) this.findViewById(R.id.bindingMobile);
		friendDataSex = (TextView) this.findViewById(R.id.friendDataSex);
		friendDataPlace = (TextView) this.findViewById(R.id.friendDataPlace);
		friendDataFoot = (TextView) this.findViewById(R.id.friendDataFoot);
		friendDataHeight = (TextView) this.findViewById(R.id.friendDataHeight);
		friendDataWeight = (TextView) this.findViewById(R.id.friendDataWeight);
	}

	@Override
	protected void initEvents() {
		modifyDataHead.setOnClickListener(this);
		modifyBarBrackIV.setOnClickListener(this);
		modifyBarSaveTv.setOnClickListener(this);
		modifyDataSave.setOnClickListener(this);
		// The touch listener returns false, so the event still goes on to the view's normal
		// handling after the picker is started.
		modifyDataCity.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent(PersonalInfoModifyActivity.this,
						CampaignCurrentCityActivity.class);
				intent.putExtra("modify", "modify");
				// onActivityResult takes the picked city only when both the request code and the
				// result code are 55.
				startActivityForResult(intent, 55);
				overridePendingTransition(R.anim.activity_open_up2down,
						R.anim.activity_normal);
				return false;
			}
		});
		bindingMobileRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyBarBrackIV:
			this.finish();
			break;
		case R.id.modifyDataHead:
			// 上传头像
			List<String> pictureSelect = new ArrayList<String>();
			pictureSelect.add("本地取照");
			pictureSelect.add("拍摄取照");
			new LockerPopupWindow(PersonalInfoModifyActivity.this,
					R.layout.locker_menu_lv, pictureSelect, 200, 0, 0,
					modifyDataHead) {
				@Override
				public void doAction(int position) {
					super.doAction(position);
					if (position == 0) {
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); // 设置文件类型
						intentFromGallery
								.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
					} else {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
							// 时间拼接作为照片名称
							imageName = Calendar.getInstance()
									.getTimeInMillis() + ".jpg";
							File file = new File(savePath);
							// 判断存储卡是否可以用，可用进行存储
							if (SDCardUtils.isSDCardEnable()) {
								if (!file.exists()) {
									file.mkdirs();// 创建文件夹
								}
								// Because EXTRA_OUTPUT is given, the camera writes the photo to
								// savePath/imageName, and onActivityResult rebuilds that same file
								// path instead of reading a URI from the result.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(savePath,
												imageName)));
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							} else {
								T.showShort(
										PersonalInfoModifyActivity.this,
										"未找到存储卡，无法存储照片！");
							}
					}
				}
			};
			break;
		case R.id.bindingMobileRl:
			// The binding screen receives the session code and the number currently shown, not the
			// one stored on abUser.
			Intent intent = new Intent(this,
					PersonalBindingMobileActivity.class);
			intent.putExtra("sessionCode", sessionCode);
			intent.putExtra("mobile", bindingMobile.getText().toString());
			this.startActivity(intent);
			break;
		// Both the title-bar save text and the bottom save button lead to the same submit.
		case R.id.modifyBarSaveTv:
		case R.id.modifyDataSave:
			DataSave();
			break;
		}
	}

	/**
	 * Validates the form, builds the request and posts it. On a success status it triggers
	 * updateUserInfo and then closes the screen.
	 */
	private void DataSave() {
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/editProfile.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("age", modifyDataAge.getText().toString());
		// The blank check trims the text, but the untrimmed text is what gets sent.
		if (modifyDataNickname.getText().toString().trim().equals("")
				|| modifyDataName.getText().toString().trim().equals("")) {
			T.showShort(this, "请填写昵称和姓名！");
			return;
		}
		params.put("nickName", modifyDataNickname.getText().toString());
		params.put("name", modifyDataName.getText().toString());
		params.put("sex",
				modifyDataSex.getSelectedItemPosition() == 0 ? "M" : "F");
		// The mobile number is taken from the visible text, which onResume refreshes from
		// staticMobile.
		params.put("mobile", bindingMobile.getText().toString());
		params.put("position",
				abUser.getPositionListKey(modifyDataPlace
						.getSelectedItemPosition()));
		params.put("weight", modifyDataWeightTv.getText().toString());
		params.put("height", modifyDataHeightTv.getText().toString());
		params.put("heavyFoot", modifyDataFoot.getSelectedItem().toString());
		// The shown city name is mapped back to its pinyin through the shared index of the two
		// lists. A text that is not an entry of cityNameList (empty included) sends no city.
		int index = AbConstants.cityNameList.indexOf(modifyDataCity
				.getText().toString());
		if (index >= 0) {
			params.put("city", AbConstants.cityPinyinList.get(index));
		}
		// If the file cannot be attached, the exception is only printed, and the profile is still
		// posted without an image.
		if (!"".equals(headPath) && headPath != null) {
			try {
				params.put("headImgFile", new File(headPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The button stays disabled until onSuccess, onFailure or onFinish enables it again.
		modifyDataSave.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在提交,请稍候...");
			}

			@Override
			public void onFinish() {
				modifyDataSave.setEnabled(true);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				modifyDataSave.setEnabled(true);
				try {
					String status = response.getString("status");
					// A status of "0" means success. updateUserInfo starts its own request, and
					// finish() runs at once without waiting for that request to finish.
					if ("0".equals(status)) {
						updateUserInfo();
						PersonalInfoModifyActivity.this.finish();
					} else {
						// A non-zero status carries its message at data.errorMsg; any parse error
						// falls to the catch below and is only logged.
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				modifyDataSave.setEnabled(true);
				throwable.printStackTrace();
				// A refused connection and a timeout each get their own message, and other
				// failures show the server's errorMsg. A failure of any other kind with no JSON
				// body shows nothing.
				if (throwable instanceof ConnectException) {
					T.showShort(PersonalInfoModifyActivity.this,
							"亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(PersonalInfoModifyActivity.this,
							"亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 更新缓存中用户数据
	 */
	private void updateUserInfo() {
		// Fetches the profile again and rebuilds abUser from data.abUserBean. The token is not
		// read from the response but carried over from UserController's cached user.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/getProfile.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		// This overload also passes the activity as a context, unlike the calls in DataSave and
		// updateHead.
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONObject dataJson = response.getJSONObject("data");
						// 用户结构体
						JSONObject aBeta = dataJson.getJSONObject("abUserBean");
						// getString and getInt throw when a key is missing, so a single missing
						// field sends control to the catch, which shows 解释错误 and leaves the cached
						// user unchanged.
						String name = aBeta.getString("name");
						Long id = aBeta.getLong("id");
						String headImg = aBeta.getString("headImg");
						String sex = aBeta.getString("sex");
						String createTime = aBeta.getString("createTime");
						String city = aBeta.getString("city");
						String email = aBeta.getString("email");
						String mobile = aBeta.getString("mobile");
						String heavyFoot = aBeta.getString("heavyFoot");
						String height = aBeta.getString("height");
						String nickName = aBeta.getString("nickName");
						String position = aBeta.getString("position");
						String province = aBeta.getString("province");
						String username = aBeta.getString("username");
						String weight = aBeta.getString("weight");
						Integer age = aBeta.getInt("age");
						abUser = new AbUser();
						abUser.setSessionCode(sessionCode);
						abUser.setToken(UserController
								.getInstance(
										PersonalInfoModifyActivity.this)
										.getUserInfo().getToken());
						abUser.setName(name);
						abUser.setId(id);
						abUser.setHeadImg(headImg);
						abUser.setSex(sex);
						abUser.setCreateTime(createTime);
						abUser.setCity(city);
						abUser.setEmail(email);
						abUser.setMobile(mobile);
						abUser.setHeavyFoot(heavyFoot);
						abUser.setHeight(height);
						abUser.setNickName(nickName);
						abUser.setPosition(position);
						abUser.setProvince(province);
						abUser.setUsername(username);
						abUser.setWeight(weight);
						abUser.setAge(age);
						//保存用户信息
						UserController mUserController = UserController
								.getInstance(PersonalInfoModifyActivity.this);
						// The cached user is replaced only after every field has been read.
						mUserController.saveUserInfo(abUser);
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(PersonalInfoModifyActivity.this,
							"解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(PersonalInfoModifyActivity.this,
							"网络连接错误");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 头像修改提交
	private void updateHead() {
		// Posts only the head image to a separate endpoint. A success is only printed, and the
		// form fields are left untouched.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/editHeadImg.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		if (!"".equals(headPath) && headPath != null) {
			try {
				params.put("headImgFile", new File(headPath));
				System.out.println("---------------------> headPath : "
						+ headPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			private AbUser u = null;

			@Override
			public void onStart() {
				showLoadingDialog("正在提交,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						System.out
								.println("------------------------>Modify upload pic 头像修改成功！");
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// This re-enables the save button; updateHead itself never disables it.
				modifyDataSave.setEnabled(true);
				if (throwable instanceof ConnectException) {
					T.showShort(PersonalInfoModifyActivity.this,
							"亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(PersonalInfoModifyActivity.this,
							"亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(PersonalInfoModifyActivity.this,
								errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				throwable.printStackTrace();
				System.out
						.println("--------------------------->Modify upload pic post onFailure : 加载失败！！！");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked city name goes into the view's text and its pinyin index into the tag, where
		// a missing index becomes 0. DataSave later works from the text, not from the tag.
		if (resultCode == 55 && requestCode == 55) {
			String city = data.getStringExtra("city");
			int cityPinyinIndex = data.getIntExtra("cityPinyinIndex", 0);
			modifyDataCity.setText(city);
			modifyDataCity.setTag(cityPinyinIndex);
		}
		// Any result other than a cancel is dispatched by request code; the city picker's 55
		// matches none of the cases.
		if (resultCode != RESULT_CANCELED)
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (SDCardUtils.isSDCardEnable()) {
					// The file is rebuilt from savePath and imageName, the same pair that was
					// given to the camera as EXTRA_OUTPUT.
					File tempFile = new File(savePath, imageName);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					T.showShort(this, "未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					// The crop was started with return-data set to true, so the cropped bitmap
					// arrives in the extras under "data". BitmapCompressor writes it out and
					// returns a URI, whose path is kept for the next save and whose string is used
					// to show the preview.
					Bitmap photo = data.getExtras().getParcelable("data"); // 返回为bitmap
					Uri uri = BitmapCompressor.getImagePath3(this, photo);
					headPath = uri.getPath();
					DownloadPic.loadHeadIMG(this, modifyDataHead,
							uri.toString());
				}
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the crop activity on the given image with a 1:1 aspect ratio and a 320 by 320 output,
	 * asking for the bitmap itself in the result. A null URI is only logged, and the intent is
	 * still sent.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		File tempFile = new File(savePath, imageName);
		// The result handler reads the returned bitmap rather than this output file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile);
		startActivityForResult(intent, 2);
	}

	// Bitmap保存图片到特定本地位置
	private void SavePicInLocal(Bitmap mBitmap) {
		ByteArrayOutputStream baos = null;
		byte[] byteArray = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes written.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byteArray = baos.toByteArray();

			String picName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.AresBook/", picName);
			// 保存图片到指定位置
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// bos is closed before fos so that its buffer is flushed into the file stream while
			// that stream is still open; the later fos.close then only finds it already closed.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	// 删除文件及文件夹
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File files[] = file.listFiles(); // 声明一个文件集合，获取这个目录下面的所有的子目录和文件
				for (int i = 0; i < files.length; i++) {
					// 遍历这个文件集合
					deleteFile(files[i]); // 把每个文件递归（重复运用它自己的代码的意思）进这个方法作为参数传入 进行删除操作
				}
			}
			// For a plain file this second delete runs after the one above and only returns false;
			// for a directory it is the only delete, and it comes after the children are gone.
			file.delete();
		} else {
			T.showShort(this, "文件不存在！");
		}
	}
}
