/*
 * Lets the user add a new team honor or edit an existing one, with the mode chosen by the "action"
 * intent extra: "modify" fills the form from a serialized Team and a record id, and any other
 * value starts with an empty form. The time field opens a date picker that starts on today's date,
 * and the picture frame opens the system image chooser; onActivityResult stores the chosen file
 * path and shows a preview. On publish, onClick checks that the three text fields are not blank,
 * then initHonor posts a multipart request to the edit or add endpoint. On status "0" it
 * broadcasts an update action and closes, and the sending flag makes onClick ignore taps while a
 * request is running.
 */
package cn.peltetia.aresbook.activity.locker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.TimeFormat;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改球队荣誉
 */
public class HonorManagerActivity extends BaseActivity implements View.OnClickListener{
	private Button publishBtn;
	private ImageButton lBackBtn;
	private ImageButton rMenuBtn;
	private TextView tvTitle;

    private FrameLayout flTeamPic;
    private ImageView ivTeamPic;
    private EditText etEventName;
    private TextView etTime;
    private EditText etTrophy;

    /**
     * Filesystem path of the picture chosen in onActivityResult; it stays null until a picture is
     * picked, and initHonor then sends an empty imageFile value.
     */
    private String path;

    private BaseApplication baseApplication;
    private AbUser user;
    /**
     * In modify mode this holds the "id" extra (default -1), which is sent as "id" to the edit
     * endpoint; add mode uses the application's team id instead.
     */
    private int teamId;

    private Team team;

	/**
	 * Set to true once a request is built and reset by the response and failure handlers; onClick
	 * ignores every tap while it is true.
	 */
	private boolean sending = false;

