/*
 * Builds a three-page pager of career status, multitray and record child fragments, each paired
 * with a tab label. Tapping a label moves the pager, and every page change recolours the labels
 * through the page listener, which tracks the previous and current index in shared fields. The
 * root view is inflated and wired only once, then reused. A logout request can also post the
 * user's session code and open the login screen when the reply's status is "0".
 */
package cn.peltetia.aresbook.fragment.career;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CareerMainFragment extends SuperFragment{
	private View mainView;
	private ViewPager vpCareer;
	private TextView tvStatus,tvMultitray,tvRecord;
	private Fragment statusFragment,multitrayFragment,recordFragment;
	private List<Fragment> fragmentList;
	private FragmentManager fm;
	/**
	 * Page index shown now; onPageSelected moves it into lastIndex before overwriting it.
	 */
	private int currIndex = 0;
	private int lastIndex = 0;
	public static CareerMainFragment newInstance() {
		return new CareerMainFragment();
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity or this cast throws. The application context is kept and
		// later handed to each child fragment.
		mContext = ((MainActivity)activity).getApplicationContext();
		// The pager adapter uses this fragment's child fragment manager.
		fm = getChildFragmentManager();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The view is cached in the field, so inflation, the view lookups and init run only on the
		// first call, and later calls return the same view.
		if(mainView == null){
			mainView = inflater.inflate(R.layout.fragment_career_main, container, false);
			loadingView = mainView.findViewById(R.id.loading_view);
	        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
	        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
	        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
			init();
			dismissLoadingView();
		}
		return mainView;
	}
	private void init(){
		vpCareer = (ViewPager) mainView.findViewById(R.id.career_main_lv);
		// The order these are added to the list fixes the page indices 0, 1 and 2 that the tab
		// listeners and both colour switches rely on.
		statusFragment = new CareerStatusFragment(mContext);
		multitrayFragment = new CareerMultitrayFragment(mContext);
		recordFragment = new CareerRecordFragment(mContext);
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(statusFragment);
		fragmentList.add(multitrayFragment);
		fragmentList.add(recordFragment);

		// fm was set in onAttach, which runs before onCreateView, so the adapter never receives a
		// null manager.
		vpCareer.setAdapter(new MyViewPagerAdapter(fragmentList,fm));  
		vpCareer.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so no onPageSelected fires for the
		// first page and its tab keeps the look set by the layout.
		vpCareer.setOnPageChangeListener(new MyOnPageChangeListener());
		vpCareer.setOffscreenPageLimit(0);
		tvStatus = (TextView) mainView.findViewById(R.id.career_tv_status);
		tvMultitray = (TextView) mainView.findViewById(R.id.career_tv_multitray);
		tvRecord = (TextView) mainView.findViewById(R.id.career_tv_record);
		
		tvStatus.setOnClickListener(new MyOnClickListener(0));
		tvMultitray.setOnClickListener(new MyOnClickListener(1));
		tvRecord.setOnClickListener(new MyOnClickListener(2));
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
		@Override
		public void onPageSelected(int position) {
			/*****
			 * 恢复上一个tab的原始颜色，并高亮当前选中的tab
			 */
			lastIndex = currIndex;
			currIndex = position;
			changeColor(lastIndex);
			
			// For example, swiping from page 0 to 2 sets lastIndex 0 and currIndex 2, so
			// changeColor(0) resets the status tab and case 2 highlights the record tab.
			switch(currIndex){
				case 0:
					tvStatus.setTextColor(getResources().getColor(R.color.blue));
					tvStatus.setBackgroundResource(R.drawable.link_blueline_h);
					break;
				case 1:
					tvMultitray.setTextColor(getResources().getColor(R.color.blue));
					tvMultitray.setBackgroundResource(R.drawable.link_blueline_h);
					break;
				case 2:
					tvRecord.setTextColor(getResources().getColor(R.color.blue));
					tvRecord.setBackgroundResource(R.drawable.link_blueline_h);
					break;
				default:
					break;
			}

		}
		
	}
	private class MyOnClickListener implements View.OnClickListener{
		/**
		 * Fixed at construction to the page this label selects. The colour change then follows
		 * from onPageSelected, not from this click.
		 */
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			vpCareer.setCurrentItem(index);
		}
	}
	/**
	 * 自定义ViewPager的Adapter
	 */
	public class MyViewPagerAdapter extends FragmentStatePagerAdapter{
		private List<Fragment> mListViews;
		  
		public MyViewPagerAdapter (List<Fragment> mListViews,FragmentManager fm) {  
			super(fm);
			this.mListViews = mListViews; 
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return mListViews.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	private void changeColor(int index){
		// Resets a tab to black text on a transparent background. Any index outside 0 to 2 changes
		// nothing.
		switch(index){
			case 0:
				tvStatus.setTextColor(getResources().getColor(R.color.black));
				tvStatus.setBackgroundResource(R.color.transparent);
				break;
			case 1:
				tvMultitray.setTextColor(getResources().getColor(R.color.black));
				tvMultitray.setBackgroundResource(R.color.transparent);
				break;
			case 2:
				tvRecord.setTextColor(getResources().getColor(R.color.black));
				tvRecord.setBackgroundResource(R.color.transparent);
				break;
			default:
				break;
		}
			
	}
	private void userLoginOut(AbUser abUser){
		
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/logout.do";			
		RequestParams params = new RequestParams();
		// The server identifies the session to end by this code.
		params.put("sessionCode", abUser.getSessionCode());
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){			
			private AbUser u =null;
			@Override
			public void onStart() {
			}
			@Override	
			public void onFinish() {	
			}
			@Override
			public void onSuccess(int code,Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");		
					// A status of "0" means logout succeeded. Any other value is expected to carry
					// data.errorMsg, and a missing key throws and is only printed by the catch
					// below.
					if("0".equals(status)){//退出成功
						startActivity(new Intent(mContext,LoginActivity.class));
					}else{//退出失败
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(mContext,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, org.json.JSONObject errorResponse) {
				// A network or HTTP failure is only printed, so the user sees no message.
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * The password-error, retry and network-error callbacks do nothing in this fragment.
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
