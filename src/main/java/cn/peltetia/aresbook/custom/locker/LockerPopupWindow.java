/*
 * Shows a popup listing strings, anchored to a parent view, and hands the tapped position to
 * doAction before closing. Four constructors store the layout, data, offsets and flags and call
 * init. init inflates the layout, binds the strings to its LockerListView, can derive the x or y
 * offset from the list's measured size, and shows the popup below the parent. One constructor
 * calls myShowPopup instead, which places the popup above or below the parent depending on free
 * screen height. The context-only constructor shows nothing until myShowPopup is called.
 */
package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.List;

public class LockerPopupWindow {
	
	private Context context;
	private View parentView;
	private LockerListView lv;
	private int width;
	private PopupWindow popupWindow; 
	private List<String> mDatas;
	private int layoutId;
	private View pwContent;
	/**
	 * Offsets passed to showAsDropDown in init; isSetX or isSetY overwrites them from the list's
	 * measured size.
	 */
	private int x;
	private int y;
	
	/**
	 * 当前是否设置X轴偏移量
	 */
	private boolean isSetX = false; 
	/**
	 * 当前是否设置Y轴偏移量
	 */
	private boolean isSetY = false; 
	
	/**
	 * 空的含参构造函数,对于需要外部传参的控件无效
	 * @param context
	 */
	public LockerPopupWindow(Context context){
		// Inflates and shows nothing; setLayoutId and setmDatas must be called before myShowPopup,
		// which inflates layoutId and binds mDatas.
		this.context = context; 
	}
	
	/**
	 * 适应于ItemView等无法在XML中设置宽度的控件
	 * @param context
	 * @param width
	 */
	public LockerPopupWindow(Context context, int layoutId, List<String> mDatas, int width, int x, int y, View parent) {
		this.context = context;
		this.layoutId = layoutId;
		this.mDatas = mDatas;
		this.x = x;
		this.y = y;
		parentView = parent; 
		init(); 
	}
	
	public LockerPopupWindow(Context context, int layoutId, List<String> mDatas, int x, int y, View parent){
		System.out.println("-------------------> popupwindow ：new");
		this.context = context;
		this.layoutId = layoutId;
		this.mDatas = mDatas;
		this.x = x;
		this.y = y;
		parentView = parent; 
		// Shows at once through myShowPopup, anchored to parent.
		myShowPopup(parent);
	}
	
	public LockerPopupWindow(Context context, int layoutId, List<String> mDatas, int x, int y, View parent, boolean isSetX){
		this.context = context;
		this.layoutId = layoutId;
		this.mDatas = mDatas;
		this.x = x;
		this.y = y;
		parentView = parent;
		this.isSetX = isSetX;
		init();
	}
	
	/**
	 * 只设置x方向偏移
	 * @param context
	 * @param layoutId
	 * @param mDatas
	 * @param x
	 * @param parent
	 * @param isSetY
	 */
	public LockerPopupWindow(Context context, int layoutId, List<String> mDatas, int x, View parent, boolean isSetY){
		this.context = context;
		this.layoutId = layoutId;
		this.mDatas = mDatas;
		// y stays 0 unless isSetY is true, in which case init computes it from the list height.
		this.x = x;
		parentView = parent;
		this.isSetY = isSetY;
		init();
	}
	
	/**
	 * 这种方法不操作x,y轴的设置(默认根据父view的大小而定)，isSetY=true表示在View的上面，
	 * false则表示在父view的下面
	 * @param context
	 * @param layoutId
	 * @param mDatas
	 * @param parent
	 * @param isSetY
	 */
	public LockerPopupWindow(Context context, int layoutId, List<String> mDatas, View parent, boolean isSetY){
		this.context = context;
		this.layoutId = layoutId;
		this.mDatas = mDatas;
		// x and y both stay 0, so with isSetY false the popup drops directly below the parent's
		// left edge.
		parentView = parent;
		this.isSetY = isSetY;
		init();
	}
	
