/*
 * Runs an eleven-step wizard for building a team tactic. Each press of the next button puts the
 * next step fragment on its own back-stack entry, and the current step is kept equal to the
 * back-stack depth, so popping an entry moves one step back. This activity and the step fragments
 * share the tactic being built through BaseApplication, which holds a new-tactics draft, an
 * edited-tactics object and a lineup list. At step 11 the button sends the data through loadData.
 * With an "action" intent extra it goes to the update endpoint, otherwise to the create endpoint.
 * A sending flag makes onClick ignore every click until the request fails or succeeds, and success
 * clears the shared state, broadcasts refresh intents and closes the activity.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStep1;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStep11;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStep2;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStep3;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepFsjq;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepFsry;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepGrzs;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepJgjq;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepJgry;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepSq;
import cn.peltetia.aresbook.fragment.locker.LockerNewMethodStepZsyd;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.model.AbUser;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/***************战术布置的Activity*********************/
public class NewMethodActivity extends BaseActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
	// 返回按钮和菜单按钮
	private ImageButton rMenuBtn, lBackBtn;
	private TextView tvTitle;
	//下一步按钮和设置进度条（计数器）
	private Button nextStepBtn;

	// fragment管理
	private String[] fragNames = {"LockerNewMethodStep1","LockerNewMethodStep2","LockerNewMethodStep3","LockerNewMethodStepZsyd",
			"LockerNewMethodStepJgry", "LockerNewMethodStepFsry", "LockerNewMethodStepJgjq", "LockerNewMethodStepFsjq",
			"LockerNewMethodStepSq", "LockerNewMethodStepGrzs","LockerNewMethodStep11"};
	/**
	 * Reassigned by every changeFragment call and used only inside that call, so it carries no
	 * state from one step to the next.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Step number, from 1 to 11 once the first transaction has run. onBackStackChanged overwrites
	 * it with the back-stack depth, so it is still 0 until step 1 is committed, and a click in
	 * that window falls through to the default branch and does nothing.
	 */
	private int curIndex = 0; // 初始全局设置为0，表示第一步
	/**
	 * Total number of steps, which is also the back-stack depth at which the last step is showing.
	 * It is compared with both curIndex and backStackCount.
	 */
	private int count = 11; // 设置常量为11，负责记录共11步
	/**
	 * Last seen back-stack depth, refreshed only in onBackStackChanged. onKeyDown reads it to tell
	 * when the back key would leave the first step.
	 */
	private int backStackCount = 0; // 全局变量记录返回键要的栈数

    private ABTeamTactics newABTeamTactics;
    private List<AbTeamTacticsLineup> newAbTeamTacticsLineupList;
    // 用户
    private AbUser user;
    //应用全局变量
    private  BaseApplication baseApplication;
    //战术数量和阵容数量
    private int tacticsCount;
    private int lineupCount;
    //战术对象
    private ABTeamTactics abTeamTactics;
    //阵容对象
    private AbTeamTacticsLineup abTeamTacticsLineup;
    //阵容列表
    private List<AbTeamTacticsLineup> abTeamTacticsLineupList;

    // 记录是否发送
    private boolean sending = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmethod);
        // The cast gives access to the shared tactics getters and setters, which onClick,
        // onKeyDown and both send methods use.
        baseApplication = (BaseApplication)getApplication();
		// 必须先初始化视图
        sending = false;
		// initViews binds nextStepBtn, and the restore branch and onBackStackChanged below both
		// write to it, so it has to run before either of them.
		initViews();
		// Step 1 becomes the first back-stack entry, giving depth 1. A restored back stack is kept
		// and curIndex is read from its depth.
		if (savedInstanceState == null) {
			changeFragment(new LockerNewMethodStep1(NewMethodActivity.this), fragNames[0]);
		} else {
			// On restore changeFragment is not called, so the listener is registered here instead.
			// Without it, popping steps would leave curIndex and backStackCount stale.
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			// Called directly so that curIndex and backStackCount match the restored depth before
			// the first click.
			onBackStackChanged();
			// onBackStackChanged only ever sets the label to 下一步, so a restore at the last step
			// has to put 发布 back here.
			if (curIndex == count) {
				nextStepBtn.setText("发布");
			}
		}
	}

	/**
	 * Left empty; every listener in this activity is set in initViews.
	 */
	@Override
	protected void initEvents() {

	}

	/**
	 * Handles both the title back button and the next/publish button, choosing between leaving,
	 * advancing one step, or sending, based on curIndex.
	 */
	@Override
	public void onClick(View v) {
        // While a create or update request is running, every click is ignored, including the title
        // back button. The flag is cleared only in the request callbacks or when no user is logged
        // in.
        if(!sending) {
            // Leaving through the title back button drops both shared drafts and broadcasts
            // UPDATETACTICS before closing. The edited tactics returned by getAbTeamTactics is not
            // touched here.
            if(v.getId() == R.id.locker_title_back) {
                baseApplication.setNewAbTeamTacticsLineupList(null);
                sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICS"));
                if(baseApplication.getNewABTeamTactics() != null ){
                    baseApplication.setNewABTeamTactics(null);
                }
                if(baseApplication.getNewAbTeamTacticsLineupList() != null ){
                    baseApplication.setNewAbTeamTacticsLineupList(null);
                }
                finish();
            } else if (curIndex == 11) {

                // The "action" extra selects the mode: any non-null value means edit, and the name
                // is checked on getAbTeamTactics; with no extra, the draft from
                // getNewABTeamTactics is checked. Only a null name is rejected, with a toast and
                // no request.
                if(getIntent().getStringExtra("action") != null){//修改战术
                    if(baseApplication.getAbTeamTactics().getName() == null){
                        showShortToast("战术名称不能为空");
                        return;
                    }
                }else {//添加战术
                    if(baseApplication.getNewABTeamTactics().getName() == null ){
                        showShortToast("战术名称不能为空");
                        return;
                    }
                }
                // The same test picks the request. The name checks above return first, so neither
                // send method starts with a null name.
                if(getIntent().getStringExtra("action") != null){//修改战术
                    mofifyTactics();
                }else {//添加战术
                    publishTactics();
                }
            } else {
                // Steps 1 to 10 advance by one. curIndex is set at once instead of waiting for the
                // listener, so a second click made before the commit runs moves on from the new
                // step.
                if (curIndex < count) {
                    switch (curIndex) {
                        // Each case n builds the fragment for step n+1 and tags it with
                        // fragNames[n]. For example, case 3 sets curIndex to 4 and shows
                        // LockerNewMethodStepZsyd under the tag fragNames[3].
                        case 1:
                            curIndex = 2;
                            //替换2page  ,如果有内容还需加bundle
                            changeFragment(new LockerNewMethodStep2(NewMethodActivity.this), fragNames[1]);
                            break;
                        case 2:
                            curIndex = 3;
                            //替换3page
                            changeFragment(new LockerNewMethodStep3(NewMethodActivity.this), fragNames[2]);
                            break;
                        case 3:
                            curIndex = 4;
                            //替换4page
                            changeFragment(new LockerNewMethodStepZsyd(NewMethodActivity.this), fragNames[3]);
                            break;
                        case 4:
                            curIndex = 5;
                            //替换5page
                            changeFragment(new LockerNewMethodStepJgry(NewMethodActivity.this), fragNames[4]);
                            break;
                        case 5:
                            curIndex = 6;
                            //替换6page
                            changeFragment(new LockerNewMethodStepFsry(NewMethodActivity.this), fragNames[5]);
                            break;
                        case 6:
                            curIndex = 7;
                            //替换7page
                            changeFragment(new LockerNewMethodStepJgjq(NewMethodActivity.this), fragNames[6]);
                            break;
                        case 7:
                            curIndex = 8;
                            //替换8page
                            changeFragment(new LockerNewMethodStepFsjq(NewMethodActivity.this), fragNames[7]);
                            break;
                        case 8:
                            curIndex = 9;
                            //替换9page
                            changeFragment(new LockerNewMethodStepSq(NewMethodActivity.this), fragNames[8]);
                            break;
                        case 9:
                            curIndex = 10;
                            //替换10page
                            changeFragment(new LockerNewMethodStepGrzs(NewMethodActivity.this), fragNames[9]);
                            break;
                        // This is the only place the label becomes 发布. The listener then leaves it
                        // alone, because the depth has reached count.
                        case 10:
                            curIndex = 11;
                            //替换11page
                            changeFragment(new LockerNewMethodStep11(NewMethodActivity.this), fragNames[10]);
                            //将“下一步”按钮改为“发布”
                            nextStepBtn.setText("发布");
                            break;
                        // Reached only while curIndex is still 0, before the first transaction has
                        // run.
                        default:
                            break;
                    }
                } else {
                    // 返回首页
                    finish();
                }
            }
        }
	}



	/**
	 * 
	 * @param fragmentTo
	 *            新的fragment
	 * @param tag
	 *            tag
	 */
	private void changeFragment(SuperFragment fragmentTo, String tag) {
		// 开启fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace removes whichever step fragment is in the container, so only one step is
		// attached at a time. The previous one returns when its entry is popped.
		fragmentTransaction.replace(R.id.locker_newmethod_maincontent, fragmentTo, tag);
		// Each step gets its own unnamed entry, which keeps the back-stack depth equal to the step
		// number: step 1 is depth 1 and step 11 is depth 11.
		fragmentTransaction.addToBackStack(null);
		// commit runs the transaction later, so the depth and the listener callback change only
		// after this method returns.
		fragmentTransaction.commit();
		// 监听返回栈变化
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	/* 在返回栈变化后调用的方法 */
	@Override
	public void onBackStackChanged() {
		// 返回栈的内容计数
		backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// Depth maps straight to step number. Popping from step 5 to depth 4 makes the next click
		// open step 5 again, with a fresh fragment.
		curIndex = backStackCount;
		// 不在最后一步时按钮显示“下一步”
		if (backStackCount < count) {
			// Below the last step the label goes back to 下一步, which undoes 发布 when the user backs
			// out of step 11. At depth 11 the label is left for onClick to set.
			nextStepBtn.setText("下一步");
		}
	}

	/* 重写后退键的监听事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At depth 1 the back key would leave the first step, so the drafts are cleared,
		// UPDATETACTICS is broadcast and the activity finishes. Deeper stacks skip this and rely
		// on the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backStackCount == 1) {
                sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICS"));
                if(baseApplication.getNewABTeamTactics() != null ){
                    baseApplication.setNewABTeamTactics(null);
                }
                if(baseApplication.getNewAbTeamTacticsLineupList() != null ){
                    baseApplication.setNewAbTeamTacticsLineupList(null);
                }
                finish();
			}
		}
		// Always delegates, even after finish(), so the default back-key handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	/** 发布新战术 */
    public void publishTactics() {

        // Set before the login check so that clicks during setup are ignored. The logged-out
        // branch below clears it again.
        sending = true;
        //读取用户信息
        user = UserController.getInstance(NewMethodActivity.this).getUserInfo();

        // Both values come from the shared drafts that the step fragments filled. The lineup list
        // must not be null, because the loop below calls size() on it.
        abTeamTactics = baseApplication.getNewABTeamTactics();
        abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
        if(user != null) {

            RequestParams params = new RequestParams();
            // The session code from the stored user goes with the request, and teamId comes from
            // BaseApplication rather than from the tactics object.
            params.addBodyParameter("sessionCode", user.getSessionCode());
            params.addBodyParameter("teamId", String.valueOf(baseApplication.getTeamId()));
            params.addBodyParameter("name", abTeamTactics.getName());
            params.addBodyParameter("remark", abTeamTactics.getRemark());
            params.addBodyParameter("peopleNum",abTeamTactics.getPeopleNum());
            params.addBodyParameter("formation",abTeamTactics.getFormation());
            params.addBodyParameter("mentality", abTeamTactics.getMentality());
            params.addBodyParameter("discipline", abTeamTactics.getDiscipline());
            params.addBodyParameter("lineup", abTeamTactics.getLineup());
            params.addBodyParameter("coordination", abTeamTactics.getCoordination());
            params.addBodyParameter("passCenter", abTeamTactics.getPassCenter());
            params.addBodyParameter("breakThrough", abTeamTactics.getBreakThrough());
            params.addBodyParameter("attack", abTeamTactics.getAttack());
            params.addBodyParameter("goal", abTeamTactics.getGoal());
            params.addBodyParameter("rhythm", abTeamTactics.getRhythm());
            params.addBodyParameter("lineOfDefense", abTeamTactics.getLineOfDefense());
            params.addBodyParameter("defense", abTeamTactics.getDefense());
            params.addBodyParameter("getHelp", abTeamTactics.getGetHelp());
            params.addBodyParameter("possessingAndPassing", abTeamTactics.getPossessingAndPassing());
            params.addBodyParameter("place", abTeamTactics.getPlace());
            params.addBodyParameter("attackFreeKickPass", abTeamTactics.getAttackFreeKickPass());
            params.addBodyParameter("attackCornerKickPass", abTeamTactics.getAttackCornerKickPass());
            // Set-piece taker ids are optional when creating: each of the fifteen penalty,
            // free-kick and corner-kick ids is added only when it is non-null, so an unset slot is
            // left out of the body.
            if(abTeamTactics.getPenalty1Id()!=null){
                params.addBodyParameter("penalty1Id",abTeamTactics.getPenalty1Id().toString());
            }
            if(abTeamTactics.getPenalty2Id()!=null) {
                params.addBodyParameter("penalty2Id", abTeamTactics.getPenalty2Id().toString());
            }
            if(abTeamTactics.getPenalty3Id()!=null) {
                params.addBodyParameter("penalty3Id", abTeamTactics.getPenalty3Id().toString());
            }
            if(abTeamTactics.getPenalty4Id()!=null) {
                params.addBodyParameter("penalty4Id", abTeamTactics.getPenalty4Id().toString());
            }
            if(abTeamTactics.getPenalty5Id()!=null) {
                params.addBodyParameter("penalty5Id", abTeamTactics.getPenalty5Id().toString());
            }
            if(abTeamTactics.getFreeKick1Id()!=null) {
                params.addBodyParameter("freeKick1Id", abTeamTactics.getFreeKick1Id().toString());
            }
            if(abTeamTactics.getFreeKick2Id()!=null) {
                params.addBodyParameter("freeKick2Id", abTeamTactics.getFreeKick2Id().toString());
            }
            if(abTeamTactics.getFreeKick3Id()!=null) {
                params.addBodyParameter("freeKick3Id", abTeamTactics.getFreeKick3Id().toString());
            }
            if(abTeamTactics.getFreeKick4Id()!=null) {
                params.addBodyParameter("freeKick4Id", abTeamTactics.getFreeKick4Id().toString());
            }
            if(abTeamTactics.getFreeKick5Id()!=null) {
                params.addBodyParameter("freeKick5Id", abTeamTactics.getFreeKick5Id().toString());
            }
            if(abTeamTactics.getCornerKick1Id()!=null) {
                params.addBodyParameter("cornerKick1Id", abTeamTactics.getCornerKick1Id().toString());
            }
            if(abTeamTactics.getCornerKick2Id()!=null) {
                params.addBodyParameter("cornerKick2Id", abTeamTactics.getCornerKick2Id().toString());
            }
            if(abTeamTactics.getCornerKick3Id()!=null) {
                params.addBodyParameter("cornerKick3Id", abTeamTactics.getCornerKick3Id().toString());
            }
            if(abTeamTactics.getCornerKick4Id()!=null) {
                params.addBodyParameter("cornerKick4Id", abTeamTactics.getCornerKick4Id().toString());
            }
            if(abTeamTactics.getCornerKick5Id()!=null) {
                params.addBodyParameter("cornerKick5Id", abTeamTactics.getCornerKick5Id().toString());
            }
            // Lineup entries are sent as parallel repeated keys. Entry i adds one value to each
            // underscore-prefixed key, so the i-th _playerIds value belongs with the i-th _roles
            // value. With two entries, _playerIds appears twice in list order; an empty list adds
            // no lineup keys.
            for(int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
                params.addBodyParameter("_playerIds",String.valueOf(abTeamTacticsLineup.getPlayerId()));
                params.addBodyParameter("_positionNums",String.valueOf(abTeamTacticsLineup.getPositionNum()));
                params.addBodyParameter("_roles",abTeamTacticsLineup.getRole());
                params.addBodyParameter("_duties",abTeamTacticsLineup.getDuty());
                params.addBodyParameter("_possessingAndPassings",abTeamTacticsLineup.getPossessingAndPassing());
                params.addBodyParameter("_rhythms",abTeamTacticsLineup.getRhythm());
                params.addBodyParameter("_breakThroughs", abTeamTacticsLineup.getBreakThrough());
                params.addBodyParameter("_spaces", abTeamTacticsLineup.getSpace());
                params.addBodyParameter("_positionings", abTeamTacticsLineup.getPositioning());
                params.addBodyParameter("_goals", abTeamTacticsLineup.getGoal());
                params.addBodyParameter("_passCenters", abTeamTacticsLineup.getPassCenter());
                params.addBodyParameter("_lines",abTeamTacticsLineup.getLine());
                params.addBodyParameter("_defences",abTeamTacticsLineup.getDefence());
                params.addBodyParameter("_attackFreeKicks",abTeamTacticsLineup.getAttackFreeKick());
                params.addBodyParameter("_defenceFreeKicks", abTeamTacticsLineup.getDefenceFreeKick());
                params.addBodyParameter("_openBalls",abTeamTacticsLineup.getOpenBall());
                params.addBodyParameter("_attackCornerKicks", abTeamTacticsLineup.getAttackCornerKick());
                params.addBodyParameter("_defenceCornerKicks", abTeamTacticsLineup.getDefenceCornerKick());
                params.addBodyParameter("_markings", abTeamTacticsLineup.getMarking());
            }


            // 基本的网络配置信息
            //设置内容都存入到params里面
            String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/create.do";

            // The request runs asynchronously, and sending stays true, blocking the buttons, until
            // one of these callbacks resets it.
            loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart()  {
                    super.onStart();
                    showLoadingDialog("正在加载数据");
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    // Clearing sending lets the user press 发布 again. The drafts are kept, so a
                    // retry sends the same data.
                    sending = false;
                    showShortToast("创建战术失败");
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    // The response body is not read; reaching onSuccess is enough to clear both
                    // drafts, broadcast and close.
                    showShortToast("创建战术成功");
                    baseApplication.setNewABTeamTactics(null);
                    baseApplication.setNewAbTeamTacticsLineupList(null);
                    // The create path broadcasts UPDATETACTICSLIST and UPDATETEAMMESSAGE; the
                    // update path sends UPDATETACTICS in place of the second.
                    sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICSLIST"));
                    sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMMESSAGE"));
                    sending = false;
                    finish();
                    dismissLoadingDialog();
                }
            });


        } else {
            sending = false;
            showShortToast("用户未登录");
        }
    }


	/**
	 * Binds the title bar and next button, and sets the loading views that BaseActivity declares.
	 */
	@Override
	protected void initViews() {
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		tvTitle = (TextView) findViewById(R.id.locker_title_name);
		tvTitle.setText("战术布置");
		lBackBtn.setOnClickListener(this);
		// The right menu button is hidden and gets no listener, so only the back and next buttons
		// reach onClick.
		rMenuBtn.setVisibility(View.GONE);

        nextStepBtn = (Button)findViewById(R.id.locker_newmethod_nextstep);
		nextStepBtn.setOnClickListener(this);


        // These four fields are inherited. The loading view starts hidden and is not shown again
        // in this class.
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);

	}

    /**
     * Edit-mode counterpart of publishTactics. It sends the tactics from getAbTeamTactics to
     * update.do, with the tactics id in place of teamId, and on success clears the edited pair as
     * well as the new drafts.
     */
    private void mofifyTactics(){

        sending = true;
        //读取用户信息
        user = UserController.getInstance(NewMethodActivity.this).getUserInfo();
        // The tactics come from the edited object, but the lineup is still read from the
        // new-lineup draft, and it must be non-null for the loop below.
        abTeamTactics = baseApplication.getAbTeamTactics();
        abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();

        if(user != null){
            RequestParams params = new RequestParams();
            params.addBodyParameter("sessionCode", user.getSessionCode());
            // The tactics id is converted to text with String.valueOf; no teamId is sent on
            // update.
            params.addBodyParameter("id",String.valueOf(abTeamTactics.getTacticsId()));
            params.addBodyParameter("name", abTeamTactics.getName());
            params.addBodyParameter("remark", abTeamTactics.getRemark());
            params.addBodyParameter("peopleNum",abTeamTactics.getPeopleNum());
            params.addBodyParameter("formation",abTeamTactics.getFormation());
            params.addBodyParameter("mentality", abTeamTactics.getMentality());
            params.addBodyParameter("discipline", abTeamTactics.getDiscipline());
            params.addBodyParameter("lineup", abTeamTactics.getLineup());
            params.addBodyParameter("coordination", abTeamTactics.getCoordination());
            params.addBodyParameter("passCenter", abTeamTactics.getPassCenter());
            params.addBodyParameter("breakThrough", abTeamTactics.getBreakThrough());
            params.addBodyParameter("attack", abTeamTactics.getAttack());
            params.addBodyParameter("goal", abTeamTactics.getGoal());
            params.addBodyParameter("rhythm", abTeamTactics.getRhythm());
            params.addBodyParameter("lineOfDefense", abTeamTactics.getLineOfDefense());
            params.addBodyParameter("defense", abTeamTactics.getDefense());
            params.addBodyParameter("getHelp", abTeamTactics.getGetHelp());
            params.addBodyParameter("possessingAndPassing", abTeamTactics.getPossessingAndPassing());
            params.addBodyParameter("place", abTeamTactics.getPlace());
            params.addBodyParameter("attackFreeKickPass", abTeamTactics.getAttackFreeKickPass());
            params.addBodyParameter("attackCornerKickPass", abTeamTactics.getAttackCornerKickPass());
            // Unlike publishTactics, all fifteen set-piece ids are sent with no null check, so
            // each one must be set. toString on a null id throws NullPointerException before any
            // request goes out.
            params.addBodyParameter("penalty1Id",abTeamTactics.getPenalty1Id().toString());
            params.addBodyParameter("penalty2Id",abTeamTactics.getPenalty2Id().toString());
            params.addBodyParameter("penalty3Id",abTeamTactics.getPenalty3Id().toString());
            params.addBodyParameter("penalty4Id",abTeamTactics.getPenalty4Id().toString());
            params.addBodyParameter("penalty5Id",abTeamTactics.getPenalty5Id().toString());
            params.addBodyParameter("freeKick1Id",abTeamTactics.getFreeKick1Id().toString());
            params.addBodyParameter("freeKick2Id",abTeamTactics.getFreeKick2Id().toString());
            params.addBodyParameter("freeKick3Id",abTeamTactics.getFreeKick3Id().toString());
            params.addBodyParameter("freeKick4Id",abTeamTactics.getFreeKick4Id().toString());
            params.addBodyParameter("freeKick5Id",abTeamTactics.getFreeKick5Id().toString());
            params.addBodyParameter("cornerKick1Id",abTeamTactics.getCornerKick1Id().toString());
            params.addBodyParameter("cornerKick2Id",abTeamTactics.getCornerKick2Id().toString());
            params.addBodyParameter("cornerKick3Id",abTeamTactics.getCornerKick3Id().toString());
            params.addBodyParameter("cornerKick4Id",abTeamTactics.getCornerKick4Id().toString());
            params.addBodyParameter("cornerKick5Id",abTeamTactics.getCornerKick5Id().toString());
            // Same parallel repeated-key encoding as in publishTactics: the n-th value of each
            // underscore key describes the n-th lineup entry.
            for(int i = 0; i < abTeamTacticsLineupList.size(); i++) {
                abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
                params.addBodyParameter("_playerIds",String.valueOf(abTeamTacticsLineup.getPlayerId()));
                params.addBodyParameter("_positionNums",String.valueOf(abTeamTacticsLineup.getPositionNum()));
                params.addBodyParameter("_roles",abTeamTacticsLineup.getRole());
                params.addBodyParameter("_duties",abTeamTacticsLineup.getDuty());
                params.addBodyParameter("_possessingAndPassings",abTeamTacticsLineup.getPossessingAndPassing());
                params.addBodyParameter("_rhythms",abTeamTacticsLineup.getRhythm());
                params.addBodyParameter("_breakThroughs", abTeamTacticsLineup.getBreakThrough());
                params.addBodyParameter("_spaces", abTeamTacticsLineup.getSpace());
                params.addBodyParameter("_positionings", abTeamTacticsLineup.getPositioning());
                params.addBodyParameter("_goals", abTeamTacticsLineup.getGoal());
                params.addBodyParameter("_passCenters", abTeamTacticsLineup.getPassCenter());
                params.addBodyParameter("_lines",abTeamTacticsLineup.getLine());
                params.addBodyParameter("_defences",abTeamTacticsLineup.getDefence());
                params.addBodyParameter("_attackFreeKicks",abTeamTacticsLineup.getAttackFreeKick());
                params.addBodyParameter("_defenceFreeKicks", abTeamTacticsLineup.getDefenceFreeKick());
                params.addBodyParameter("_openBalls",abTeamTacticsLineup.getOpenBall());
                params.addBodyParameter("_attackCornerKicks", abTeamTacticsLineup.getAttackCornerKick());
                params.addBodyParameter("_defenceCornerKicks", abTeamTacticsLineup.getDefenceCornerKick());
                params.addBodyParameter("_markings", abTeamTacticsLineup.getMarking());
            }



            // 基本的网络配置信息
            String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/update.do";
            loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();

                    showLoadingDialog("正在加载数据");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    showShortToast("修改战术成功");
                    // Success clears all four shared tactics fields, covering both the edited pair
                    // and the new drafts, before broadcasting and closing.
                    baseApplication.setAbTeamTacticsLineupList(null);
                    baseApplication.setAbTeamTactics(null);
                    baseApplication.setNewABTeamTactics(null);
                    baseApplication.setNewAbTeamTacticsLineupList(null);
                    Intent intent = new Intent();
                    intent.setAction("COM.LOCKER.UPDATETACTICSLIST");
                    sendBroadcast(intent);
                    Intent intent1 = new Intent();
                    intent1.setAction("COM.LOCKER.UPDATETACTICS");
                    sendBroadcast(intent1);
                    dismissLoadingDialog();
                    sending = false;
                    finish();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The edited tactics and drafts stay in BaseApplication, so pressing 发布 again
                    // resends them.
                    sending = false;
                    showShortToast("修改战术失败");
                    dismissLoadingDialog();
                }
            });
        }else {
            sending = false;
            showShortToast("用户未登录");
        }


    }



    /**
     * <p>
     * 适用于大部分get请求和单次post请求 （上传图片请单独写上传图片方法或者自定义loadData参数）
     * <p/>
     *
     * @param url 请求地址
     */
    protected void loadData(HttpRequest.HttpMethod methodType, String url, RequestParams params, RequestCallBack<String> callBack) {

        // A new HttpUtils is created for each call, so the cache expiry below is set on this
        // instance only.
        HttpUtils httpUtils = new HttpUtils();
        // 设置缓存
        httpUtils.configCurrentHttpCacheExpiry(1000L);
        // 设置log显示打印参数设置
        LogUtils.allowD = true;

        // Only getQueryStringParams is logged, joined directly onto the URL with no separator.
        if (params != null) {
            if (params.getQueryStringParams() != null) {
                LogUtils.d(url+params.getQueryStringParams().toString());
            }

        } else {
            // A null params is replaced with an empty one so that send always receives an object.
            params = new RequestParams();
        }
        // send returns at once, and the callback reports start, then success or failure, later.
        httpUtils.send(methodType, url, params, callBack);
    }

}
