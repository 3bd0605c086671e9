/*
 * A compound view inflated from a layout that holds a circular head image, a name, a position, a
 * number and a remark. Head images load through the BitmapUtils instance shared by BitmapHelp.
 * Each construction sets that instance's fallback drawable and RGB_565 bitmap config, so the
 * settings apply to every user of it. The position text also picks the name bar background, and
 * playerId is stored only for callers.
 */
package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.BitmapHelp;
import cn.peltetia.aresbook.utils.L;
import cn.peltetia.aresbook.view.CircularImage;

import com.lidroid.xutils.BitmapUtils;

public class MyButton extends LinearLayout{
	private CircularImage imageView=null;
	private TextView textView=null;
	private TextView remark;
	private TextView tvPlaerPos;
	private TextView tvPlayerNum;
	private View playerNameBar;
	private Context mContext=null;
	
	/**
	 * Points to the one instance from BitmapHelp, so every MyButton and any other BitmapHelp
	 * caller share it.
	 */
	private static BitmapUtils bitmapUtils;
	private int playerId;
	
	/**
	 * Both constructors inflate the layout and set up images.
	 */
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView();
		init();
	}
	public MyButton(Context context) {
		super(context);
		mContext=context;
		initView();
		init();
	}
	
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_mybutton, this);
		playerNameBar = findViewById(R.id.playerNameBar);
		imageView = (CircularImage) findViewById(R.id.iv_playerHead);
		textView = (TextView) findViewById(R.id.textView);
		tvPlaerPos = (TextView) findViewById(R.id.tv_playerpos);
		tvPlayerNum = (TextView) findViewById(R.id.tv_playernum);
		remark = (TextView) findViewById(R.id.remark);
	}
	
	private void init(){
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_none);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	public void setImageUrl(String url){
		L.i("noside", url);
		// Loads asynchronously into the head image; if loading fails, img_none is shown as
		// configured in init.
		bitmapUtils.display(imageView, url);
	}
	public void setImageResource(int resId){
		imageView.setImageResource(resId);
	}
	public void setImageViewWidth(){
		
	}
	
	public void setTextViewText(String text){
		textView.setText(text);
	}
	public String getTextViewText(){
		return textView.getText().toString();
	}
	/***
	 * 备注
	 * @param remark
	 */
	public void setRemarkText(String remark){
		// Makes the remark visible; nothing in this class hides it again.
		this.remark.setVisibility(View.VISIBLE);
		this.remark.setText(remark);
	}
	/**
	 * 球员位置
	 * @param text
	 */
	public void setPlaerPos(String text){
		// Null is treated as empty, which shows nothing and keeps the current background.
		if(text==null){
			text = "";
		}
		tvPlaerPos.setText(text);
		// "GK" must match exactly; otherwise F is checked before D. For example "CF" and "DF" get
		// the r background and "CDM" gets y, while other text keeps the previous background.
		if("GK".equals(text)){
			playerNameBar.setBackgroundResource(R.drawable.player_bg_g);
		}else if(text.contains("F")){
			playerNameBar.setBackgroundResource(R.drawable.player_bg_r);
		}else if(text.contains("D")){
			playerNameBar.setBackgroundResource(R.drawable.player_bg_y);
		}
	}
	
	public String getPlaerPos(){
		return tvPlaerPos.getText().toString();
	}
	
	/**
	 * 球员号码
	 * @param text
	 */
	public void setPlayerNum(String text){
		tvPlayerNum.setText(text);
	}
	public void setPlayerId(int playerId){
		// Held only for callers to read back; it is not displayed.
		this.playerId=playerId;
	}
	public int getPlayerId(){
		return playerId;
	}
}
