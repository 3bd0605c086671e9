/*
 * Records a red or yellow card for one match schedule. onCreate reads the session, schedule,
 * campaign and two team ids and names from the launching Intent and fills the team spinner. It
 * then sends one roster request per team, and each reply appends to that team's parallel name and
 * id lists before rebuilding the player spinner. On submit the code parses the minute and maps the
 * card and player selections to a card code and a player id. It then posts them and closes the
 * screen when the server answers with status "0".
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建赛程详情的添加黄牌红牌界面
 */
public class CampaignScheduleDetailsAddRYActivity extends BaseActivity {


    /**
     * Card type spinner; addRYSubmit sends "R" for position 0 and "Y" for any other position.
     */
    @ViewInject(R.id.addRYCard)
    private Spinner               addRYCard;

    /**
     * Team spinner holding teamName1 at position 0 and teamName2 at position 1; its selection
     * picks both the roster shown in addRYPlay and the team id submitted.
     */
    @ViewInject(R.id.addRYTeam)
    private Spinner               addRYTeam;

    /**
     * Minute of the card, parsed as an int on submit; empty or non-numeric text aborts the submit
     * with a toast.
     */
    @ViewInject(R.id.addRYTime)
    private EditText              addRYTime;

    /**
     * Player spinner, rebuilt by changeSpinnerPlayer; its selected position indexes the selected
     * team's id list.
     */
    @ViewInject(R.id.addRYPlay)
    private Spinner               addRYPlay;

    private Context               mContext;
    private String                sessionCode = "";
    /**
     * Sent as abEventScheduleId when submitting; campaignId is only used for the roster lookups.
     * -1 means the extra was absent.
     */
    private long                  scheduledId = -1;
    private long                  campaignId  = -1;
    /**
     * loadTeamPlayer compares the request's team id against these two to decide which lists a
     * roster reply fills.
     */
    private long                  teamId1     = -1;
    private long                  teamId2     = -1;

