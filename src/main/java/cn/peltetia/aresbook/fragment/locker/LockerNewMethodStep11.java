/*
 * Binds the tactic name and remark fields to the shared ABTeamTactics object. When the intent has
 * an "action" extra it uses the application's existing tactic and pre-fills both fields from it;
 * otherwise it uses the new tactic. After that, each edit copies the whole field text back into
 * the object.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;

public class LockerNewMethodStep11 extends SuperFragment {
	private View mainView;
	private EditText etTacticsName;
	private EditText etTacticsRemark;
	private ABTeamTactics abTeamTactics;
	public LockerNewMethodStep11() {
	}

	public LockerNewMethodStep11(Context context) {
		mContext = context;
	}

	public static LockerNewMethodStep11 newInstance(Context context) {
		return new LockerNewMethodStep11(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newmethod_step11, container, false);
		etTacticsName = (EditText) mainView.findViewById(R.id.et_tacticsname);
		etTacticsRemark = (EditText) mainView.findViewById(R.id.et_tacticsremark);
		baseApplication=(BaseApplication) getActivity().getApplication();
		if (getActivity().getIntent().getStringExtra("action")!=null){
			abTeamTactics=baseApplication.getAbTeamTactics();
		}else {
			abTeamTactics=baseApplication.getNewABTeamTactics();
		}
		// Pre-filling happens before the watchers are attached, so these setText calls do not
		// write back the values just read.
		if (getActivity().getIntent().getStringExtra("action")!=null){
			etTacticsName.setText(baseApplication.getAbTeamTactics().getName());
			etTacticsRemark.setText(baseApplication.getAbTeamTactics().getRemark());
		}
		// onTextChanged runs after every edit, so the tactic always holds the current full text
		// without a separate save step.
		etTacticsName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				abTeamTactics.setName(etTacticsName.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		etTacticsRemark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				abTeamTactics.setRemark(etTacticsRemark.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		return mainView;
	}

	/**
	 * These callbacks do nothing on this screen.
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
}
