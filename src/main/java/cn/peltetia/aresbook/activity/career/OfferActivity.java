/*
 * Hosts a three-step flow for adding match details: a match comment, player comments and then an
 * event, each a fragment in one container pushed onto the back stack. The back stack entry count,
 * copied into curIndex by onBackStackChanged, gives the step on screen. The next button pushes the
 * following step, turns into a save button on the last step, and finishes the screen when pressed
 * there.
 */
package cn.peltetia.aresbook.activity.career;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.fragment.career.AddEventFragment;
import cn.peltetia.aresbook.fragment.career.MatchCommentFragment;
import cn.peltetia.aresbook.fragment.career.PlayerCommentFragment;

/**
 * 添加赛点调用的界面
 */
public class OfferActivity extends BaseActivity implements View.OnClickListener ,FragmentManager.OnBackStackChangedListener{

	private ImageButton backdBtn;// 返回
	private Button nextdBtn;// 提交
	private ImageButton rBtn;
	private FragmentTransaction fragmentTransaction;

	/**
	 * Used as fragment tags in step order.
	 */
	private String[] fragNames = new String[] { "MatchCommentFragment",
			"PlayerCommentFragment", "AddEventFragment" };// 碎片的名字
	private int curIndex = 0;
	private int backStackCount = 0;
	private int count = fragNames.length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_offer);
		backdBtn = (ImageButton) this
				.findViewById(R.id.career_fightrecord_title_back);
		nextdBtn = (Button) this.findViewById(R.id.offer_next_btn);
		rBtn = (ImageButton) this.findViewById(R.id.career_fightrecord_title_rt);

		backdBtn.setOnClickListener(this);
		rBtn.setOnClickListener(this);
		nextdBtn.setOnClickListener(this);
		rBtn.setVisibility(View.GONE);
		// On a fresh start the first step is pushed; after a restore only the listener and the
		// button label are resynced from the restored back stack.
		if (savedInstanceState == null) {
			changeFragment(new MatchCommentFragment(getApplicationContext()),fragNames[0]);
		} else {
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			onBackStackChanged();
			if (curIndex == count) {
				nextdBtn.setText("保存");
			}
		}
	}

	/**
	 * 切换碎片的方法
	 * @param fragment
	 * @param name
	 */
	private void changeFragment(SuperFragment fragment, String name) {
		// Adds one back stack entry per step; curIndex changes only once the commit runs and the
		// listener fires.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.offer_content, fragment, name);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}


	@Override
	public void onClick(View v) {
		//返回按钮
		if (v.getId() == R.id.career_fightrecord_title_back) {
			finish();
		} else if (curIndex < count) {
			// The value is the step on screen: 1 pushes step 2 and 2 pushes step 3. With 0, before
			// the first commit is applied, no case matches.
			switch (curIndex) {
			case 1:
				curIndex = 1;
				changeFragment(
						new PlayerCommentFragment(
								getApplicationContext()),
								fragNames[1]);
				break;
			case 2:
				curIndex = 2;
				changeFragment(
						new AddEventFragment(
								getApplicationContext()),
								fragNames[2]);
				nextdBtn.setText("保存");
				break;
			}
		} else {
			// Reached when curIndex equals 3, so pressing the save button on the last step closes
			// the screen.
			finish();
		}
	}

	/**
	 * 添加按键监听,重写KEYCODE_BACK方法，
	 * 使其当碎片唯一时有后退功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes the screen rather than popping the only entry and leaving the container empty.
		if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 *点击下一步时，改变布局
	 */
	@Override
	public void onBackStackChanged() {
		backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		curIndex = backStackCount;
		// The literal 3 equals count, so the label resets on every step except the last.
		if (backStackCount < 3) {
			nextdBtn.setText("下一步");
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
