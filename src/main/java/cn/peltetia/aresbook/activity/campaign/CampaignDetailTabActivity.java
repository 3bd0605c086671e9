/*
 * Shows one campaign's details as four swipeable pages (constitution, schedule, rank, notice) plus
 * a manage icon that toggles a button panel, which is inflated from a stub on first use. onCreate
 * copies the session code, campaign id and login flag from the launching Intent into public static
 * fields, asks the server whether the user manages this campaign if logged in, then builds the
 * pager and wires clicks. Tab clicks, page swipes, the manage icon and the panel's own buttons all
 * go through handlerFilter, which recolors the headers, moves the pager and shows or hides the
 * panel. Panel buttons start other activities with the same session code and campaign id, or open
 * confirmation dialogs whose callbacks post a complaint or revoke request and finish this activity
 * on success.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.fragment.campaign.CampaignConstitutionFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignNoticeFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignRankFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignScheduleFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.HandyTextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the four tab headers and the manage icon, and
 * OnFragmentInteractionListener with an empty body.
 */
public class CampaignDetailTabActivity extends BaseActivity  implements View.OnClickListener,OnFragmentInteractionListener {
    private HandyTextView consitutionTab,scheduleTab,rankTab,noticeTab;
    private ImageView manageIv;
    private Fragment campaignConstitutionFragment;
    private Fragment campaignScheduleFragment;
    private Fragment campaignRankFragment;
    private Fragment campaignNoticeFragment;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index 0 to 3 of the last chosen page; handlerFilter stores only positions below 4, so
     * opening the panel (position 4) leaves it unchanged and closing the panel returns to this
     * page.
     */
    private int tabPosition=0;
    /**
     * Null until the first manage click. Because ViewStub.setVisibility applies to the inflated
     * view once inflate has run, this stub reference remains the handle used to show and hide the
     * panel.
     */
    private ViewStub campaignManageTtnPanelVs;
    /**
     * Root of the inflated panel, null until the first manage click; the loadIsMenage reply checks
     * it before touching the buttons because the reply may arrive before the panel exists.
     */
    private View campaignManagePanelView;
    /**
     * Static, so each onCreate overwrites what an earlier instance stored; initDatas sets it to
     * null when the Intent has no "sessionCode" extra.
     */
    public static String sessionCode="";
    /**
     * Becomes -1 when the Intent lacks "campaignId"; it is sent as abEventId with every request
     * and passed to each started activity.
     */
    public static long campaignId=-1;

