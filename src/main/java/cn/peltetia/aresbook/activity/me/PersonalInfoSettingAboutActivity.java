/*
 * Shows the about screen from the activity_about layout. Its only behaviour is the back icon,
 * which finishes the activity and returns to the previous screen.
 */
package cn.peltetia.aresbook.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;

/**
 * 设置的关于界面
 */
public class PersonalInfoSettingAboutActivity extends BaseActivity implements View.OnClickListener {
	
	private BaseApplication baseApplication;
	
	private ImageView settingBarBrackIV=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
        baseApplication = (BaseApplication)getApplication();
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void initViews() {
		this.settingBarBrackIV=(ImageView) findViewById(R.id.settingBarBrackIV);
	}

	private void initDatas(){
		
	}

	@Override
	protected void initEvents() {
		this.settingBarBrackIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered in initEvents, so it is the only id handled
		// here.
		switch (v.getId()) {
		case R.id.settingBarBrackIV:
			finish();
			break;
		}
	}
}