	private void init(){
		pwContent = LayoutInflater.from(context).inflate(layoutId, null);
		// The inflated layout must contain a LockerListView with id lv, or this cast fails.
		lv = (LockerListView) pwContent.findViewById(R.id.lv);
		lv.setAdapter(new CommonAdapter<String>(context,mDatas,R.layout.locker_hall_item){
			@Override
			public void convert(ViewHolder help, String item) {
				help.setText(R.id.tv, item); 
			}
			
		});
		getListViewheight(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doAction(position);
				// doAction runs first, so an override still sees the popup open when it handles
				// the position.
				popupWindow.dismiss();
			}
		});
		
		//这里是让操作画面的容器根据选择的文字变化影响popWindow
		if(isSetX){ 
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			lv.measure(w, h);    //调整宽度
			// Shifts the popup left by the list's width minus 60; for example a measured width of
			// 200 gives x = -140.
			x = -(lv.getMeasuredWidth()-60);
		}
		
		//根据ListVIew的高度动态影响popWindow
		if(isSetY){ 
			// Lifts the popup above the parent by the summed row heights plus 60; for example
			// three rows of 40 give y = -180.
			y = -(getListViewheight(lv)+60);
			Log.d("LockerPopupWindow", "高度:"+y);
		}
		
		// WRAP_CONTENT makes the popup take the measured size of the inflated list.
		popupWindow = new PopupWindow(pwContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Together with outside-touchable, the background drawable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.locker_member_border));
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //show the popupwindow
        popupWindow.showAsDropDown(parentView,x,y);
	}
	
	/**
	 * Does nothing here; a subclass overrides it to act on the tapped row's position.
	 */
	public void doAction(int position){
		
	}
	
	public void dismissPopouWindow(){
		// popupWindow is null until init or myShowPopup has run, for example after the
		// context-only constructor.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
	
	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	public void setParentView(View parent) {
		parentView = parent;
	}

	public void setmDatas(List<String> mDatas) {
		this.mDatas = mDatas;
	}
	
	/**
	 * Measures each adapter row with no size limit and adds up their heights; dividers and padding
	 * are not counted. Returns 0 when there is no adapter or no rows.
	 */
	public int  getListViewheight(ListView listview){
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()是数据项的个数
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure( // 计算子项View的宽高
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		return totalHeight;
	}

	public void myShowPopup(View view){
		pwContent = LayoutInflater.from(context).inflate(layoutId, null);
		lv = (LockerListView) pwContent.findViewById(R.id.lv);
		lv.setAdapter(new CommonAdapter<String>(context,mDatas,R.layout.locker_hall_item){
			@Override
			public void convert(ViewHolder help, String item) {
				help.setText(R.id.tv, item); 
			}

		});
		getListViewheight(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doAction(position);
				popupWindow.dismiss();
			}
		});
		long windowHeight = ScreenUtils.getScreenHeight(context);   //获取屏幕高度

		lv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = lv.getMeasuredHeight();

		int[] location = new int[2];
        view.getLocationInWindow(location);
        // The anchor's bottom edge within the window, compared below against the screen height.
        int y=location[1];
        y +=view.getMeasuredHeight();

		popupWindow = new PopupWindow(pwContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.locker_member_border));
		//设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// Opens upward when the space under the anchor is at most the list height plus 50. For
		// example, with a 1920 screen, an anchor bottom at 1700 and a list of 300: 220 <= 350, so
		// the popup goes above.
		if((windowHeight - y) <= (height + 50) ){
			int[] location2 = new int[2];
			view.getLocationOnScreen(location2);
			// Puts the popup's top-left at the anchor's screen x, and at its screen top minus the
			// list height, so the list ends at the anchor's top.
			popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP,location2[0],location2[1]-height);
            System.out.println("-------------------> popupwindow ：true");
		}else{
			//show the popupwindow
			popupWindow.showAsDropDown(view);
            System.out.println("-------------------> popupwindow ：false");
		}

	}
	
}
