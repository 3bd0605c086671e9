/*
 * Runs a two-screen form that creates a campaign or, when started with the extra "modify" set to
 * "modify", edits an existing one. Step 1 collects a poster and a logo image through the system
 * picker. Step 2 collects text fields plus a sub-panel of spinners for level, industry, age and
 * area. The string fields are the shared state: loadData fills them from the server and
 * initViewData copies them into the views, while saveInfo copies the views back into them.
 * submitCampaign then posts every non-empty field with status "D" for a draft or "V" for a
 * release.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.time.SlideDateTimeListener;
import cn.peltetia.aresbook.custom.time.SlideDateTimePicker;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignCreateActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onClick just before the image picker opens, and read in onActivityResult when the
	 * picture comes back. Only SELECTE_POSTER selects the poster branch; any other value,
	 * including the initial 0, is treated as the logo.
	 */
	private int currentSelect = 0;
	private int SELECTE_POSTER = 1;
	private int SELECTE_LOGO = 2;
	
	/**
	 * Taken from the launching intent and sent with both the load and the save request.
	 */
	private String sessionCode = "";
	/**
	 * -1 means a new campaign. submitCampaign adds abEventId only when this differs from -1, and
	 * onCreate replaces it only in modify mode.
	 */
	private long campaignId = -1;
	//创建比赛时候的上层级界面的控件----------------------------------------------------
	private ImageView campaignCreateBarBack = null;
	
	//创建比赛时并且没有点击海报和图标时候的界面控件----------------------------------------------------
	private RelativeLayout campaignCreateStep1Rl = null;
	// 第一步的下一步按钮
	private Button campaignCreateStep1NextBtn = null;
	// 编辑界面海报布局
	private RelativeLayout campaignCreatePoster = null;
	private ImageView campaignCreatePosterIv = null;
	
//	图标布局
	private RelativeLayout campaignCreateLogo = null;
	private ImageView campaignCreateLogoIv = null;
	
	private LinearLayout campaignCreatePosterContent = null;
	private LinearLayout campaignCreateLogoContent = null;
//	创建界面点击下一布后填写基本信息的page
	private RelativeLayout campaignCreateStep2Rl = null;
	
	private RelativeLayout campaignCreateStep2NatureRl = null;
	//确认发布按钮和编辑页面的保存按钮
	private Button campaignCreateStep2SaveBtn = null;
	private Button campaignCreateStep2ReleaseBtn = null;
//	-----------------------------------------------------------------------------------
	private EditText campaignCreateName = null;
	private EditText campaignCreateSponsor = null;
	private EditText campaignCreateCoSponsor = null;
	private TextView campaignCreateLevel = null;
	private TextView campaignCreateIndustry = null;
	private TextView campaignCreateAge = null;
	private TextView campaignCreateArea = null;
	private RelativeLayout  campaignCreateClosingTimeRl = null;
	private TextView campaignCreateCity = null;
	private EditText  campaignCreateClosingTime = null;
	private EditText campaignCreateVenue = null;
	private EditText campaignCreateDescription = null;
	
	//点击某个属性时候的下一层级的属性布局
	private RelativeLayout campaignCreateStep2RlNature  = null;
	
	//属性页的确认按钮
	private Button campaignCreateNatureConfirm = null;
