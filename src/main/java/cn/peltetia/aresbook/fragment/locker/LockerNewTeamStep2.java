/*
 * Collects the team's name, founding date and city, and writes each into the team object held by
 * the application whenever its text changes. onCreateView fetches that object, finds the views and
 * attaches the listeners. It then fills the fields from any values already stored. The date comes
 * from a DatePickerDialog opened on touch, and the city from SelectCityActivity, whose result is
 * written into the city field.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.SelectCityActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.utils.TimeFormat;

public class LockerNewTeamStep2 extends SuperFragment implements View.OnClickListener{
	/**
	 * 当前布局
	 */
	private View mainView;
	/**
	 * 球队名称输入
	 */
	private EditText etTeamName;
	/**
	 * 时间选择控件
	 */
	private TextView etTime;
	/**
	 * 城市选择控件
	 */
	private TextView etCity;
	/**
	 * 年份
	 */
	private int year;
	/**
	 * 月份
	 */
	private int month;
	/**
	 * 几号
	 */
	private int day;
	/**
	 * 当前时间
	 */
	private String[] currTime;
	/**
	 * 球队信息
	 */
	private AbTeam abTeam;
	
	public LockerNewTeamStep2() {
		super();
	}

	public LockerNewTeamStep2(Context context) {
		super();
		mContext = context;
	}

	public static LockerNewTeamStep2 newInstance(Context context) {
		LockerNewTeamStep2 newTeamStep2 = new LockerNewTeamStep2(context);

		return newTeamStep2;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newteam_step2, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		abTeam=baseApplication.getAbTeam();
		initView();
		// initEvent runs before the stored values are copied into the views, so those setText
		// calls also fire the watchers and write the same values back.
		initEvent();
		if(abTeam.getName()!=null){
			etTeamName.setText(abTeam.getName());
		}
		if(abTeam.getFoundDate()!=null){
			etTime.setText(abTeam.getFoundDate());
		}
		if(abTeam.getCity()!=null){
			etCity.setText(abTeam.getCity());
		}
		return mainView;
	}
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		
		// Takes the date part before the first space of the current time string and splits it on
		// hyphens into year, month and day, which are used only to seed the picker.
		currTime=TimeFormat.getCurrentTimeSimpleMonth().split(" ")[0].split("-");
		
		year=Integer.valueOf(currTime[0]);
		month=Integer.valueOf(currTime[1]);
		day=Integer.valueOf(currTime[2]);
		
		etTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A new dialog opens on every touch-down, starting at today's date rather than
					// the date already shown.
					Dialog dialog=new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// DatePickerDialog months count from zero, hence month-1 when opening
							// and monthOfYear+1 here: the first month arrives as 0 and is written
							// as 1, with no zero padding.
							etTime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						}
					}, year, month-1, day);
					dialog.show();
				}
				// Returning false leaves the touch unconsumed, so the view still handles it
				// normally.
				return false;
			}
		});
		// Each watcher copies the whole current text into the team object on every change, so the
		// object matches what is on screen.
		etTeamName.addTextChangedListener(new LockerTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				abTeam.setName(etTeamName.getText().toString());
			}
		});
		etTime.addTextChangedListener(new LockerTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				abTeam.setFoundDate(etTime.getText().toString());
			}
		});
		etCity.addTextChangedListener(new LockerTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				abTeam.setCity(etCity.getText().toString());
			}
		});
	}

	private void initView() {
		etTeamName=(EditText) mainView.findViewById(R.id.et_teamname);
		etTime=(TextView) mainView.findViewById(R.id.et_time);
		etCity=(TextView) mainView.findViewById(R.id.et_city);
		etCity.setOnClickListener(this);
		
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

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.et_city){
			Intent intent=new Intent(mContext,SelectCityActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city is applied only when the result code is 0, data is present and its city extra
		// is not the empty string.
		if((resultCode==0)&&(etCity!=null)&&(data!=null)&&!("".equals(data.getStringExtra("city")))){
			etCity.setText(data.getStringExtra("city"));
		}
	}
	

}
