/*
 * Shows one image full-screen, chosen by which intent extra the caller set. The "photo" extra
 * holds a chat Message whose content is an ImageMessage; the other extras, "addPostPhoto",
 * "addNoticePhoto" and "postDetailsPhoto", each hold a path. Images load through BitmapUtils with
 * a default placeholder and RGB_565 bitmaps. The two "add" extras make the delete icon visible,
 * and tapping it returns the shown path with result code 44; the back icon just finishes.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.BitmapHelp;

import com.lidroid.xutils.BitmapUtils;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class PhotoActivity extends BaseActivity implements OnClickListener{
	private ImageView iv;
	BitmapUtils bitmapUtils;
	private ImageView photo_details_bar_brack_iv;
	private ImageView photo_details_bar_delete;
	private String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initViews();
		initEvents();
		// bitmapUtils must be configured before the get* methods below run, since each of them
		// calls display on it.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(
				R.drawable.arebook_ico);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		Intent intent = getIntent();
		Parcelable photo = intent.getParcelableExtra("photo");
		// Each extra is checked on its own, so more than one may be handled; path ends up holding
		// the value from the last of the add or post branches that ran.
		if (photo != null && !intent.getParcelableExtra("photo").equals("")) {
			getChatPhoto();
		}
		String addPostPhoto = intent.getStringExtra("addPostPhoto");
		if (addPostPhoto != null && !"".equals(intent.getStringExtra("addPostPhoto"))) {
			getAddPostPhoto();
		}
		String addNoticePhoto = intent.getStringExtra("addNoticePhoto");
		if (addNoticePhoto != null && !"".equals(intent.getStringExtra("addNoticePhoto"))) {
			getAddNoticePhoto();
		}
		String postDetailsPhoto = intent.getStringExtra("postDetailsPhoto");
		if (postDetailsPhoto != null && !"".equals(intent.getStringExtra("postDetailsPhoto"))) {
			getPostPhoto();
		}
	} 
	private void getAddNoticePhoto(){
		Intent intent = getIntent();
		  path = intent.getStringExtra("addNoticePhoto");
		  bitmapUtils.display(iv, path);
		  // Only the two add flows make the delete icon visible here, so deletion is offered just
		  // for photos being attached.
		  photo_details_bar_delete.setVisibility(View.VISIBLE);
	}
	private void getAddPostPhoto(){
		Intent intent = getIntent();
		  path = intent.getStringExtra("addPostPhoto");
		  bitmapUtils.display(iv, path);
		  photo_details_bar_delete.setVisibility(View.VISIBLE);
	}
	private void getPostPhoto(){
		Intent intent = getIntent();
		  path = intent.getStringExtra("postDetailsPhoto");
		  bitmapUtils.display(iv, path);
	}
	private void getChatPhoto(){
		Intent mintent = getIntent();  
		Parcelable mParcelable = mintent.getParcelableExtra("photo");  
		  Message mMessage = (Message)mParcelable;  
		  // This assumes the chat message content is an ImageMessage; any other content type
		  // throws ClassCastException. The image is loaded from its remote URI.
		  ImageMessage imageMessage = (ImageMessage) mMessage.getContent();
		  bitmapUtils.display(iv, imageMessage.getRemoteUri().toString());
	}
	@Override
	protected void initViews() {
		iv = (ImageView)findViewById(R.id.iv);
		photo_details_bar_brack_iv  = (ImageView)findViewById(R.id.photo_details_bar_brack_iv);
		photo_details_bar_delete = (ImageView) findViewById(R.id.photo_details_bar_delete);
	}

	@Override
	protected void initEvents() {
		photo_details_bar_brack_iv.setOnClickListener(this);
		photo_details_bar_delete.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_details_bar_brack_iv:
			finish();
			break;
		case R.id.photo_details_bar_delete:
			Intent intent = getIntent();
			// The launching intent is reused, so its original extras go back along with "path";
			// the caller has to match result code 44.
			intent.putExtra("path", path);
			setResult(44, intent);
			finish();
			break;
		}
	}
}
