/*
 * Hosts a four-step wizard for entering a new match, where each step is a fragment placed in one
 * container and pushed onto the back stack. The step currently shown is taken from the back stack
 * entry count, kept in curIndex by onBackStackChanged. The next button pushes the following step;
 * on the fourth step it opens a centred popup whose text leads on to OfferActivity. Pressing the
 * back key pops steps, and finishes the screen once only the first step is left.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.fragment.career.NewFightRecordFragmentSetp1;
import cn.peltetia.aresbook.fragment.career.NewFightRecordFragmentSetp2;
import cn.peltetia.aresbook.fragment.career.NewFightRecordFragmentSetp3;
import cn.peltetia.aresbook.fragment.career.NewFightRecordFragmentSetp4;

/**
 * 新建比赛录入容器，存放4个碎片
 */
public class NewFightRecordActivity extends BaseActivity implements
		View.OnClickListener, FragmentManager.OnBackStackChangedListener {

	private Button nextdBtn; // 下一步按钮
	private ImageButton backdBtn; // 返回按钮
	private ImageButton rBtn;
	private PopupWindow popupWindow;// 弹出框
	private TextView tvMultitray;
	private FragmentTransaction fragmentTransaction;

	private View pwView;

	/**
	 * Used as fragment tags, one per step in order.
	 */
	private String[] fragNames = { "NewFightRecordFragmentSetp1",
			"NewFightRecordFragmentSetp2", "NewFightRecordFragmentSetp3",
			"NewFightRecordFragmentSetp4" };// 每个碎片的名字

	/**
	 * Mirrors the back stack entry count, which equals the number of the step on screen: 1 while
	 * step 1 shows, 4 on the last step.
	 */
	private int curIndex = 0;//默认当前显示的碎片
	private int count = fragNames.length;
	private int backStackCount = 0;//保存后退栈入栈数目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_newfightrecord);

		// 初始化view
		nextdBtn = (Button) this.findViewById(R.id.newfightrecord_nextbtn);
		backdBtn = (ImageButton) this
				.findViewById(R.id.career_fightrecord_title_back);
		rBtn = (ImageButton) this.findViewById(R.id.career_fightrecord_title_rt);

		nextdBtn.setOnClickListener(this);
		backdBtn.setOnClickListener(this);
		rBtn.setVisibility(View.GONE);// 转身按钮

		getLayoutInflater();
		pwView = LayoutInflater.from(this).inflate(
				R.layout.career_popupwindow, null);
		tvMultitray = (TextView) pwView.findViewById(R.id.multitray_tv);
		tvMultitray.setOnClickListener(this);

		// On a fresh start step 1 is pushed; after a restore the fragment manager restores its
		// fragments and back stack, so only the listener and the button state are resynced.
		if (savedInstanceState == null) {
			changeFragment(
					new NewFightRecordFragmentSetp1(
							getApplicationContext()),
							fragNames[0]);
		} else {
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			onBackStackChanged();
			if (curIndex == count) {
				nextdBtn.setText("开启");
			}
		}
	}

	/**
	 * 切换碎片的方法
	 *
	 * @param fragment
	 *            要跳转的目标碎片
	 * @param name
	 *            目标碎片的名字
	 */
	private void changeFragment(SuperFragment fragment, String name) {
		// Each call replaces the container and adds one back stack entry, so after step 3 is
		// committed the count is 3; the commit runs later, so curIndex changes only when
		// onBackStackChanged fires.
		fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.newfightrecord_content, fragment, name);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onBackStackChanged() {
		backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		curIndex = backStackCount;
		// Any count below 4 resets the label, so popping back from the last step restores "下一步".
		if (backStackCount < count) {
			nextdBtn.setText("下一步");
		}
	}

	@Override
	public void onClick(View v) {

		// 返回按钮
		if (v.getId() == R.id.career_fightrecord_title_back) {
			finish();
		} else if (v.getId() == R.id.multitray_tv) {// popupwindow点击事件
			popupWindow.dismiss();
			Intent intent = new Intent(this, OfferActivity.class);
			startActivity(intent);
		}// 最后一个碎片的点击事件
		else if (curIndex == 4) {
			popupWindow = new PopupWindow(pwView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
			popupWindow.setFocusable(true);
			// 设置pop显示在中间
			popupWindow.showAtLocation(nextdBtn, Gravity.CENTER, 0, 0);
		}// 下一步碎片的点击事件
		else if (curIndex < count) {
			// curIndex names the step on screen, so case 1 pushes step 2 and so on; with 0, before
			// the first commit has run, no case matches and the click does nothing.
			switch (curIndex) {
			case 1:
				curIndex = 1;
				changeFragment(
						new NewFightRecordFragmentSetp2(
								getApplicationContext()),
								fragNames[1]);
				break;
			case 2:
				curIndex = 2;
				changeFragment(
						new NewFightRecordFragmentSetp3(
								getApplicationContext()),
								fragNames[2]);
				break;
			case 3:
				curIndex = 3;
				changeFragment(
						new NewFightRecordFragmentSetp4(
								getApplicationContext()),
								fragNames[3]);
				nextdBtn.setText("开启");

				break;
			}
		}
	}

	/**
	 * 添加按键监听,重写KEYCODE_BACK方法，
	 * 使其当碎片唯一时有后退功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With a single entry, popping would leave the container empty, so the screen finishes
		// instead; with more entries, super handles the key and the back stack is popped.
		if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
