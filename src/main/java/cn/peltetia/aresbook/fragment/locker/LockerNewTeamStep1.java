/*
 * Lets the user pick a team picture and a team logo with the device's image picker, and stores the
 * chosen file paths on the team object held by the application. onCreateView loads that object,
 * shows any banner or logo already set, and registers a receiver for "COM.LOCKER.UPDATEPIC".
 * onClick opens a picker and records in currentSelect which slot was asked for. onActivityResult
 * reads that flag to decide which image view and which team field get the returned path.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.BitmapCompressor;

import com.lidroid.xutils.BitmapUtils;

/**
 * @Desc 创建球队第一步
 */
public class LockerNewTeamStep1 extends SuperFragment implements View.OnClickListener {
	
	/**
	 * 当前界面
	 */
	private View mainView;
	
	/**
	 * 球队图片
	 */
	private FrameLayout flTeamPic;
	/**
	 * 球队徽标
	 */
	private FrameLayout flTeamLogo;

	/**
	 * Same value as Activity.RESULT_OK, which a picker returns when an image was chosen.
	 */
	public static final int RESULT_OK = -1;
	/**
	 * 设置当前选择
	 */
	private int currentSelect = 0;
	/**
	 * 选择图片
	 */
	private int SELECTE_PIC = 1;
	/**
	 * 选择logo
	 */
	private int SELECTE_LOGO = 2;
	/**
	 * 球队图片
	 */
	private String PIC = "bannerFile";
	/**
	 * 球队Logo
	 */
	private String LOGO = "logoFile";
	/**
	 * 图片路径
	 */
	private String picPath="";
	/**
	 * logo路径
	 */
	private String logoPath="";
	/**
	 * 当前文件名称
	 */
	private String currentFile;
	/**
	 * Displays an image from a file path; it is created in onCreateView with mContext, so the
	 * receiver and onActivityResult depend on onCreateView having run first.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * 球队信息
	 */
	private AbTeam abTeam;
	/**
	 * 用户信息
	 */
	private AbUser user;
	/**
	 * 球队图片
	 */
	private ImageView ivTeamPic;
	/**
	 * 球队logo
	 */
	private ImageView ivTeamLogo;
	
	/**
	 * 广播接收器
	 */
	private UpdatePicBroadcastReceiver receiver;

	public LockerNewTeamStep1() {
		super();
	}

	/**
	 * Stores the context in mContext, which receiver registration, BitmapUtils and the path lookup
	 * all use; the no-argument constructor does not set it here.
	 */
	public LockerNewTeamStep1(Context context) {
		super();
		mContext = context;
	}

	public static LockerNewTeamStep1 newInstance(Context context) {
		LockerNewTeamStep1 newTeamStep1 = new LockerNewTeamStep1(context);
		return newTeamStep1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newteam_step1, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		initView();
		abTeam=baseApplication.getAbTeam();
		bitmapUtils=new BitmapUtils(mContext);
		// onCreateView can run again on the same instance, so the earlier receiver is unregistered
		// first; only one stays registered, and onDestroy removes the last.
		if(receiver!=null){
			mContext.unregisterReceiver(receiver);
		}
		receiver=new UpdatePicBroadcastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("COM.LOCKER.UPDATEPIC");
		mContext.registerReceiver(receiver, filter);
		// The logo is shown only for a non-empty path, and there is no else branch, so with no
		// logo the views stay as the layout defines them.
		if(abTeam.getLogoFile()!=null&&!abTeam.getLogoFile().equals("")){
			ivTeamLogo.setVisibility(View.VISIBLE);
			bitmapUtils.display(ivTeamLogo, abTeam.getLogoFile());
		}
		// With no banner path, the image is hidden and the clickable frame is shown so the user
		// can pick one.
		if(abTeam.getBannerFile()!=null&&!abTeam.getBannerFile().equals("")){
			ivTeamPic.setVisibility(View.VISIBLE);
			bitmapUtils.display(ivTeamPic, abTeam.getBannerFile());
		}else {
			ivTeamPic.setVisibility(View.GONE);
			flTeamPic.setVisibility(View.VISIBLE);
		}
		return mainView;
	}
	/**
	 * 更新头像的广播接收器
	 */
	private class UpdatePicBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each broadcast, redisplays whichever of the logo and banner paths is non-null.
			if(baseApplication.getAbTeam().getLogoFile()!=null){
				ivTeamLogo.setVisibility(View.VISIBLE);
				bitmapUtils.display(ivTeamLogo, abTeam.getLogoFile());
			}
			if(baseApplication.getAbTeam().getBannerFile()!=null){
				ivTeamPic.setVisibility(View.VISIBLE);
				bitmapUtils.display(ivTeamPic, abTeam.getBannerFile());
			}
		}
	}

	private void initView() {
		flTeamPic = (FrameLayout) mainView.findViewById(R.id.newteam_picture);
		flTeamLogo = (FrameLayout) mainView.findViewById(R.id.newteam_logo);
		flTeamPic.setOnClickListener(this);
		flTeamLogo.setOnClickListener(this);
		ivTeamPic=(ImageView) mainView.findViewById(R.id.iv_newteam_pic);
		ivTeamLogo=(ImageView) mainView.findViewById(R.id.iv_newteam_logo);
	}

	@Override
	public void onClick(View v) {
		// Both pickers use request code 1, so currentSelect is what later tells onActivityResult
		// whether the result is the picture or the logo.
		if (v.getId() == R.id.newteam_picture) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);//意图  
			startActivityForResult(intent, 1);
			currentSelect = SELECTE_PIC;
		}
		if (v.getId() == R.id.newteam_logo) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);//意图  
			startActivityForResult(intent, 1);
			currentSelect = SELECTE_LOGO;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick changes anything; a cancelled picker leaves the paths and the
		// team object as they were.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			if (currentSelect == SELECTE_PIC) {
				ivTeamPic.setVisibility(View.VISIBLE);
				// BitmapCompressor turns the content Uri into a file path, which is both displayed
				// and kept for the team object.
				picPath=BitmapCompressor.getImagePath2(mContext, uri);
				bitmapUtils.display(ivTeamPic, picPath);
				currentFile=PIC;
			}else if (currentSelect == SELECTE_LOGO) {
				logoPath=BitmapCompressor.getImagePath2(mContext, uri);
				ivTeamLogo.setVisibility(View.VISIBLE);
				bitmapUtils.display(ivTeamLogo, logoPath);
				currentFile=LOGO;
			}
			// currentFile names the slot just filled, so only its field is overwritten: a picture
			// sets bannerFile and a logo sets logoFile.
			if(currentFile.equals(PIC)){
				abTeam.setBannerFile(picPath);
			}else if(currentFile.equals(LOGO)){
				abTeam.setLogoFile(logoPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}
	

	/**
	 * These SuperFragment callbacks have empty bodies and do nothing in this step.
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
