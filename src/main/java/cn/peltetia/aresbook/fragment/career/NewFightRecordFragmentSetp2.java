/*
 * Places eleven MyButton views on a MyRelativeLayout at fixed coordinates after passing it the
 * screen size. The positions form rows at y 12, 24, 36 and 52 holding two, four, four and one
 * button.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.utils.ScreenUtils;

public class NewFightRecordFragmentSetp2 extends SuperFragment{

	private View mainView;
	
	//布局
	private MyRelativeLayout addMybtnLayout;
	
	public NewFightRecordFragmentSetp2() {
		super();
	}

	public NewFightRecordFragmentSetp2(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_newfightrecordsetp2, container,false);
		addMybtnLayout = (MyRelativeLayout)mainView.findViewById(R.id.locker_football);
		// The screen size is set before any addItem call so it is available when the buttons are
		// placed.
		addMybtnLayout.setScreenHeight(ScreenUtils.getScreenHeight(mContext));  
		addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(mContext));
		
		addItem(26,12,this.newMyButton());
		addItem(53,12,this.newMyButton());
		addItem(8,24,this.newMyButton());
		addItem(29,24,this.newMyButton());
		addItem(50,24,this.newMyButton());
		addItem(72,24,this.newMyButton());
		addItem(8,36,this.newMyButton());
		addItem(29,36,this.newMyButton());
		addItem(50,36,this.newMyButton());
		addItem(72,36,this.newMyButton());
		addItem(42,52,this.newMyButton());
		return mainView;
	}
	
	/**
	 * Each button is a new instance with the same fixed label text.
	 */
	public MyButton newMyButton(){
		MyButton localMyButton = new MyButton(mContext);
		localMyButton.setTextViewText("梅西");
		return localMyButton;
	};

	/**
	 * Delegates to the layout, which owns how x and y map to positions.
	 */
	public void addItem(int x, int y, MyButton myButton){
	this.addMybtnLayout.addItem(x, y, myButton);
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
