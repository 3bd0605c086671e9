/*
 * Connects the RongIM chat library to the app: one shared instance gives the library user and
 * group display data and reacts to taps in conversations. When the library asks for a user or
 * group by id, a blocking HTTP POST goes to the app's chat API. The data entity in the JSON reply
 * becomes a UserInfo or a Group holding an id, a name and a portrait URI. A portrait tap opens the
 * signed-in user's own profile or a friend's profile, and a tap on an image message opens a photo
 * screen. init must run before getInstance returns anything but null, and setOtherListener is a
 * separate call that adds the receive-message listener.
 */
package cn.peltetia.aresbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.activity.me.PersonalInfoActivity;
import cn.peltetia.aresbook.activity.me.PhotoActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.ABUserUserInfo;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.JsonParser;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public final class RongCloudEvent implements
        RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider,
        RongIM.ConversationBehaviorListener,
        RongIMClient.OnReceiveMessageListener,
        RongIM.ConversationListBehaviorListener {


    /**
     * The single instance, created lazily by init and returned by getInstance; it is null until
     * init runs.
     */
    private static RongCloudEvent mRongCloudInstance;
    /**
     * Signed-in user as last read from UserController; findGroupById and onUserPortraitClick both
     * overwrite it, so it holds whatever the most recent of those calls saw.
     */
    private AbUser abUseruser;
    /**
     * Context given to init, used to build and start every Intent here; because it need not be an
     * Activity, each intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building an instance and registering
        // the listeners twice.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 初始化监听信息.
     */
    private void initDefaultListener() {
        // Called only from the constructor, so these four registrations happen once per created
        // instance.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
    }

    /**
     * Adds this instance as the receive-message listener; the constructor does not do this, so
     * callers must call it separately after init.
     */
    public void setOtherListener(){
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceiveMessageListener(this);
    }

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    private RongCloudEvent(Context context) {
        mContext = context;
        initDefaultListener();
    }

    /**
     * 获得 RongCloud 实例 。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {


        // Returns null if init has not run yet.
        return mRongCloudInstance;
    }


    @Override
    public UserInfo getUserInfo(String userId) {
        return findUserById(userId);
    }

    /**
     * Runs on the calling thread and blocks there. It returns null for a null id, a status other
     * than 200, or any exception, which is printed. Otherwise it returns a UserInfo built from the
     * id, name and portrait URI in the reply's data.
     */
    public UserInfo findUserById(String userId) {

        if (userId == null) {
            return null;
        }

        // Declared outside the try so that the finally block can reach the client.
        HttpClient httpClient = null;
        HttpPost httpPost;
        HttpResponse httpResponse;
        HttpEntity httpEntity;

        try {

            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(AbConstants.BASE_API_ROOT+"/api/chat/userInfo.do");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", userId));

            // Sends userId as a UTF-8 form body.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            httpResponse = httpClient.execute(httpPost);

            // Only a 200 reply is parsed; any other status falls through to the final return null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                httpEntity = httpResponse.getEntity();

                String json = EntityUtils.toString(httpEntity);

                ABUserUserInfo abUserUserInfo = JsonParser.parse(json, ABUserUserInfo.class);

                ABUserUserInfo.DataEntity dateEntity = abUserUserInfo.getData();
                // The numeric id is turned back into a String, so an id of 42 becomes "42".
                UserInfo userInfo = new UserInfo(String.valueOf(dateEntity.getId()), dateEntity.getName(), Uri.parse(dateEntity.getPortraitUri()));
                return userInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A new client is made on every call and shut down here, whether the request returned,
            // failed or threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    public Group getGroupInfo(String groupId) {
        return findGroupById(groupId);
    }

    /**
     * Needs a signed-in user for the session code, so it returns null when there is none or the
     * groupId is null. The reply is read with the same ABUserUserInfo shape, and its data id, name
     * and portrait are mapped onto a Group.
     */
    private Group findGroupById(String groupId) {
        abUseruser = UserController.getInstance(mContext).getUserInfo();

        if (abUseruser == null || groupId == null) {
            return null;
        }

        HttpClient httpClient = null;
        HttpPost httpPost;
        HttpResponse httpResponse;
        HttpEntity httpEntity;

        try {

            httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(AbConstants.BASE_API_ROOT+"/api/chat/groupInfo.do");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Unlike the user lookup, this request also carries the signed-in user's session code.
            params.add(new BasicNameValuePair("sessionCode", abUseruser.getSessionCode()));
            params.add(new BasicNameValuePair("groupId", groupId));

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                httpEntity = httpResponse.getEntity();

                String json = EntityUtils.toString(httpEntity);

                ABUserUserInfo abUserUserInfo = JsonParser.parse(json, ABUserUserInfo.class);

                ABUserUserInfo.DataEntity dateEntity = abUserUserInfo.getData();
                Group group = new Group(String.valueOf(dateEntity.getId()), dateEntity.getName(), Uri.parse(dateEntity.getPortraitUri()));
                return group;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // Reads the signed-in user again on each tap, so the profile chosen follows the current
        // login.
        abUseruser = UserController.getInstance(mContext).getUserInfo();

        // Ids are compared as numbers, so userId "42" matches a user whose getId() is 42; an id
        // that is not numeric throws NumberFormatException here.
        int id = Integer.parseInt(user.getUserId());
        if (abUseruser != null && id == abUseruser.getId()) {
            Intent intent = new Intent(mContext, PersonalInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("abUser", abUseruser);
            intent.putExtra("sessionCode", abUseruser.getSessionCode());
            intent.putExtra("token", abUseruser.getToken());
            mContext.startActivity(intent);
            return false;
        } else {
            Intent intent = new Intent(mContext, FriendsInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no signed-in user, the sessionCode extra is put as null.
            intent.putExtra("sessionCode", abUseruser != null ? abUseruser.getSessionCode() : null);
            intent.putExtra("friend", user);
            intent.putExtra("friendName", user.getName());
            // Put as a Long, so "42" arrives as 42L.
            intent.putExtra("friendId", Long.valueOf(user.getUserId()));
            mContext.startActivity(intent);
            return false;
        }


    }

    /**
     * This and the callbacks below it take no action and return false.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {

        // Only image content is handled: the whole Message goes to PhotoActivity as the "photo"
        // extra and the method returns true. Any other content returns false.
        if (message.getContent() instanceof ImageMessage) {
            Intent intent = new Intent(mContext, PhotoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("photo", message);
            mContext.startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    public boolean onMessageLinkClick(String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        return false;
    }

}
