/*
 * Holds the team description step: text typed into one EditText is copied into the team object
 * held by the application on every change, and any stored description is shown again when the view
 * is created.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeam;

public class LockerNewTeamStep4 extends SuperFragment {
	/**
	 * 当前布局
	 */
	private View mainView;
	/**
	 * 球队
	 */
	private AbTeam abTeam;
	/**
	 * 输入描述
	 */
	private EditText etDescription;
	public LockerNewTeamStep4() {
		super();
	}

	public LockerNewTeamStep4(Context context) {
		super();
		mContext = context;
	}

	public static LockerNewTeamStep4 newInstance(Context context) {
		LockerNewTeamStep4 newTeamStep4 = new LockerNewTeamStep4(context);

		return newTeamStep4;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newteam_step4, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		abTeam=baseApplication.getAbTeam();
		etDescription=(EditText) mainView.findViewById(R.id.et_description);
		// The watcher is attached before the stored description is set, so restoring it also
		// writes the same text back to the team object.
		etDescription.addTextChangedListener(new LockerTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				abTeam.setDescription(etDescription.getText().toString());
			}
		});
		if(abTeam.getDescription()!=null){
			etDescription.setText(abTeam.getDescription());
		}
		return mainView;
	}
	/**
	 * Only calls the superclass; nothing needs saving here because the watcher keeps the team
	 * object current.
	 */
	@Override
	public void onPause() {
		super.onPause();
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

	

}
