package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.peltetia.aresbook.R;

public class MyRelativeLayout extends RelativeLayout {
	private final int count = 100; // 用来把layoutWidth和layoutHeight转化成比率的参数
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    public MyRelativeLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_myrelativelayout, this);
	}
    public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
    
    /**
     * 向布局里面添加view
     * @param onRightRate 左边距占总宽度比率*100求整
     * @param onTopRate 顶边距占总高度比率*100求整
     * @param myButton 要添加子View
     */
    public void addItem(int onRightRate,int onTopRate,MyButton myButton) {
        // The multiplication runs first, e.g. screenWidth 1080 with a rate of 25
        // puts x at 270. Screen sizes must be set before adding, or every item lands at 0.
        int x = onRightRate * screenWidth / count;
        int y = onTopRate * screenHeight / count;
        myButton.setX(x);
        myButton.setY(y);
        addView(myButton);
    }
    /**
     * 清空数据
     */
    public void removeItem() {
        removeAllViews();

    }
}