    /**
     * Read from the Intent with a default of false; it decides whether onCreate asks about manager
     * rights, and whether registering, reporting or revoking goes ahead or turns to LoginActivity.
     */
    public static boolean isLogin = false;//当前是否已经登录
    /**
     * initDatas sets this back to false; only a successful loadIsMenage reply sets it from the server.
     */
    public static boolean isManager = false;//当前用户是否为管理员
    /**
     * initDatas runs first because loadIsMenage reads campaignId and sessionCode, and initViews
     * comes before initEvents because the listeners attach to views found in initViews. The
     * manager check is asynchronous, so views are built while the reply is still pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail_tab);
        initDatas();
        if(isLogin){
            loadIsMenage();
        }

        initViews();
        initEvents();

    }

    /**
     * 访问后台接口，判断当前用户是否为赛事管理员
     */
    private void loadIsMenage() {

        // The same two parameters, abEventId and sessionCode, are sent by all three requests in
        // this class; only the endpoint differs.
        RequestParams params = new RequestParams();
        params.put("abEventId", campaignId);
        params.put("sessionCode", sessionCode);

        final String url = AbConstants.BASE_API_ROOT+"/api/abEvent/loadEvent.do";

        // onStart and onFinish are empty, so this background check shows no loading dialog, unlike
        // complaint and revoke.
        AsyncHttpUtil.post(url, params , new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    // All three requests treat the string "0" in "status" as success and any other
                    // value as an error whose text is in data.errorMsg.
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        JSONObject abEvent = response.getJSONObject("data");
                        // isManager is set from the server only here, on a status "0" reply. A
                        // missing or non-boolean "isManager" throws JSONException and shows the
                        // parse-error toast instead.
                        isManager = abEvent.getBoolean("isManager");
                        if (campaignManagePanelView != null) {
                            applyManagerButtons(campaignManagePanelView);
                        }

                        System.out.println("------------------------> current user is campaign manager : "+isManager);
                    } else {
                        // On a non-zero status, isManager keeps the false set by initDatas and the
                        // server's message goes to T.showShort.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, "" + errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(CampaignDetailTabActivity.this,"解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Failures are sorted in order: refused connection, connect timeout, a JSON error
                // body carrying data.errorMsg, and otherwise only a printed stack trace. complaint
                // and revoke repeat the same chain.
                if(throwable instanceof java.net.ConnectException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，断网了吗？网络连接错误哦");
                }else if(throwable instanceof ConnectTimeoutException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，连接超时，检查一下网络吧");
                }else if(errorResponse != null){
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    throwable.printStackTrace();
                }
            }

        });
    }

    /**
     * Fills the static fields from the Intent extras. isManager is reset here because it is
     * static, so a value left by an earlier instance would otherwise show manager buttons before
     * this campaign's answer arrives.
     */
    private void initDatas(){
        Intent intent=getIntent();
        sessionCode=intent.getStringExtra("sessionCode");
        campaignId=intent.getLongExtra("campaignId",-1);
        isLogin=intent.getBooleanExtra("isLogin",false);
        isManager=false;
        System.out.println("------------------------> current campaign id : "+campaignId+"  "+isLogin);
    }
    @Override
    protected void initViews() {
        // The tab headers are custom HandyTextViews rather than pager titles, which is why
        // getPageTitle returns null.
        consitutionTab=(HandyTextView)findViewById(R.id.consitution_tab);
        scheduleTab=(HandyTextView)findViewById(R.id.schedule_tab);
        manageIv=(ImageView)findViewById(R.id.manage_iv);
        rankTab=(HandyTextView)findViewById(R.id.rank_tab);
        noticeTab=(HandyTextView)findViewById(R.id.notice_tab);


        // Each page fragment is created once and held in a field; SectionsPagerAdapter.getItem
        // hands back these same instances.
        campaignConstitutionFragment=new CampaignConstitutionFragment();
        campaignScheduleFragment=new CampaignScheduleFragment();
        campaignRankFragment=new CampaignRankFragment();
        campaignNoticeFragment=new CampaignNoticeFragment();

        viewPager=(ViewPager)findViewById(R.id.viewpager);
        pagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, no page is more than three positions from the current one, so a limit
        // of 4 keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        // Routes swipes through handlerFilter so the header colors follow the page and an open
        // panel is hidden when the page changes.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handlerFilter(position);
            }
        });
    }

    @Override
    protected void initEvents() {
        consitutionTab.setOnClickListener(this);
        scheduleTab.setOnClickListener(this);
        manageIv.setOnClickListener(this);
        rankTab.setOnClickListener(this);
        noticeTab.setOnClickListener(this);
    }

    /**
     * Tab headers store their index in tabPosition before calling handlerFilter. The manage icon
     * passes 4 without touching tabPosition, so the page to return to when the panel closes is
     * kept.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.consitution_tab:
                tabPosition=0;
                handlerFilter(tabPosition);
                break;
            case R.id.schedule_tab:
                tabPosition=1;
                handlerFilter(tabPosition);
                break;
            case R.id.manage_iv:
                handlerFilter(4);
                break;
            case R.id.rank_tab:
                tabPosition=2;
                handlerFilter(tabPosition);
                break;
            case R.id.notice_tab:
                tabPosition=3;
                handlerFilter(tabPosition);
                break;
        }
    }

    /**
     * Central state switch. Positions 0 to 3 give the matching header the selected color and its
     * "_h" drawable and reset the others to "_n"; position 4 highlights only the manage icon. A
     * value above 4 matches no case and neither branch below, so nothing changes.
     */
    private void handlerFilter(int position) {
        switch (position) {
            // Every case sets all five views, so the result never depends on which tab was
            // highlighted before.
            case 0:
                consitutionTab.setTextColor(getResources().getColor(R.color.campaign_text_selected_color));
                consitutionTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_constitution_h), null, null);
                scheduleTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                scheduleTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_schedule_n), null, null);
                rankTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_rank_n), null, null);
                noticeTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                noticeTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_notice_n), null, null);
                manageIv.setImageResource(R.drawable.btn_manage_n);
                break;
            case 1:
                consitutionTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                consitutionTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_constitution_n), null, null);
                scheduleTab.setTextColor(getResources().getColor(R.color.campaign_text_selected_color));
                scheduleTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_schedule_h), null, null);
                rankTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_rank_n), null, null);
                noticeTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                noticeTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_notice_n), null, null);
                manageIv.setImageResource(R.drawable.btn_manage_n);
                break;
            case 2:
                consitutionTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                consitutionTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_constitution_n), null, null);
                scheduleTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                scheduleTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_schedule_n), null, null);
                rankTab.setTextColor(getResources().getColor(R.color.campaign_text_selected_color));
                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_rank_h), null, null);
                noticeTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                noticeTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_notice_n), null, null);
                manageIv.setImageResource(R.drawable.btn_manage_n);
                break;
            case 3:
                consitutionTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                consitutionTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_constitution_n), null, null);
                scheduleTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                scheduleTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_schedule_n), null, null);
                rankTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_rank_n), null, null);
                noticeTab.setTextColor(getResources().getColor(R.color.campaign_text_selected_color));
                noticeTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_notice_h), null, null);
                manageIv.setImageResource(R.drawable.btn_manage_n);
                break;
            // Reached only from the manage icon; all four headers go to normal so just the icon
            // looks selected while the panel is open.
            case 4:
                consitutionTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                consitutionTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_constitution_n), null, null);
                scheduleTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                scheduleTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_schedule_n), null, null);
                rankTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                rankTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_rank_n), null, null);
                noticeTab.setTextColor(getResources().getColor(R.color.campaign_text_normal));
                noticeTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_notice_n), null, null);
                manageIv.setImageResource(R.drawable.btn_manage_h);
                break;
        }

        // For example, on the rank page (2) the user taps manage: handlerFilter(4) highlights the
        // icon and shows the panel. A tap on the blank area then calls handlerFilter(2), which
        // recolors rank, hides the panel through the stub and leaves the pager on page 2.
        if (position < 4) {
            tabPosition = position;
            if(campaignManageTtnPanelVs!=null){
                campaignManageTtnPanelVs.setVisibility(View.GONE);
            }
            viewPager.setCurrentItem(tabPosition);
        } else if (position == 4) {

            // The stub is inflated only on the first manage click; later clicks skip this block
            // and reuse campaignManagePanelView and the listeners set here.
            if(campaignManageTtnPanelVs==null){
                campaignManageTtnPanelVs=(ViewStub)findViewById(R.id.campaign_manage_btn_panel_vs);
                // Every button is looked up in the inflated view, and the listeners below capture
                // blankArea so they can close the panel after acting.
                final View inflatedView=campaignManageTtnPanelVs.inflate();
                campaignManagePanelView=inflatedView;
                final RelativeLayout blankArea=inflatedView.findViewById(R.id.blankArea);
                final Button auditingButton=inflatedView.findViewById(R.id.auditingButton);
                final Button releaseButton=inflatedView.findViewById(R.id.releaseButton);
                final Button  adminButton=inflatedView.findViewById(R.id.adminButton);
                final Button  editButton=inflatedView.findViewById(R.id.editButton);
                final Button  cancelButton=inflatedView.findViewById(R.id.cancelButton);
                final Button scheduleButton=inflatedView.findViewById(R.id.scheduleButton);
                final Button reportButton=inflatedView.findViewById(R.id.reportButton);
                Button registerButton = inflatedView.findViewById(R.id.registerButton);


                // The panel starts hidden; the toggle below shows it.
                campaignManageTtnPanelVs.setVisibility(View.GONE);

                // Manager-only buttons are set here, and again each time the panel is shown and
                // when loadIsMenage answers.
                if (isManager) {
                    editButton.setVisibility(View.VISIBLE);
                    auditingButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    adminButton.setVisibility(View.VISIBLE);
                }else {
                    editButton.setVisibility(View.GONE);
                    auditingButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    adminButton.setVisibility(View.GONE);
                }

                // Each launching button passes the static sessionCode and campaignId, then calls
                // blankArea.performClick, which runs handlerFilter(tabPosition) to close the panel
                // and restore the previous tab highlight.
                adminButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CampaignDetailTabActivity.this,CampaignAdminActivity.class);
                        intent.putExtra("sessionCode",sessionCode);
                        intent.putExtra("campaignId",campaignId);
                        startActivity(intent);

                        blankArea.performClick();
                    }
                });

                // Starts CampaignCreateActivity with an extra "modify" in addition to the usual
                // session code and campaign id.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CampaignDetailTabActivity.this,CampaignCreateActivity.class);
                        intent.putExtra("modify","modify");
                        intent.putExtra("sessionCode",sessionCode);
                        intent.putExtra("campaignId",campaignId);
                        startActivity(intent);

                        blankArea.performClick();
                    }
                });

                auditingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CampaignDetailTabActivity.this,CampaignAuditingActivity.class);
                        intent.putExtra("sessionCode",sessionCode);
                        intent.putExtra("campaignId",campaignId);
                        startActivity(intent);

                        blankArea.performClick();
                    }
                });


                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other buttons, this one leaves the panel open while the
                        // confirmation dialog is shown; dialogCallback decides whether revoke
                        // runs.
                        PopuDialog myDialog = new PopuDialog(CampaignDetailTabActivity.this);
                        myDialog.setContent("撤消赛事", "撤消赛事，将导致该赛事关闭，所有数据不可编辑。");
                        myDialog.setDialogCallback(dialogCallback);
                        myDialog.show();
                    }
                });


                // The register button is not among the manager-only buttons, so its visibility
                // stays as the layout sets it. Without a login it shows a notice and turns to
                // LoginActivity, and the panel stays open.
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLogin) {
                            Intent intent = new Intent(CampaignDetailTabActivity.this, CampaignRegistrationActivity.class);
                            intent.putExtra("sessionCode", sessionCode);
                            intent.putExtra("campaignId", campaignId);
                            startActivity(intent);

                            blankArea.performClick();
                        }else{
                            T.showShort(CampaignDetailTabActivity.this,"您尚未登录，不能报名!");
                            startActivity(LoginActivity.class);
                        }
                    }
                });


                scheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // handlerFilter(1) sets tabPosition to 1, hides the panel and moves the
                        // pager to the schedule page.
                        handlerFilter(1);
                    }
                });
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopuDialog myDialog = new PopuDialog(CampaignDetailTabActivity.this);
                        myDialog.setContent("举报赛事", "您确定要举报该赛事吗?");
                        myDialog.setDialogCallback(complaintCallback);
                        myDialog.show();
                    }
                });
                // Tapping the panel outside its buttons closes it by selecting the stored tab
                // again.
                blankArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerFilter(tabPosition);
                    }
                });
            }

            // Toggle. If the panel is showing, reselecting tabPosition closes it and restores the
            // header colors. Otherwise the manager buttons are refreshed, since isManager may have
            // changed since inflation, and then the panel is shown. On the first click the panel
            // was just set to GONE, so this shows it.
            if(campaignManagePanelView.getVisibility()==View.VISIBLE){
               handlerFilter(tabPosition);
            }else{
                applyManagerButtons(campaignManagePanelView);
                campaignManageTtnPanelVs.setVisibility(View.VISIBLE);
            }




        }
    }

    /**
     * Gives the four manager-only buttons one visibility taken from isManager. It looks them up by
     * id each time, so the loadIsMenage callback can use it without holding button references.
     */
    private void applyManagerButtons(View panel) {
        int visibility = isManager ? View.VISIBLE : View.GONE;
        panel.findViewById(R.id.editButton).setVisibility(visibility);
        panel.findViewById(R.id.auditingButton).setVisibility(visibility);
        panel.findViewById(R.id.cancelButton).setVisibility(visibility);
        panel.findViewById(R.id.adminButton).setVisibility(visibility);
    }

    /**
     * Calls from the fragments through this listener have no effect.
     */
    @Override
    public void onFragmentInteraction(String id) {

    }


    /**
     * Fixed four-page adapter. FragmentPagerAdapter calls getItem only when the FragmentManager
     * holds no fragment for that position, so the instances held in the activity fields are what
     * it adds.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The last branch is an else: any position other than 0, 1 or 2, including 3, returns
            // the notice fragment.
            return position == 0 ? campaignConstitutionFragment :
                    position == 1 ? campaignScheduleFragment :
                            position == 2 ? campaignRankFragment :
                                    campaignNoticeFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are supplied; the HandyTextView headers act as the tab strip.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only defers to FragmentPagerAdapter, which detaches the fragment rather than
            // destroying it; with the offscreen limit set to 4, swiping does not reach this.
            super.destroyItem(container, position, object);
        }
    }

    /**
     * 举报
     */
    private PopuDialog.DialogCallback complaintCallback = new PopuDialog.DialogCallback() {
        @Override
        public void dialogdo(String string) {
            // Only the string "ok" acts; any other result from the dialog is ignored. Login is
            // checked after the user confirms, so a logged-out user still sees the dialog first.
            if ("ok".equals(string)) {
                if (isLogin) {
                    complaint();
                }else{
                    T.showShort(CampaignDetailTabActivity.this,"您尚未登录，不能举报赛事!");
                    startActivity(LoginActivity.class);
                }

            }
        }
    };

    /**
     * 撤消
     */
    private PopuDialog.DialogCallback dialogCallback = new PopuDialog.DialogCallback() {
        @Override
        public void dialogdo(String string) {
            // Same shape as the report callback: revoke runs only for "ok" and a logged-in user,
            // and otherwise the user is sent to LoginActivity.
            if ("ok".equals(string)) {
                if (isLogin) {
                    revoke();
                }else{
                    T.showShort(CampaignDetailTabActivity.this,"您尚未登录，不能撤消赛事！");
                    startActivity(LoginActivity.class);
                }

            }
        }
    };

    /**
     * 举报
     */
    private void complaint() {

        // Reports this campaign for the current session; a successful report closes the detail
        // screen.
        RequestParams params = new RequestParams();
        params.put("abEventId", campaignId);
        params.put("sessionCode", sessionCode);

        final String url = AbConstants.BASE_API_ROOT+"/api/abEvent/complaint.do";

        // The loading dialog shown in onStart is dismissed in onFinish, which the handler calls
        // after either success or failure.
        AsyncHttpUtil.post(url, params , new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                showLoadingDialog("正在举报,请稍候...");//显示加载框
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // A status of "0" closes this activity with finish; any other status leaves it
                    // open and shows data.errorMsg.
                    if ("0".equals(status)) {

                        T.showShort(CampaignDetailTabActivity.this,"举报成功！");
                        finish();
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, "" + errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(CampaignDetailTabActivity.this,"解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Uses the same failure chain as loadIsMenage; the loading dialog is still
                // dismissed in onFinish.
                if(throwable instanceof java.net.ConnectException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，断网了吗？网络连接错误哦");
                }else if(throwable instanceof ConnectTimeoutException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，连接超时，检查一下网络吧");
                }else if(errorResponse != null){
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    throwable.printStackTrace();
                }
            }

        });
    }

    /**
     * 撤消赛事
     */
    private void revoke() {

        // Reachable only through the cancel button, which applyManagerButtons shows only when
        // isManager is true; it posts the same parameters to the revoke endpoint.
        RequestParams params = new RequestParams();
        params.put("abEventId", campaignId);
        params.put("sessionCode", sessionCode);

        final String url = AbConstants.BASE_API_ROOT+"/api/abEvent/revoke.do";

        AsyncHttpUtil.post(url, params , new JsonHttpResponseHandler(){

            @Override
            public void onStart() {
                // The loading dialog covers the whole request and is removed in onFinish whichever
                // way it ends.
                showLoadingDialog("正在撤消,请稍候...");//显示加载框
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // A successful revoke closes the detail screen with finish.
                    if ("0".equals(status)) {

                        T.showShort(CampaignDetailTabActivity.this,"撤消成功！");
                        finish();
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, "" + errorMsg);
                    }
                } catch (JSONException e) {
                    // A malformed body prints the stack trace and shows the parse-error toast.
                    e.printStackTrace();
                    T.showShort(CampaignDetailTabActivity.this,"解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Same failure chain as the other two requests: specific notices for connection
                // errors and timeouts, the server's errorMsg when a JSON body came back, and
                // otherwise only a printed stack trace.
                if(throwable instanceof java.net.ConnectException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，断网了吗？网络连接错误哦");
                }else if(throwable instanceof ConnectTimeoutException){
                    T.showShort(CampaignDetailTabActivity.this, "亲，连接超时，检查一下网络吧");
                }else if(errorResponse != null){
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignDetailTabActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    throwable.printStackTrace();
                }
            }

        });
    }

}
