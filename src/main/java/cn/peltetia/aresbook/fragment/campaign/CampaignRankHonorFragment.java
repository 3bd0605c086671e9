/*
 * Shows a campaign's personal honors and team honors in two lists, reloaded from the server every
 * time the fragment resumes. onCreateView inflates the layout once and caches it, then copies
 * session, campaign id and login state from static fields of CampaignDetailTabActivity.
 * onActivityCreated binds two adapters over playerList and teamList, and loadHonorList clears and
 * refills those same lists from one response. After each successful load, manager status is copied
 * from the same activity and decides whether delete icons and add controls are shown. Deleting
 * posts a row id and reloads on success; the add controls open CampaignHonorAddActivity with a
 * type of team or personal.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignHonorAddActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaignRank;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.L;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 比赛tab之中的个人荣耀和族内荣耀
 * Use the {@link CampaignRankHonorFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CampaignRankHonorFragment extends SuperFragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach, which throws if the host activity does not implement the interface, and
     * cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Cached root view: onCreateView inflates and wires widgets only while this is null, so a
     * recreated fragment view returns the same widgets and the same list objects.
     */
    View view;

    //"添加图片"的控件们
    private TextView campaignRankTeamAddContentAddPicTv = null;
    /**
     * The four add controls start visible or hidden as the layout defines them, and loadHonorList
     * then sets them by isManager. Each icon forwards its click to the text beside it.
     */
    private ImageView campaignRankTeamAddContentAddPicIv = null;
    private TextView campaignRankPersonalAddContentAddPicTv = null;
    private ImageView campaignRankPersonalAddContentAddPicIv = null;

    //----个人荣耀----
    /** 个人荣耀的listview */
    private FullScreenListView playerHonorLv;
    /**个人荣耀的数据*/
    private List<AbCampaignRank> playerList;
    /**个人荣耀的adapter*/
    private CommonAdapter playerHonorAdapter;
    /**个人荣耀暂时没有提示*/
    private TextView campaignRankPlayerHonorTips;

    //----族内荣耀----
    /** 族内荣耀的listview */
    private FullScreenListView teamHonorLv;
    /**族内荣耀的数据*/
    private List<AbCampaignRank> teamList;
    /**族内荣耀的adapter*/
    private CommonAdapter teamHonorAdapter;
    /**族内荣耀暂时没有提示*/
    private TextView campaignRankTeamHonorTips;

    /*******************************一些数据*****************************/
    private String sessionCode = "";
    /**
     * Stays -1 until initDatas copies the activity's value; it is sent as abEventId and passed on
     * to the add screen.
     */
    private long campaignId = -1;
    private boolean isLogin = false;
    /**
     * False until a successful load copies the activity's flag, so rows bound before the first
     * response have no delete icon.
     */
    private boolean isManager = false;
    /*******************************一些数据*****************************/

    @SuppressWarnings("unused")
    public static CampaignRankHonorFragment newInstance(String param1, String param2) {
        CampaignRankHonorFragment fragment = new CampaignRankHonorFragment();
        // Arguments go in a Bundle so onCreate can read them back when the framework recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework recreates fragments through a public no-argument constructor, so none may take
     * parameters.
     */
    public CampaignRankHonorFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is built with the constructor directly rather
        // than through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.v("create campaign rank honor");
        // A cached view skips inflation, the lookups, initEvents and initDatas, so session and
        // campaign id keep the values read on first creation.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_campaign_rank_honor, container, false);

            //获取控件
            campaignRankTeamAddContentAddPicTv = (TextView)view.findViewById(R.id.campaignRankTeamAddContentAddPicTv);
            campaignRankTeamAddContentAddPicIv = (ImageView)view.findViewById(R.id.campaignRankTeamAddContentAddPicIv);
            campaignRankPersonalAddContentAddPicTv = (TextView)view.findViewById(R.id.campaignRankPersonalAddContentAddPicTv);
            campaignRankPersonalAddContentAddPicIv = (ImageView)view.findViewById(R.id.campaignRankPersonalAddContentAddPicIv);

            //----个人荣耀----
            playerList = new ArrayList<>();
            playerHonorLv = (FullScreenListView)view.findViewById(R.id.playerHonorLv);
            //----族内荣耀----
            teamList = new ArrayList<>();
            teamHonorLv = (FullScreenListView)view.findViewById(R.id.teamHonorLv);

            //------------ 暂时没有提示 -----------------
            campaignRankPlayerHonorTips = (TextView)view.findViewById(R.id.campaignRankPlayerHonorTips);
            campaignRankTeamHonorTips = (TextView)view.findViewById(R.id.campaignRankTeamHonorTips);



            // initEvents needs the four add widgets found above; initDatas must run before
            // onResume, because loadHonorList sends its values.
            initEvents();
            initDatas();


        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so playerList, teamList and both list views exist. The adapters
        // are created here and filled later by loadHonorList from onResume.
        super.onActivityCreated(savedInstanceState);

        //这里进行listview的adapter的初始化
        playerHonorAdapter = new CommonAdapter<AbCampaignRank>(mContext,playerList,R.layout.campaign_rank_honor_list_item){
            @Override
            public void convert(ViewHolder helper, final AbCampaignRank item) {
                final ImageView rankListItemDelete = helper.getView(R.id.rankListItemDelete);

                // The tag holds the row id as a long. On click it is turned to a string and parsed
                // as an int, then widened back to long for deletedHonor. For example, id 42 gives
                // tag "42", then 42, then 42L. parseInt throws NumberFormatException for an id
                // beyond the int range.
                rankListItemDelete.setTag(item.getAbEventPlayerRankId());
                rankListItemDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedHonor(Integer.parseInt(rankListItemDelete.getTag().toString()));
                    }
                });


                // Both branches set visibility because a reused row view keeps whatever visibility
                // it was last given.
                if (isManager){
                    rankListItemDelete.setVisibility(View.VISIBLE);
                }else{
                    rankListItemDelete.setVisibility(View.GONE);
                }

                // Player rows fill only the honor and the name; the ranking number and logo views
                // keep what the layout inflates.
                helper.setText(R.id.rankListItemHonor,item.getRankName());

                TextView rankListItemName = helper.getView(R.id.rankListItemName);
                // For player rows the teamName field holds the response's "name" value, the
                // player's name.
                rankListItemName.setText(item.getTeamName());

                // The tag carries the player id, which the click parses back to a Long for the
                // friendId extra. sessionCode is sent as an empty string.
                rankListItemName.setTag(item.getPlayerId());

                rankListItemName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(mContext, FriendsInfoActivity.class);
                        intent2.putExtra("friendId", Long.valueOf(v.getTag().toString().trim()));
                        intent2.putExtra("FriendInfo", "FriendInfo");
                        intent2.putExtra("sessionCode", "");
                        mContext.startActivity(intent2);
                    }
                });
            }
        };
        playerHonorLv.setAdapter(playerHonorAdapter);



        teamHonorAdapter = new CommonAdapter<AbCampaignRank>(mContext,teamList,R.layout.campaign_rank_honor_list_item){
            @Override
            public void convert(ViewHolder helper, final AbCampaignRank item) {
                final ImageView rankListItemDelete = helper.getView(R.id.rankListItemDelete);

                rankListItemDelete.setTag(item.getAbEventPlayerRankId());
                rankListItemDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletedHonor(Integer.parseInt(rankListItemDelete.getTag().toString()));
                    }
                });


                if (isManager){
                    rankListItemDelete.setVisibility(View.VISIBLE);
                }else{
                    rankListItemDelete.setVisibility(View.GONE);
                }

                // Concatenating with "" turns the long ranking into text; rankingNum 3 shows "3".
                helper.setText(R.id.rankListItemRanking,""+item.getRankingNum());

                helper.setText(R.id.rankListItemHonor,item.getRankName());

                TextView rankListItemName = helper.getView(R.id.rankListItemName);
                rankListItemName.setText(item.getTeamName());
                // Unlike the player list, the id reaches TeamIntroActivity as a trimmed String
                // extra "id", not as a number.
                rankListItemName.setTag(item.getTeamId());

                rankListItemName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,TeamIntroActivity.class);
                        intent.putExtra("id",v.getTag().toString().trim());
                        mContext.startActivity(intent);
                    }
                });

                ImageView rankListItemLogo = helper.getView(R.id.rankListItemLogo);
                // The logo is made visible on every bind, then filled from the item's icon value.
                rankListItemLogo.setVisibility(View.VISIBLE);
                DownloadPic.loadCampaignRankLogoIMG(mContext,rankListItemLogo,item.getTeamIcon());
            }
        };
        teamHonorLv.setAdapter(teamHonorAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes honors added in CampaignHonorAddActivity appear on
        // return. It relies on onActivityCreated having already built both adapters.
        loadHonorList();
    }

    protected void initDatas() {
        // All three values are static fields of the tab activity. They are read once, so later
        // changes there reach this fragment only for isManager, which loadHonorList reads again.
        sessionCode = CampaignDetailTabActivity.sessionCode;

        campaignId = CampaignDetailTabActivity.campaignId;
        isLogin = CampaignDetailTabActivity.isLogin;

    }

    /**
     *  加载个人荣耀和族内荣耀列表
     */
    private void loadHonorList(){
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/eventHonorRankList.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        // The request carries the cached sessionCode and the campaign id; the personal and team
        // lists both come back in one response.
        params.put("abEventId", campaignId);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");

                    // Status "0" is success. Any other status is expected to carry data.errorMsg,
                    // which is shown as a toast, and the lists are left unchanged.
                    if ("0".equals(status)){

                        // isManager is refreshed only here, so delete icons and add controls
                        // follow the activity's flag as of the latest successful load.
                        isManager = CampaignDetailTabActivity.isManager;

                        JSONObject data = response.getJSONObject("data");

                        //----个人荣耀----
                        playerList.clear();

                        JSONArray personHonorRankList = data.getJSONArray("personHonorRankList");
                        for (int i = 0;i<personHonorRankList.length();++i){
                            JSONObject jsonObject = personHonorRankList.getJSONObject(i);
                            AbCampaignRank abCampaignRank = new AbCampaignRank();
                            // Both arrays use the same keys. "playerOrTeamId" goes to playerId for
                            // personal entries and to teamId for team entries, and "name" always
                            // goes to teamName.
                            abCampaignRank.setAbEventPlayerRankId(jsonObject.getLong("id"));
                            abCampaignRank.setRankName(jsonObject.getString("prizeName"));
                            abCampaignRank.setTeamIcon(jsonObject.getString("icon"));
                            abCampaignRank.setTeamName(jsonObject.getString("name"));
                            abCampaignRank.setRankingNum(jsonObject.getLong("rankingNum"));
                            abCampaignRank.setPlayerId(jsonObject.getLong("playerOrTeamId"));
                            playerList.add(abCampaignRank);
                        }
                        // Notifying after the whole loop lets the list redraw once, with every new
                        // row.
                        playerHonorAdapter.notifyDataSetChanged();

                        // An empty array shows the "none yet" tip in place of the personal list.
                        if (personHonorRankList.length() <= 0){
                            campaignRankPlayerHonorTips.setVisibility(View.VISIBLE);
                        }else{
                            campaignRankPlayerHonorTips.setVisibility(View.GONE);
                        }


                        //----队伍荣耀----
                        teamList.clear();
                        // A missing key here or later throws, and the catch below stops the rest.
                        // The personal list may then already show new data while the team list
                        // keeps its old rows.
                        JSONArray teamHonorRankBeanList = data.getJSONArray("teamHonorRankBeanList");
                        for (int i = 0;i<teamHonorRankBeanList.length();++i){
                            JSONObject jsonObject = teamHonorRankBeanList.getJSONObject(i);
                            AbCampaignRank abCampaignRank = new AbCampaignRank();
                            abCampaignRank.setAbEventPlayerRankId(jsonObject.getLong("id"));
                            abCampaignRank.setRankName(jsonObject.getString("prizeName"));
                            abCampaignRank.setTeamIcon(jsonObject.getString("icon"));
                            abCampaignRank.setTeamName(jsonObject.getString("name"));
                            abCampaignRank.setRankingNum(jsonObject.getLong("rankingNum"));
                            abCampaignRank.setTeamId(jsonObject.getLong("playerOrTeamId"));
                            teamList.add(abCampaignRank);
                        }
                        teamHonorAdapter.notifyDataSetChanged();

                        if (teamHonorRankBeanList.length() <= 0){
                            campaignRankTeamHonorTips.setVisibility(View.VISIBLE);
                        }else{
                            campaignRankTeamHonorTips.setVisibility(View.GONE);
                        }


                        //判断是否能进行添加
                        if (isManager){
                            campaignRankTeamAddContentAddPicTv.setVisibility(View.VISIBLE);
                            campaignRankTeamAddContentAddPicIv.setVisibility(View.VISIBLE);

                            campaignRankPersonalAddContentAddPicTv.setVisibility(View.VISIBLE);
                            campaignRankPersonalAddContentAddPicIv.setVisibility(View.VISIBLE);
                        }else{
                            campaignRankTeamAddContentAddPicTv.setVisibility(View.GONE);
                            campaignRankTeamAddContentAddPicIv.setVisibility(View.GONE);
                            campaignRankPersonalAddContentAddPicTv.setVisibility(View.GONE);
                            campaignRankPersonalAddContentAddPicIv.setVisibility(View.GONE);
                        }


                    }else{
                        JSONObject data = response.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    // Any exception while parsing lands here; it is only logged and no message
                    // reaches the user.
                    e.printStackTrace();
                    LogUtil.d("error","XmlPullParserException error");
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A connection failure gets a fixed network-error toast. Otherwise a server error
                // body's data.errorMsg is shown, and a null body is only logged.
                throwable.printStackTrace();
                if (throwable instanceof ConnectException){
                    T.showShort(mContext,"网络连接错误");
                }else if (errorResponse != null) {
                    try {
                        JSONObject data = errorResponse.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    protected void initEvents() {
        campaignRankTeamAddContentAddPicTv.setOnClickListener(this);
        campaignRankTeamAddContentAddPicIv.setOnClickListener(this);
        campaignRankPersonalAddContentAddPicTv.setOnClickListener(this);
        campaignRankPersonalAddContentAddPicIv.setOnClickListener(this);
    }


    /**
     * Builds one row from the same item layout and appends it to the given table. The cast below
     * needs the layout's root to be a TableRow.
     */
    private void addRow(final TableLayout tableLayout,final AbCampaignRank abCampaignRank){
        View view = View.inflate(getActivity(), R.layout.campaign_rank_honor_list_item,null);
        final TableRow tableRow = (TableRow)view;
        TextView rankListItemRanking = (TextView) tableRow.findViewById(R.id.rankListItemRanking);
        ImageView rankListItemLogo = (ImageView) tableRow.findViewById(R.id.rankListItemLogo);
        TextView rankListItemName = (TextView) tableRow.findViewById(R.id.rankListItemName);
        TextView rankListItemHonor = (TextView) tableRow.findViewById(R.id.rankListItemHonor);
        final ImageView rankListItemDelete = (ImageView) tableRow.findViewById(R.id.rankListItemDelete);

        rankListItemDelete.setTag(abCampaignRank.getAbEventPlayerRankId());
        rankListItemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView)v;
                // The delete icon's parent is cast to TableRow, so the icon must be a direct child
                // of the row.
                TableRow temp = (TableRow)imageView.getParent();

                // The row is removed from the table right away, without waiting for the server's
                // answer to the delete.
                deletedHonor(Integer.parseInt(rankListItemDelete.getTag().toString()));
                tableLayout.removeView(temp);
            }
        });

        if (isManager){
            rankListItemDelete.setVisibility(View.VISIBLE);
        }else{
            rankListItemDelete.setVisibility(View.GONE);
        }

        // Unlike the list adapters, this row fills the ranking, logo, name and honor fields.
        rankListItemRanking.setText(abCampaignRank.getRankingNum() + "");
        DownloadPic.loadCampaignRankLogoIMG(mContext,rankListItemLogo,abCampaignRank.getTeamIcon());
        rankListItemName.setText(abCampaignRank.getTeamName());
        rankListItemHonor.setText(abCampaignRank.getRankName());
        tableLayout.addView(tableRow);
    }

    /**
     *  删除荣誉
     */
    private void deletedHonor(long abEventHonorRankId){
        // The server needs the honor row id and the session code; the campaign id is not sent.
        RequestParams params = new RequestParams();
        params.put("abEventHonorRankId", abEventHonorRankId);
        params.put("sessionCode", sessionCode);
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/deleteHonorRank.do";

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {

                try {
                    String status = response.getString("status");

                    if ("0".equals(status)){
                        T.showShort(mContext,"删除成功！");
                        // On success the whole list is fetched again, so rows always match the
                        // server rather than being removed locally.
                        loadHonorList();

                    }else{
                        JSONObject data = response.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        // Concatenating with "" makes the toast text "null" when errorMsg is null.
                        T.showShort(mContext, "" + errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without "status", or an error reply without data.errorMsg, ends here
                    // with a parse-error toast.
                    T.showShort(mContext,"解释错误");
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same failure handling as loadHonorList, except the stack trace is printed only
                // when there is no error body.
                if (throwable instanceof ConnectException){
                    T.showShort(mContext,"网络连接错误");
                }else if (errorResponse != null) {
                    try {
                        JSONObject data = errorResponse.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    throwable.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes the host activity's type a precondition: an activity without the
            // interface fails at attach, not at a later call.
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
     * The three SuperFragment callbacks below do nothing in this fragment.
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

    @Override
    public void onClick(View v) {
        // Only the two text views build an intent; the icons call performClick on their text view,
        // so each add type sets its extras in one place. Type "team" or "personal" tells the add
        // screen which list the new honor joins.
        switch (v.getId()){
            case R.id.campaignRankTeamAddContentAddPicTv:
                Intent intent = new Intent(getActivity(), CampaignHonorAddActivity.class);
                intent.putExtra("type","team");
                intent.putExtra("campaignId",campaignId);
                intent.putExtra("sessionCode",sessionCode);
                startActivity(intent);
                break;
            case R.id.campaignRankTeamAddContentAddPicIv:
                campaignRankTeamAddContentAddPicTv.performClick();
                break;
            case R.id.campaignRankPersonalAddContentAddPicTv:
                Intent intent2 = new Intent(getActivity(), CampaignHonorAddActivity.class);
                intent2.putExtra("type","personal");
                intent2.putExtra("campaignId",campaignId);
                intent2.putExtra("sessionCode",sessionCode);
                startActivity(intent2);
                break;
            case R.id.campaignRankPersonalAddContentAddPicIv:
                campaignRankPersonalAddContentAddPicTv.performClick();
                break;
        }
    }
}