    /**
     * Parallel lists: teamXPlayer.get(i) is the display name for teamXPlayerId.get(i); onSuccess
     * appends to both together, so their sizes stay equal.
     */
    private List<String>          team1Player = null;
    private List<String>          team2Player = null;
    private List<Long>          team1PlayerId = null;
    private List<Long>          team2PlayerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_schedule_details_add_ry);

        // Must follow setContentView so the @ViewInject fields resolve and the @OnClick handlers
        // bind; before it the spinner fields are null.
        ViewUtils.inject(this);

        mContext = this;
        Intent     intent    = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        scheduledId = intent.getLongExtra("scheduledId", -1);
        campaignId = intent.getLongExtra("campaignId", -1);

        // Adding team 1 first and team 2 second fixes the positions 0 and 1 that
        // changeSpinnerPlayer and addRYSubmit rely on.
        ArrayAdapter<String> addTeamAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
        addTeamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String teamName1 = intent.getStringExtra("teamName1");
        addTeamAdapter.add(teamName1);
        teamId1 = intent.getLongExtra("teamId1", -1);

        String teamName2 = intent.getStringExtra("teamName2");
        addTeamAdapter.add(teamName2);
        teamId2 = intent.getLongExtra("teamId2", -1);

        addRYTeam.setAdapter(addTeamAdapter);

        // The lists must exist before the requests start, because the asynchronous callbacks
        // append into them.
        team1Player = new ArrayList<String>();
        team2Player = new ArrayList<String>();
        team1PlayerId = new ArrayList<Long>();
        team2PlayerId = new ArrayList<Long>();

        // Two independent requests whose replies may arrive in either order; each reply rebuilds
        // the player spinner from the lists as they stand at that moment.
        loadTeamPlayer(teamId1);
        loadTeamPlayer(teamId2);
        initEvents();
    }

    /**
     * 加载该俱乐部的所属球员名字列表
     * @param teamId
     */
    private void loadTeamPlayer(final long teamId){
        // teamId is final so the callback can route the returned members to team 1 or team 2.
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/teamJoinMembers.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode" ,sessionCode);
        params.put("abEventId" ,campaignId);
        params.put("abTeamId" ,teamId);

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
                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        JSONArray memberBeanList = response.getJSONArray("memberBeanList");
                        for(int i=0;i<memberBeanList.length();i++){
                            JSONObject jsonObject = memberBeanList.getJSONObject(i);
                            long id = jsonObject.getLong("id");
                            String memberName = jsonObject.getString("name");
                            // If teamId1 equals teamId2, the first branch always matches, so both
                            // replies land in team 1's lists.
                            if(teamId == teamId1){
                                team1PlayerId.add(id);
                                team1Player.add(memberName);
                            }else if (teamId == teamId2){
                                team2PlayerId.add(id);
                                team2Player.add(memberName);
                            }
                        }
                        // Rebuilds for the currently selected team, so a reply for the other team
                        // still replaces the player adapter and resets its selection.
                        changeSpinnerPlayer(addRYTeam.getSelectedItemPosition());
                    } else {
                        // A missing data or errorMsg key throws here, and the catch below shows
                        // the generic parse-error toast instead.
                        String error = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(mContext, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // Connection failures get a fixed toast; other failures show data.errorMsg only
                // when a JSON body came back, otherwise nothing is shown.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String error = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     *  改变红牌黄牌球员名字选项
     */
    private void changeSpinnerPlayer(int i){
        // A fresh adapter is built on each call; addAll copies the names present now, and an i
        // other than 0 or 1 leaves the list empty.
        ArrayAdapter<String> addRYPlayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
        addRYPlayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (i == 0 ) {
            addRYPlayAdapter.addAll(team1Player);
        } else if (i == 1 ){
            addRYPlayAdapter.addAll(team2Player);
        }
        addRYPlay.setAdapter(addRYPlayAdapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

        // Every team change rebuilds the player spinner, so the player position always refers to
        // the chosen team's lists.
        addRYTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changeSpinnerPlayer(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @OnClick(R.id.addRYSubmit)
    private void addRYSubmit(View view) {
        int time = -1;
        try{
            // Example: "  45 " trims to 45; "" or "4a" throws NumberFormatException and stops the
            // submit.
            time = Integer.parseInt(addRYTime.getText().toString().trim());
        }catch (NumberFormatException nfe){
            nfe.printStackTrace();
            T.showShort(mContext, "请输入正确时间！");
            return;
        }

        String card = "";
        if (addRYCard.getSelectedItemPosition() == 0)  card = "R";
        else card = "Y";

        // The position is -1 when the player adapter is empty, for example before a roster arrives
        // or for a team with no members; this guard keeps the get() calls below from throwing.
        if (addRYPlay.getSelectedItemPosition() < 0) {
            T.showShort(mContext, "请选择球员！");
            return;
        }

        long teamId = -1;
        long playerId = -1;
        // Any team position other than 0 falls through to team 2.
        if (addRYTeam.getSelectedItemPosition() == 0){
            teamId = teamId1;
            playerId = team1PlayerId.get(addRYPlay.getSelectedItemPosition());
        }
        else {
            teamId = teamId2;
            playerId = team2PlayerId.get(addRYPlay.getSelectedItemPosition());
        }


        // submit is asynchronous, so the log line below runs before the server replies.
        submit( time,  card,  teamId,  playerId);

        System.out.println("----------------------------> submit RY : "+time +"  " + card + "  "+teamId+"  "+playerId);
    }

    /**
     * 提交该比赛该俱乐部的红牌/黄牌
     */
    private void submit(int time, String card, long teamId, long playerId){
        // Posts the card with the player id as teamUserMapId and the card letter as type.
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/addEventScheduleCard.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode" ,sessionCode);
        params.put("abEventScheduleId" ,scheduledId);
        params.put("abTeamId" ,teamId);
        params.put("type" , card);
        params.put("teamUserMapId" , playerId);
        params.put("time" ,time);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingDialog("正在提交中,请稍候...");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                       // On success the screen closes without setting a result for the caller.
                       finish();
                    } else {
                        String error = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(mContext, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String error = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    @OnClick(R.id.addRYBack)
    private void barBack(View view) {
        finish();
    }
}
