/*
 * Sends a friend request, with a short message, to the user whose id arrives in the launching
 * intent. onCreate reads the extras before wiring the views. Tapping send posts sessionCode,
 * userId and the trimmed message to the sendFriendRequst endpoint.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加好友信息
 */
public class AddFriendRequestActivity extends BaseActivity implements View.OnClickListener{

    private ImageView addFriendRequestBarBrackIV = null;
    private Button addFriendRequestSend = null;
    private EditText addFriendRequestInfo = null;
    private String userName;
    /**
     * The target user id as a string, from the "id" extra that AddFriendFindActivity puts in.
     */
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_add_friends_request);
        Intent intent=getIntent();
        userName=intent.getStringExtra("friendName");
        id=intent.getStringExtra("id");
        initViews();
        initEvents();
    }
    @Override
    protected void initViews() {
        addFriendRequestBarBrackIV = (ImageView)findViewById(R.id.addFriendRequestBarBrackIV);
        addFriendRequestSend = (Button)findViewById(R.id.addFriendRequestSend);
        addFriendRequestInfo = (EditText)findViewById(R.id.addFriendRequestInfo);
    }

    @Override
    protected void initEvents() {
        addFriendRequestBarBrackIV.setOnClickListener(this);
        addFriendRequestSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFriendRequestBarBrackIV:
                finish();
                break;
            case R.id.addFriendRequestSend:
                RequestParams params = new RequestParams();

                // The session code of the stored current user; the post sends it along with the
                // target id.
                params.put("sessionCode", UserController.getInstance(this).getUserInfo().getSessionCode());
                params.put("userId", id);
                params.put("message",addFriendRequestInfo.getText().toString().trim());
                String url = AbConstants.BASE_API_ROOT + "/api/abUser/sendFriendRequst.do";
                AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    // Called after both success and failure, so the loading dialog is dismissed
                    // either way.
                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        showShortToast("添加好友请求已发送");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The toast shows the HTTP status code, for example "请求失败,状态码:500".
                        showShortToast("请求失败,状态码:" + statusCode);
                    }
                });
                // The screen closes right after the request is queued, without waiting for it. The
                // outcome arrives later as a toast from the callbacks.
                finish();
                break;
        }
    }
}
