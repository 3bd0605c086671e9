/*
 * Shows the current team's record: goal totals, match counts and a win rate, read from the Team
 * held by the application. onCreateView inflates the layout, binds the text views, fills them,
 * then registers a receiver for the "COM.LOCKER.UPDATERECORD" action. Each broadcast re-runs
 * initData, so a sender refreshes this page by broadcasting that action. The receiver is
 * unregistered in onDestroy through the same mContext field.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.math.BigDecimal;

/**
 * locker团队战绩
 *         
 */
public class LockerRecordFragment extends SuperFragment {

	private View mainView;
	private TextView tvMatchTotalGoal,tvEventTotalGoal,tvTotalMatch,tvLostMatch,tvDrawMatch,tvWinMatch,tvWinrate;
	/**
	 * Copies of the team's counts, overwritten on each initData run that finds a team.
	 */
	private int matchTotalGoal,eventTotalGoal,totalMatch,lostMatch,drawMatch,winMatch;
	private UpdateRecordBroadcastReceiver receiver;
	
	/**
	 * Sets mContext to the host activity, overriding any context passed to the constructor, so the
	 * receiver is registered and unregistered on the activity.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
    }

	public LockerRecordFragment() {
	}

	public LockerRecordFragment(Context context) {
		this.mContext = context;
	}

	public static LockerRecordFragment newInstance(Context context) {
		LockerRecordFragment fragment = new LockerRecordFragment(context);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_locker_team_record, container,
				false);

		baseApplication = (BaseApplication) getActivity().getApplication();
		// initView must run first because initData writes into the views it binds.
		initView();	
		initData();
		
		receiver = new UpdateRecordBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("COM.LOCKER.UPDATERECORD");
		// Registered on mContext; onDestroy unregisters with the same field, so mContext must
		// point to the same context at both calls.
		mContext.registerReceiver(receiver, filter);
		
		return mainView;
	}

	private void initData() {
		// With no team, the views keep their current text and the count fields keep their old
		// values.
		if(baseApplication.getTeam() !=null){
			Team team = baseApplication.getTeam();
			matchTotalGoal = team.getMatchTotalGoal();
			eventTotalGoal = team.getEventTotalGoal();
			totalMatch = team.getTotalMatch();
			lostMatch = team.getLostMatch();
			drawMatch = team.getDrawMatch();
			winMatch = team.getWinMatch();
			tvMatchTotalGoal.setText(matchTotalGoal + "");
			tvEventTotalGoal.setText(eventTotalGoal + "");
			tvTotalMatch.setText(totalMatch + "");
			tvLostMatch.setText(lostMatch + "");
			tvDrawMatch.setText(drawMatch + "");
			tvWinMatch.setText(winMatch + "");
			
			// Zero matches or zero wins both give "0%"; the zero-match check also keeps divide
			// away from a zero divisor.
			if(totalMatch != 0 && winMatch !=0 ){
				BigDecimal a = new BigDecimal(winMatch).setScale(2);
				BigDecimal b = new BigDecimal(totalMatch);
				// Rounded half up to 2 places, so 1 win in 3 matches gives 0.33, shown as "33%".
				double winrateD = a.divide(b, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
				// Math.round rather than a cast keeps a product such as 0.29 * 100, which is
				// 28.999999999999996 as a double, at 29 instead of 28.
				int winrateI = (int)Math.round(winrateD*100);
				tvWinrate.setText(winrateI + "%");
			}else{
				tvWinrate.setText("0%");
			}
		}		
	}

	private void initView() {
		tvMatchTotalGoal = (TextView) mainView.findViewById(R.id.matchTotalGoal);
		tvEventTotalGoal = (TextView) mainView.findViewById(R.id.eventTotalGoal);
		tvTotalMatch = (TextView) mainView.findViewById(R.id.totalMatch);
		tvLostMatch = (TextView) mainView.findViewById(R.id.lostMatch);
		tvDrawMatch = (TextView) mainView.findViewById(R.id.drawMatch);
		tvWinMatch = (TextView) mainView.findViewById(R.id.winMatch);
		tvWinrate = (TextView) mainView.findViewById(R.id.winrate);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must balance the registration in onCreateView; a second onCreateView without onDestroy
		// would register another receiver that is never removed.
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void pwdError() {
		
	}

	@Override
	public void retry() {
		
	}

	@Override
	public void netError() {
		
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread, where touching the text
	 * views is allowed.
	 */
	private class UpdateRecordBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
		
	}
}
