/*
 * Shows the new-event layout for the career section by inflating it on each onCreateView call. The
 * password-error, retry and network-error callbacks it overrides do nothing.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;

public class AddEventFragment extends SuperFragment{
	private View mainView;
	
	public AddEventFragment(){
		
	}
	public AddEventFragment(Context context){
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager, while the container still
		// supplies layout parameters.
		mainView = inflater.inflate(R.layout.fragment_career_newevent, container, false);
		return mainView;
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
