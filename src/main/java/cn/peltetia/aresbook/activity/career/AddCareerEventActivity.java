/*
 * Form for adding or editing a match event with a type, minute, member name, message and optional
 * picture. onCreate fills a list of type codes from a string array, so type spinner position i is
 * sent as the i-th code. It then binds views and click handlers and reads the session and schedule
 * ids. When the "modify" extra equals "modify", it fetches the existing event to prefill the form
 * and to remember the event id and image. A picked image is compressed and its path is kept in
 * picPath. saveEvent validates the fields, posts a multipart request that carries the event id
 * only when editing, and closes on status "0".
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件添加/编辑界面
 */
public class AddCareerEventActivity extends BaseActivity implements View.OnClickListener {

    //事件信息
    private EditText career_add_event_message;
    private EditText career_add_event_time;
    /**
     * Event type spinner; its selected position indexes typeTextCodeList both when saving and when
     * prefilling.
     */
    private Spinner career_add_event_type;
    private EditText career_add_event_name;
    private Button                career_add_event_save;

    //界面导航
    private ImageView campaignEvenBarBack;

    //照片部分
    private RelativeLayout        careerEventPicLayout;
    private ImageView careerEventPic;
    private LinearLayout careerEventPicTip;

    //数据信息
    private String                sessionCode       = "";
    /**
     * Taken from the Intent; in edit mode it is replaced by the loaded event's
     * abBallTeamScheduleId.
     */
    private long                 scheduledId = -1;
    /**
     * -1 means a new event; any other value makes saveEvent send abBallEventId so the server
     * updates that event.
     */
    private long                 eventId = -1;
    /**
     * Holds the compressed local file path after picking, or the server's image string in edit
     * mode. A non-empty value is sent as a File, and if that path is not an existing local file
     * the FileNotFoundException is caught, so the request goes without an image.
     */
    private String                picPath           = "";
    private List<String>          typeTextCodeList  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_event_add);

        // Must be filled before any prefill or save, since both look up codes in it by position.
        Collections.addAll(typeTextCodeList, (getResources().getStringArray(R.array.addEventTypeCode)));

        // initViews must run before initEvents, because initEvents attaches listeners to the views
        // it finds.
        initViews();
        initEvents();


        Intent intent = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        scheduledId = intent.getLongExtra("scheduledId", -1);

        // Edit mode is triggered only by the exact string "modify"; otherwise the form starts
        // empty for a new event.
        String modify = intent.getStringExtra("modify");
        if ("modify".equals(modify)) {
            eventId = intent.getLongExtra("eventId" ,-1);
            //初始化数据
            initDatas();
        }

    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Loads one event by id and writes its fields into the form; the empty onStart and
        // onFinish mean no loading dialog is shown.
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadBallEvent.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallEventId", eventId);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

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
                        JSONObject data = response.getJSONObject("data");

                        // Overwrites the ids from the Intent with the server's values, so a later
                        // save targets the loaded event and its schedule.
                        scheduledId = data.getLong("abBallTeamScheduleId");
                        eventId = data.getLong("id");
                        career_add_event_name.setText(data.getString("memberName"));
                        career_add_event_time.setText(data.getString("time"));
                        career_add_event_message.setText(data.getString("message"));
                        // indexOf returns -1 when the server's type code is not in the resource
                        // list.
                        career_add_event_type.setSelection(typeTextCodeList.indexOf(data.getString("type")));
                        career_add_event_message.setText(data.getString("message"));
                        // A blank image string leaves the placeholder tip visible and picPath
                        // empty, so no file is sent on save.
                        if(!data.getString("image").trim().equals("")){
                            DownloadPic.loadCareerEventIMG(AddCareerEventActivity.this,careerEventPic,data.getString("image"));
                            careerEventPicTip.setVisibility(View.GONE);
                            picPath = data.getString("image");
                        }

                    } else {
                        String error = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(AddCareerEventActivity.this, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(AddCareerEventActivity.this, "解释错误！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    T.showShort(AddCareerEventActivity.this, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String error = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(AddCareerEventActivity.this, error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });


    }

    @Override
    protected void initViews() {
        career_add_event_message = (EditText) findViewById(R.id.career_add_event_message);
        career_add_event_time = (EditText) findViewById(R.id.career_add_event_time);
        career_add_event_type = (Spinner) findViewById(R.id.career_add_event_type);
        career_add_event_name = (EditText) findViewById(R.id.career_add_event_name);
        career_add_event_save = (Button) findViewById(R.id.career_add_event_save);

        campaignEvenBarBack = (ImageView) findViewById(R.id.campaignEvenBarBack);

        careerEventPicLayout = (RelativeLayout) findViewById(R.id.careerEventPicLayout);
        careerEventPic = (ImageView) findViewById(R.id.careerEventPic);
        careerEventPicTip = (LinearLayout) findViewById(R.id.careerEventPicTip);
    }

    @Override
    protected void initEvents() {
        career_add_event_save.setOnClickListener(this);
        campaignEvenBarBack.setOnClickListener(this);
        careerEventPicLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campaignEvenBarBack:
                finish();
                break;
            case R.id.career_add_event_save:
                saveEvent();
                break;
            case R.id.careerEventPicLayout:
                // Opens the system content picker limited to images; onActivityResult checks only
                // the result code, not request code 1.
                Intent openCameraIntent = new Intent();
                openCameraIntent.setType("image/*");
                openCameraIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(openCameraIntent,
                    1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous picture and picPath unchanged; if compression
        // throws, the error is only logged and picPath also stays as it was.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Log.e("uri", uri.toString());
            try {
                Uri compressorUri = BitmapCompressor.getImagePath4(
                    AddCareerEventActivity.this, uri);
                // picPath takes the compressed copy's file path, not the picked source Uri.
                picPath = compressorUri.getPath();
                DownloadPic.loadCareerEventIMG(AddCareerEventActivity.this,careerEventPic,compressorUri.toString());
                careerEventPicTip.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
            }

        }
        // The superclass is called for every result, including non-OK ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveEvent() {
        String time = career_add_event_time.getText().toString();
        String name = career_add_event_name.getText().toString();
        // Reads the code at the spinner's position, so position 0 sends the first code in the
        // array.
        String type = typeTextCodeList.get(career_add_event_type.getSelectedItemPosition());
        String message = career_add_event_message.getText().toString();

        String url = AbConstants.BASE_API_ROOT + "/api/abBall/addBallEvent.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);

        // Fields are checked in the order time, message, name, and the first empty one shows its
        // toast and stops. The check runs before trimming, so " " passes and is sent as an empty
        // string.
        if (!time.equals("") && time != null) {
            params.put("time", time.trim());

            if (!message.equals("") && message != null) {
                params.put("message", message.trim());
                if (!name.equals("") && name != null) {
                    params.put("memberName", name.trim());
                } else {
                    T.showShort(this, "请填写名字");
                    return;
                }

                // Only in edit mode, so a new event is created when this parameter is absent.
                if (eventId != -1){
                    params.put("abBallEventId",eventId);
                }

                if (!picPath.equals("")) {
                    File file = new File(picPath);
                    try {
                        params.put("imageFile", file);
                        System.out.println("-----------------------> picPath : " + picPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                params.put("type", type);
                params.put("abBallTeamScheduleId", scheduledId);

                // Disabled to block double submits; both onSuccess and onFailure re-enable it.
                career_add_event_save.setEnabled(false);
                AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("正在加载中,请稍候...");
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        career_add_event_save.setEnabled(true);
                        try {
                            String status = response.getString("status");
                            if ("0".equals(status)) {
                                T.showShort(AddCareerEventActivity.this, "保存成功！");
                                // After the success toast the form closes; a non-"0" status keeps
                                // it open and shows the server's errorMsg.
                                finish();
                            } else {
                                String error = response.getJSONObject("data").getString("errorMsg");
                                T.showShort(AddCareerEventActivity.this, error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.showShort(AddCareerEventActivity.this, "解释错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        career_add_event_save.setEnabled(true);
                        throwable.printStackTrace();
                        // Connect and timeout failures get their own messages; other failures show
                        // data.errorMsg only when the error body is JSON.
                        if (throwable instanceof ConnectException) {
                            T.showShort(AddCareerEventActivity.this, "亲，断网了吗？网络连接错误哦");
                        } else if (throwable instanceof ConnectTimeoutException) {
                            T.showShort(AddCareerEventActivity.this, "亲，连接超时，检查一下网络吧");
                        } else {
                            if (errorResponse != null) {
                                try {
                                    String error = errorResponse.getJSONObject("data").getString("errorMsg");
                                    T.showShort(AddCareerEventActivity.this, error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                T.showShort(this, "请填写事件内容");
            }


        } else {
            T.showShort(this, "请填写时间");
        }

    }


}
