/*
 * Full-screen image gallery. It takes the list of images from the "imageList" intent extra and
 * opens at "photoIndex". Each page is a PhotoView created by the pager adapter; a tap on it closes
 * the activity. A long press stores the pressed view in currentPhoto and opens a MenuDialog, whose
 * callback either saves that view or closes the screen. savePic renders what the view currently
 * shows into a JPEG under external storage and reports the outcome with toasts.
 */
package cn.peltetia.aresbook.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.peltetia.aresbook.activity.circle.viewpage.HackyViewPager;
import cn.peltetia.aresbook.activity.circle.viewpage.PhotoView;
import cn.peltetia.aresbook.dialog.MenuDialog;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.SDCardUtils;
import cn.peltetia.aresbook.utils.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	/**
	 * Replaced in onCreate by the list from the intent; the adapter reads it for the page count
	 * and each page's source.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();

	//保存图片
	private static final int ITEM1 = Menu.FIRST;
	/**
	 * Declared alongside ITEM1; only ITEM1 is added to and handled by the context menu.
	 */
	private static final int ITEM2 = Menu.FIRST + 1;
	private static final int ITEM3 = Menu.FIRST + 2;
	/**
	 * The page most recently long-pressed; both save paths write this view, so it must be set by a
	 * long press first.
	 */
	private PhotoView currentPhoto = null;


	MenuDialog.DialogCallBack dialogCallBack = new MenuDialog.DialogCallBack() {

		@Override
		public void dialogdo(String string) {
			// MenuDialog reports the chosen action as a string: "save" writes the current page,
			// "back" closes the screen and any other value does nothing.
			if(string.equals("save")) {
				savePic(currentPhoto);
			} else if(string.equals("back")) {
			    ViewPagerActivity.this.finish();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager is built in code and used as the whole content view, so no layout file is
		// involved.
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
		Intent intent = getIntent();
		imageList = intent.getStringArrayListExtra("imageList");
		int photoIndex = intent.getIntExtra("photoIndex", 0);
		System.out.println("-------------------------> imageList ；" + imageList);
		System.out.println("-------------------------> photoIndex ；" + photoIndex);
		mViewPager.setAdapter(new SamplePagerAdapter());
		// Runs after setAdapter so the requested page exists; with no extra it opens the first
		// image.
		mViewPager.setCurrentItem(photoIndex);

		/* 单击监听器。*/
		mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("----------------------> view page activity mViewPager on click listener: ");
			    ViewPagerActivity.this.finish();
			}
		});

	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// One entry with id ITEM1, handled in onContextItemSelected.
		menu.add(0, ITEM1, 0, "保存图片");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case ITEM1:
	            // savePic already shows its own toast on both success and failure, so this adds a
	            // second message.
	            if(savePic(currentPhoto)) {
	            	T.showShort(ViewPagerActivity.this, "保存成功！");
	            } else {
	            	T.showShort(ViewPagerActivity.this, "保存失败！");
	            }
	            break;
	        default:
	            break;
	    }
	    return true;
	}
	
	private boolean savePic(PhotoView photoView) {
		boolean saved = true;
		// The drawing cache holds the view as rendered, so the saved image is what is on screen,
		// including any zoom or pan, not the source file.
		photoView.setDrawingCacheEnabled(true);
		Bitmap tempBmp = Bitmap.createBitmap(photoView.getDrawingCache()); //保存到本地
		try {
			if (SDCardUtils.isSDCardEnable()) {
				String picSavePath = Environment.getExternalStorageDirectory() + "/AresBook/photo/";
				File picSave = new File(picSavePath);
				if (!picSave.exists()) {
					picSave.mkdirs();
				}
				// Named by the current time in milliseconds; an existing file of that name is
				// deleted so the JPEG is written fresh.
				String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
				File pic = new File(picSavePath, fileName);
				if (pic.exists()) {//若该文件存在
					pic.delete();
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pic));
				try {
					// JPEG at quality 100, the highest setting the compress API allows.
					tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} finally {
					bos.close();
				}
				photoView.setDrawingCacheEnabled(false);
				T.showShort(ViewPagerActivity.this, "已保存到：" + pic.getAbsolutePath());
			} else {
				T.showShort(ViewPagerActivity.this, "未找到存储卡，无法存储照片！");
				saved = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			T.showShort(ViewPagerActivity.this, "保存失败！");
			saved = false;
		}
		return saved;
	}

	/**
	 * Writes a bitmap as PNG into a hidden .AresBook/photo folder, naming it Picture plus a
	 * yyyyMMddHHmmss timestamp, then broadcasts a media scan so gallery apps index it. It returns
	 * the built path.
	 */
	public String saveBitmap2File(Bitmap bitmap, Context context) {
		String filepath = null;
		String SavePath = Environment.getExternalStorageDirectory() + "/.AresBook/photo/";

		File picSave = new File(SavePath);
		if (!picSave.exists()) {
			picSave.mkdirs();
		}

		try {
			File path = new File(SavePath);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			String formattedDate = format.format(date);
			String fileName = "Picture" + formattedDate + ".png";
			filepath = SavePath + "/" + fileName;
			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				try {
					// PNG is lossless, so the quality value 90 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			Uri uri = Uri.fromFile(file);
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(scanIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * 适配器
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per entry of the intent's list.
			return imageList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The page's source is the list entry at the same position.
			DownloadPic.loadPostViewIMG(ViewPagerActivity.this, photoView, imageList.get(position));
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			//长按监听器
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Remembers which page was pressed so the dialog callback saves this page, not
					// another one the pager keeps alive.
					currentPhoto = (PhotoView) v;
					System.out.println("----------------------> view page activity on long click listener: ");
					MenuDialog myDialog = new MenuDialog(ViewPagerActivity.this);
					myDialog.setDialogCallback(dialogCallBack);
					myDialog.show();
					// Returning false reports the long press as not consumed.
					return false;
				}
			});

			/* 单击监听器。*/
			photoView.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
                    finish();
                    System.out.println("----------------------> view page activity on click listener: ");
            	}
            });
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the PhotoView returned by instantiateItem, so removing it frees the
			// page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Valid because instantiateItem returns the page view itself as its key.
			return view == object;
		}

	}
}
