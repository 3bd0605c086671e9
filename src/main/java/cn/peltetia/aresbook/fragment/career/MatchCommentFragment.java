/*
 * Inflates the match comment layout and wires its plus button to open AddCareerVoteActivity,
 * passing no extras.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerVoteActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;

public class MatchCommentFragment extends SuperFragment implements View.OnClickListener{

	private View mainView;
	
	private ImageButton ibVote;
	
	public MatchCommentFragment() {
		super();
	}

	public MatchCommentFragment(Context context) {
		super();
		// mContext is used as the Intent's context; with the no-argument constructor it is never
		// set in this class.
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_career_matchcomment, container,false);
		ibVote = (ImageButton) mainView.findViewById(R.id.matchcomment_plus);
		ibVote.setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchcomment_plus:
			startActivity(new Intent(mContext,AddCareerVoteActivity.class));
			break;

		default:
			break;
		}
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