    /**
     * Today's date, parsed in initEvents and used only as the picker's starting date; month is
     * 1-based here.
     */
    private String[] currTime;
    private int year;
    private int month;
    private int day;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_honormanager);
		baseApplication = (BaseApplication) getApplication();
		sending = false;
		initViews();
		initEvents();

        // A missing "action" extra makes getStringExtra return null and this equals call throw, so
        // callers must always pass it; modify mode also expects a "team" Serializable extra.
        if(getIntent().getStringExtra("action").equals("modify")){
            team = (Team)getIntent().getSerializableExtra("team");
            teamId = getIntent().getIntExtra("id", -1);
            etEventName.setText(team.getEventName());
            etTime.setText(team.getYear());
            etTrophy.setText(team.getTrophy());
            // BitmapUtils loads the stored image asynchronously, and RGB_565 uses two bytes per
            // pixel instead of the four used by ARGB_8888.
            if(team.getImage() != null){
                ivTeamPic.setVisibility(View.VISIBLE);
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
                bitmapUtils.display(ivTeamPic, team.getImage());
            }
        }

	}
	@Override
	protected void initViews() {
		publishBtn = (Button)findViewById(R.id.locker_honor_btn);
        publishBtn.setOnClickListener(this);
		lBackBtn = (ImageButton)findViewById(R.id.locker_title_back);
		lBackBtn.setOnClickListener(this);
		rMenuBtn = (ImageButton)findViewById(R.id.locker_title_rt);
		tvTitle = (TextView)findViewById(R.id.locker_title_name);
		tvTitle.setText("荣誉管理");
		rMenuBtn.setVisibility(View.GONE);
        flTeamPic = (FrameLayout)findViewById(R.id.honor_pic);
        flTeamPic.setOnClickListener(this);
		ivTeamPic = (ImageView)findViewById(R.id.iv_honor_pic);
		etEventName = (EditText)findViewById(R.id.honor_eventname);
		etTime = (TextView)findViewById(R.id.honor_time);
		etTrophy = (EditText)findViewById(R.id.honor_trophy);
	}

	@Override
	protected void initEvents() {
        // Takes the text before the first space and splits it on "-", so the current-time string
        // must start with year, month and day separated by dashes.
        currTime = TimeFormat.getCurrentTimeSimpleMonth().split(" ")[0].split("-");
        year = Integer.valueOf(currTime[0]);
        month = Integer.valueOf(currTime[1]);
        day = Integer.valueOf(currTime[2]);
        // Uses a touch listener rather than a click listener and opens the dialog only on
        // ACTION_DOWN, so each touch opens one dialog; returning false lets the event continue to
        // the view.
        etTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Dialog dialog = new DatePickerDialog(HonorManagerActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            etTime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                        }
                    }, year, month-1, day);
                    dialog.show();
                }
                return false;
            }
        });
	}

	@Override
	public void onClick(View v) {
		if(!sending) {
            if (v.getId() == R.id.locker_title_back) {
                finish();
            } else if (v.getId() == R.id.locker_honor_btn) {
                // Checks run in the order event name, time, trophy; the first blank field shows
                // its toast and nothing is sent.
                if (etEventName.getText().toString().trim().equals("")) {
                    showShortToast("赛事名称不能为空");
                }else if(etTime.getText().toString().trim().equals("")){
                    showShortToast("举办时间不能为空");
                } else if(etTrophy.getText().toString().trim().equals("")) {
                    showShortToast("荣誉奖项不能为空");
                }else {
                    if(getIntent().getStringExtra("action").equals("modify")) {
                        initHonor(AbConstants.BASE_API_ROOT + "/api/abTeam/editHonor.do");
                    }else{
                        initHonor(AbConstants.BASE_API_ROOT + "/api/abTeam/addHonor.do");
                    }
                }
            }else if (v.getId() == R.id.honor_pic) {
                // Request code 1 is passed, but onActivityResult does not check it.
                Intent intent = new Intent();
                intent.setType("image/*"); // 选择图片
                intent.setAction(Intent.ACTION_GET_CONTENT); //得到图片后返回手机中显示
                startActivityForResult(intent, 1);
            }
        }
	}

	/**
	 * Builds a fresh Team from the form, replacing the one loaded in onCreate, and needs a
	 * logged-in user; with no user no request is made and sending stays false.
	 */
	private void initHonor(String url){
        team = new Team();
		team.setEventName(etEventName.getText().toString());
		team.setYear(etTime.getText().toString());
		team.setTrophy(etTrophy.getText().toString());
		user = UserController.getInstance(this).getUserInfo();
		if(user != null) {
			sending = true;
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
            // Edit requests name the record through "id", and add requests name the owning team
            // through "teamId", taken from the application.
            if(getIntent().getStringExtra("action").equals("modify")) {
                params.put("id", teamId);
            }else{
                params.put("teamId", baseApplication.getTeamId());
            }
			params.put("eventName", team.getEventName());
			params.put("holdTime", team.getYear());
			params.put("trophy", team.getTrophy());

            // With no picture chosen, an empty string is sent in place of a file; if the chosen
            // file is missing, the exception is printed and imageFile is left out.
            if(path == null){
                params.put("imageFile", "");
            }else{
                try {
                    params.put("imageFile", new File(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            AsyncHttpUtil.post(url,
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingDialog("正在加载数据");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Status "0" counts as success and "1" shows a failure toast; any
                                // other status only closes the dialog and clears sending.
                                if (response.getString("status").equals("0")) {
                                    if(getIntent().getStringExtra("action").equals("modify")) {
                                        showShortToast("修改荣誉成功");
                                    }else{
                                        showShortToast("添加荣誉成功");
                                    }
                                    // Lets any receiver registered for this action reload its
                                    // honor data before this screen closes.
                                    sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
                                    sending = false;
                                    finish();
                                } else if (response.getString("status").equals("1")) {
                                    if(getIntent().getStringExtra("action").equals("modify")) {
                                        showShortToast("修改荣誉失败");
                                    }else{
                                        showShortToast("添加荣誉失败");
                                    }
                                    dismissLoadingDialog();
                                    sending = false;
                                } else {
                                    dismissLoadingDialog();
                                    sending = false;
                                }
                            } catch (JSONException e) {
                                sending = false;
                                e.printStackTrace();
                            }
                        }

                        // Both failure overloads, for a JSON and a text error body, act the same
                        // way: clear sending, show a toast and close the dialog.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            sending = false;
                            showShortToast("请求失败");
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            sending = false;
                            showShortToast("请求失败");
                            dismissLoadingDialog();
                        }
                    });
		}else
			sending = false;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The success path calls finish without closing the dialog opened in onStart, so it is
        // closed here.
        dismissLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the returned content URI is turned into a file path,
        // which is used both for the upload and for the preview.
        if ((resultCode == RESULT_OK)) {
            //获取图片路径
            Uri currImageURI = data.getData();
            path = BitmapCompressor.getImagePath2(HonorManagerActivity.this, currImageURI);
            ivTeamPic.setVisibility(View.VISIBLE);
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.display(ivTeamPic, path);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