//	创建单个属性的下拉框
	private Spinner campaignCreateLevelSp = null;
	private Spinner campaignCreateIndustrySp = null;
	private Spinner campaignCreateAgeSp = null;
	private Spinner campaignCreateAreaSp = null;
	
	/**
	 * Holds either the value loadData received or the local path of a compressed picked image.
	 * submitCampaign wraps a non-empty value in a File for upload.
	 */
	private String banner = "";
	private String logo= "";
	private String name = "";
	private String sponsor = "";
	private String coOrganizer = "";
	private String address = "";
	/**
	 * Only "SNS" maps to spinner position 0. Every other value maps to position 1, and saveInfo
	 * writes position 1 back as "SSN".
	 */
	private String rankingRules = "";
	private String description = "";
	private String city = "";
	private String cutOffDateTime = "";
	private String level = "";
	private String industry = "";
	private String age = "";
	private String area = "";
	
	/**
	 * Renders the picker's result as text such as "yyyy-MM-dd HH:mm" in the closing-time field,
	 * and saveInfo submits that text unchanged.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Spinner campaignCreateRankingRulesSp;
	private String currTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_create);
		// initViews must run first, because initEvents attaches listeners to the views it looks
		// up.
		initViews();
		initEvents();
		
		// Prefills the closing time. In modify mode, loadData's response later overwrites it with
		// the stored cutOffDateTime.
		currTime = TimeFormat.getCurrentTime();
		campaignCreateClosingTime.setText(currTime);
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		
		// Only this exact extra value switches to edit mode. A missing extra or any other value
		// keeps campaignId at -1, so saving creates a new campaign.
		if("modify".equals(intent.getStringExtra("modify"))){
			campaignId  = intent.getLongExtra("campaignId", -1);
			
			loadData();
		}
		
	}
	
	@Override
	protected void initViews() {
		campaignCreateBarBack = (ImageView) findViewById(R.id.campaignCreateBarBack);
//		创建第一页布局
		campaignCreateStep1Rl = (RelativeLayout) findViewById(R.id.campaignCreateStep1Rl);
		
		campaignCreateStep1NextBtn = (Button) findViewById(R.id.campaignCreateStep1NextBtn);
//		点击海报上传的Rl
		campaignCreatePoster = (RelativeLayout) findViewById(R.id.campaignCreatePoster);
		campaignCreatePosterIv = (ImageView) findViewById(R.id.campaignCreatePosterIv);
//		上传LOGO
		campaignCreateLogo = (RelativeLayout) findViewById(R.id.campaignCreateLogo);
//		上传logoiv
		campaignCreateLogoIv = (ImageView)findViewById(R.id.campaignCreateLogoIv);
		
//		没有上传图片时候显示的选择拍照上传按钮的布局
		campaignCreatePosterContent = (LinearLayout)findViewById(R.id.campaignCreatePosterContent);
		campaignCreateLogoContent = (LinearLayout)findViewById(R.id.campaignCreateLogoContent);
		
//		-------------Step2-----------------
		campaignCreateStep2Rl = (RelativeLayout) findViewById(R.id.campaignCreateStep2Rl);
		campaignCreateStep2SaveBtn = (Button) findViewById(R.id.campaignCreateStep2SaveBtn);
		campaignCreateStep2ReleaseBtn = (Button)  findViewById(R.id.campaignCreateStep2ReleaseBtn);
		campaignCreateStep2NatureRl = (RelativeLayout) findViewById(R.id.campaignCreateStep2NatureRl);
		
		campaignCreateName = (EditText)findViewById(R.id.campaignCreateName);
		campaignCreateSponsor = (EditText)findViewById(R.id.campaignCreateSponsor);
		campaignCreateCoSponsor = (EditText)findViewById(R.id.campaignCreateCoSponsor);
		campaignCreateLevel = (TextView)findViewById(R.id.campaignCreateLevel);
		campaignCreateIndustry = (TextView)findViewById(R.id.campaignCreateIndustry);
		campaignCreateAge = (TextView)findViewById(R.id.campaignCreateAge);
		campaignCreateArea = (TextView)findViewById(R.id.campaignCreateArea);
		campaignCreateCity = (TextView)findViewById(R.id.campaignCreateCity);
		campaignCreateClosingTimeRl = (RelativeLayout)findViewById(R.id.campaignCreateClosingTimeRl);
		campaignCreateClosingTime = (EditText)findViewById(R.id.campaignCreateClosingTime);
		campaignCreateVenue = (EditText)findViewById(R.id.campaignCreateVenue);
		campaignCreateRankingRulesSp = (Spinner)findViewById(R.id.campaignCreateRankingRulesSp);
		campaignCreateDescription = (EditText)findViewById(R.id.campaignCreateDescription);
		
		campaignCreateStep2RlNature = (RelativeLayout)findViewById(R.id.campaignCreateStep2RlNature);
		
//		--------------------------Nature
		campaignCreateNatureConfirm = (Button)findViewById(R.id.campaignCreateNatureConfirm);
		campaignCreateLevelSp = (Spinner)findViewById(R.id.campaignCreateLevelSp);
		campaignCreateIndustrySp = (Spinner)findViewById(R.id.campaignCreateIndustrySp);
		campaignCreateAgeSp = (Spinner)findViewById(R.id.campaignCreateAgeSp);
		campaignCreateAreaSp = (Spinner)findViewById(R.id.campaignCreateAreaSp);
	}
	
	/**
	 * 加载编辑信息
	 */
	protected void loadData() {
		// Posts sessionCode and abEventId. A reply with status "0" fills every string field and
		// then refreshes the views through initViewData.
		String url = AbConstants.BASE_API_ROOT+"/api/abEvent/loadEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId",  campaignId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONObject data;
				try {
					String errorMsg;
					// The top-level "status" is the request result, while data's own "status" is
					// the campaign's state.
					String status = response.getString("status");
					if("0".equals(status)){
						data = response.getJSONObject("data");
						// getString throws on a missing key. Fields assigned before the failing
						// key keep their new values, the catch below logs the error, and
						// initViewData is not called, so the screen shows none of them.
						banner = data.getString("banner");
						logo = data.getString("logo");
						address = data.getString("address");
						age = data.getString("age");
						area = data.getString("area");
						city = data.getString("city");
						coOrganizer = data.getString("coOrganizer");
						cutOffDateTime = data.getString("cutOffDateTime");
						description = data.getString("description");
						industry = data.getString("industry");
						level = data.getString("level");
						name = data.getString("name");
						rankingRules = data.getString("rankingRules");
						sponsor = data.getString("sponsor");
						// A campaign already in state "V" loses its draft button, leaving only
						// release.
						if(data.getString("status").equals("V")){
							campaignCreateStep2SaveBtn.setVisibility(View.GONE);
						}
						initViewData();
						
					}else{
						data = response.getJSONObject("data");
						errorMsg = data.getString("errorMsg");
						T.showShort(CampaignCreateActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "JSONPullParserException error");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A connection failure gets a toast, and a server error body gets its errorMsg.
				// Any other failure is shown to the user with nothing.
				throwable.printStackTrace();
				JSONObject data;
				String errorMsg;
				if (throwable instanceof ConnectException) {
					T
							.showShort(CampaignCreateActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						data = errorResponse.getJSONObject("data");
						errorMsg = data.getString("errorMsg");
						T.showShort(CampaignCreateActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 加载编辑信息
	 */
	private void initViewData(){
		getIntent();
		
//		加载logo和图片
		if(!"".equals(banner)){
			campaignCreatePosterContent.setVisibility(View.GONE);
			DownloadPic.loadConstitutionBannerIMG(CampaignCreateActivity.this, campaignCreatePosterIv, banner);
		}
		if(!"".equals(logo)){
			campaignCreateLogoContent.setVisibility(View.GONE);
			DownloadPic.loadAddCampaignLogoIMG(CampaignCreateActivity.this, campaignCreateLogoIv, logo);
		}
		
		
		campaignCreateName.setText(name);
		campaignCreateSponsor.setText(sponsor);
		campaignCreateCoSponsor.setText(coOrganizer);
		campaignCreateLevel.setText(level);
		campaignCreateIndustry.setText(industry);
		campaignCreateAge.setText(age);
		campaignCreateArea.setText(area);
		campaignCreateClosingTime.setText(cutOffDateTime);
		campaignCreateVenue.setText(address);
		if(rankingRules.equals("SNS")){
			campaignCreateRankingRulesSp.setSelection(0);
		}else{
			campaignCreateRankingRulesSp.setSelection(1);
		}
			
		campaignCreateDescription.setText(description);
		campaignCreateCity.setText(city);
		
	}
	
	/**
	 * 读取界面上填写的信息
	 */
	protected void saveInfo(){
		// level, industry, age and area are read from the TextViews, not from the spinners. They
		// change only when the nature panel is confirmed or initViewData runs.
		name = campaignCreateName.getText().toString();
		sponsor = campaignCreateSponsor.getText().toString();
		coOrganizer = campaignCreateCoSponsor.getText().toString();
		cutOffDateTime = campaignCreateClosingTime.getText().toString();
		address = campaignCreateVenue.getText().toString();
		// Position 0 gives "SNS" and any other position gives "SSN", mirroring initViewData.
		if(campaignCreateRankingRulesSp.getSelectedItemPosition() == 0){
			rankingRules = "SNS";
		}else{
			rankingRules = "SSN";
		}
		description = campaignCreateDescription.getText().toString();
		city = campaignCreateCity.getText().toString();
		level = campaignCreateLevel.getText().toString();
		industry = campaignCreateIndustry.getText().toString();
		age = campaignCreateAge.getText().toString();
		area = campaignCreateArea.getText().toString();
	}
	
	/**
	 * 提交
	 */
	private void submitCampaign(final String status){
		RequestParams params = new RequestParams();
		// Without abEventId the request carries no id, which is how a new campaign is posted.
		if(-1 != campaignId){
			params.put("abEventId", campaignId);
		}
		params.put("sessionCode", sessionCode);
		params.put("status", status);
		// Blank fields are left out of the request instead of being sent as empty values.
		if(!"".equals(name)){
			params.put("name", name);
		}
		if(!"".equals(sponsor)){
			params.put("sponsor", sponsor);
		}
		if(!"".equals(coOrganizer)){
			params.put("coOrganizer", coOrganizer);
		}
		if(!"".equals(area)){
			params.put("area", area);
		}
		if(!"".equals(cutOffDateTime)){
			params.put("cutOffDateTime", cutOffDateTime);
		}
		if(!"".equals(level)){
			params.put("level", level);
		}
		if(!"".equals(industry)){
			params.put("industry", industry);
		}
		if(!"".equals(age)){
			params.put("age", age);
		}
		if(!"".equals(address)){
			params.put("address", address);
		}
		if(!"".equals(description)){
			params.put("description", description);
		}
		if(!"".equals(banner)){
			File imageFile = new File(banner);
			// If the file cannot be opened, the exception is only printed and the request still
			// goes out without bannerFile.
			try {
				params.put("bannerFile", imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(!"".equals(logo)){
			File imageFile = new File(logo);
			try {
				params.put("logoFile", imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(!"".equals(rankingRules)){
			params.put("rankingRules", rankingRules);
		}
		if(!"".equals(city)){
			params.put("city", city);
		}
		
		String url = AbConstants.BASE_API_ROOT+"/api/abEvent/saveEvent.do";
		// Disabled so a second tap cannot resubmit while the request is running. Both onSuccess
		// and onFailure enable it again.
		campaignCreateStep2SaveBtn.setEnabled(false);
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// "D" shows the submitting text, and every other status shows the publishing text.
				if(status .equals("D")){
					showLoadingDialog("正在提交中,请稍候...");
				}else{
					showLoadingDialog("正在发布中,请稍候...");
				}
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				campaignCreateStep2SaveBtn.setEnabled(true);
				JSONObject data;
				try {
					String errorMsg;
					// This local variable hides the status parameter, so it refers only to the
					// server's result code.
					String status = response.getString("status");
					if("0".equals(status)){
						// Closes the screen on success. Any other code shows the server's errorMsg
						// and keeps the form for another try.
						finish();
					}else{
						data = response.getJSONObject("data");
						errorMsg = data.getString("errorMsg");
						T.showShort(CampaignCreateActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(CampaignCreateActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				campaignCreateStep2SaveBtn.setEnabled(true);
				JSONObject data;
				String errorMsg;
				// The checks run in a fixed order: no connection, then timeout, then a server
				// error body. Only when none of these match does the generic unknown-error toast
				// appear.
				if (throwable instanceof ConnectException) {
					T
							.showShort(CampaignCreateActivity.this, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T
							.showShort(CampaignCreateActivity.this, "亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						data = errorResponse.getJSONObject("data");
						errorMsg = data.getString("errorMsg");
						T.showShort(CampaignCreateActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					T.showShort(CampaignCreateActivity.this, "未知错误");
				}
			}
		});
	}
	
	@Override
	protected void initEvents() {
		campaignCreateBarBack.setOnClickListener(this);
		campaignCreateStep1NextBtn.setOnClickListener(this);
		campaignCreatePoster.setOnClickListener(this);
		campaignCreateLogo.setOnClickListener(this);
		campaignCreateStep2SaveBtn.setOnClickListener(this);
		campaignCreateStep2ReleaseBtn.setOnClickListener(this);
		campaignCreateStep2NatureRl.setOnClickListener(this);
		// On ACTION_DOWN, opens a date-time picker that starts at the current moment, not at the
		// field's existing value. Returning false still lets the EditText handle the touch itself.
		campaignCreateClosingTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {
						@Override
						public void onDateTimeSet(Date date) {
							// A confirmed date replaces the field text, and cancelling leaves it
							// as it was.
							campaignCreateClosingTime.setText(mFormatter.format(date));
						}
						@Override
						public void onDateTimeCancel() {
						}
					})
					.setInitialDate(new Date())
					.build()
					.show();
				}
				return false;
			}
		});
		
		campaignCreateCity.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Request code 0X42 must match the check in onActivityResult. Only the first touch
				// of a tap opens the city screen. Returning false leaves normal touch handling in place.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
				Intent intent = new Intent(CampaignCreateActivity.this, CampaignCurrentCityActivity.class);
				intent.putExtra("campaign", "campaign");
				startActivityForResult(intent, 0X42);
				}
				// Runs for every touch event on the field, not only the ACTION_DOWN that starts
				// the city screen.
				System.out.println("----------------> CampaignCreateActivity to CampaignCurrentCityActivity :");
				return false;
			}
		});
		campaignCreateNatureConfirm.setOnClickListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignCreateBarBack:
			finish();
			break;

		case R.id.campaignCreatePoster:
			// The poster and logo pickers share request code 1. currentSelect is the only thing
			// that tells onActivityResult which image came back.
			Intent intentCramera = new Intent();
			/* 开启Pictures画面Type设定为image */
			intentCramera.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intentCramera.setAction(Intent.ACTION_GET_CONTENT); 
			/* 取得相片后返回本画面 */
			startActivityForResult(intentCramera, 1);
			currentSelect = SELECTE_POSTER;
			break;
			
		case R.id.campaignCreateLogo:
			Intent intentLogo = new Intent();
			/* 开启Pictures画面Type设定为image */
			intentLogo.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intentLogo.setAction(Intent.ACTION_GET_CONTENT); 
			/* 取得相片后返回本画面 */
			startActivityForResult(intentLogo, 1);
			currentSelect = SELECTE_LOGO;
			break;
			
			
		// Switches from the image step to the details step by swapping visibility; no data is read
		// or checked here.
		case R.id.campaignCreateStep1NextBtn:
			campaignCreateStep1Rl.setVisibility(View.GONE);
			campaignCreateStep2Rl.setVisibility(View.VISIBLE);
			break;
			
		// Hides step 2 and shows the nature panel. The panel's confirm button reverses this swap.
		case R.id.campaignCreateStep2NatureRl:
			campaignCreateStep2RlNature.setVisibility(View.VISIBLE);
			campaignCreateStep2Rl.setVisibility(View.GONE);
			break;
		
		case R.id.campaignCreateStep2SaveBtn:
			saveInfo();
			// A draft needs only name, sponsor and co-organizer. Everything else may stay blank
			// and is omitted from the request.
			if(name.equals("") || sponsor.equals("") ||coOrganizer.equals("")){
				T.showShort(CampaignCreateActivity.this, "请填写基本信息！");
			}else{
				submitCampaign("D");
			}
			break;

			
		case R.id.campaignCreateStep2ReleaseBtn:
			saveInfo();
			// A release needs nine fields. Poster, logo, description, closing time and ranking
			// rules are not required.
			if(name.equals("") || sponsor.equals("") ||coOrganizer.equals("") || level.equals("") || age.equals("") ||industry.equals("") || area.equals("")|| city.equals("") ||address.equals("")){
				T.showShort(CampaignCreateActivity.this, "请填写完整信息！");
			}else{
				submitCampaign("V");
			}
			break;
			//--------------------至此编辑页面结束----------------------------
			
		case R.id.campaignCreateNatureConfirm :
			// Copies each spinner's selected item into its TextView. This is how the choices reach
			// saveInfo, which reads the TextViews.
			campaignCreateStep2RlNature.setVisibility(View.GONE);
			campaignCreateStep2Rl.setVisibility(View.VISIBLE);
			campaignCreateLevel.setText(campaignCreateLevelSp.getSelectedItem().toString());
			campaignCreateIndustry.setText(campaignCreateIndustrySp.getSelectedItem().toString());
			campaignCreateAge.setText(campaignCreateAgeSp.getSelectedItem().toString());
			campaignCreateArea.setText(campaignCreateAreaSp.getSelectedItem().toString());
			break;	
			
		default:
			break;
		}
	}
	
	 
		/** 接收从Sub Activity传回的数据做相对应的处理。 */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// The city branch requires both the request code and the result code to be 0X42, so
	    	// the city screen must finish with result code 0X42. A RESULT_OK from it would not set
	    	// the city.
	    	if(resultCode == 0X42 && requestCode == 0X42){
	    		campaignCreateCity.setText(data.getStringExtra("city"));
	    	}
	 
	        /* 取得相片后返回本画面 */
	    	 if(resultCode == RESULT_OK){
	    		 Uri uri = data.getData();
	    		 Log.e("uri", uri.toString());
	    		 this.getContentResolver();
	    		 try {
	    			 // The picked image is compressed into a new Uri. Its path is stored for the
	    			 // upload in submitCampaign, and its string form is used only to show the
	    			 // preview.
	    			 Uri compressorUri = BitmapCompressor.getImagePath4(this,uri);
	    			 String picPath = compressorUri.getPath();
	    			 
	    			 if(currentSelect == SELECTE_POSTER){
	    				 campaignCreatePosterContent.setVisibility(View.GONE);
	    				 DownloadPic.loadAddCampaignBannerIMG(CampaignCreateActivity.this, campaignCreatePosterIv, compressorUri.toString());
	    				 banner = picPath;
	    			 }else{
	    				 campaignCreateLogoContent.setVisibility(View.GONE);
	    				 DownloadPic.loadAddCampaignLogoIMG(CampaignCreateActivity.this, campaignCreateLogoIv, compressorUri.toString());
	    				 logo = picPath;
	    			 }
				} catch (Exception e) {
					Log.e("Exception", e.getMessage(),e);
				}
	            
	        }
	        // The superclass is called for every result, after this activity's own handling.
	        super.onActivityResult(requestCode, resultCode, data);
	        }
}
