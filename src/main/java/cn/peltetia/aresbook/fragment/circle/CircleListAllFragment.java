/*
 * Shows all circles grouped by category in an expandable list, reloaded from the server on each
 * resume. onCreateView builds a fresh categoryList and adapter, and onResume reads the current
 * user and posts the request. The success handler rebuilds categoryList in place, notifies the
 * adapter and re-expands the group last opened. HTTP failures and non-zero statuses are only
 * logged and leave the current list as it was. Button events go to the host activity through
 * OnFragmentInteractionListener.
 */
package cn.peltetia.aresbook.fragment.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.circle.CircleAllListAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCircle;
import cn.peltetia.aresbook.model.AbCircleCategory;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 话题分类界面-全部
 */
public class CircleListAllFragment extends SuperFragment {
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * Backing list shared with CircleAllListAdapter; the response handler clears and refills this
     * same instance.
     */
    private List<AbCircleCategory> categoryList;
    private ExpandableListView categoryListView;
    private CircleAllListAdapter categoryListAdapter;
    AbUser currentUser = null;

    /**
     * Group the user last expanded, starting at 0; after each reload that group is expanded again.
     */
    private int currentPosition = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CircleListAllFragment.
     */
    public static CircleListAllFragment newInstance() {
        CircleListAllFragment fragment = new CircleListAllFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_circle_all_categorylist, container, false);
        // A new list and adapter are made each time the view is created, so the list stays empty
        // until the next load fills it.
        categoryList = new ArrayList<>();
        // Order matters: initView finds the list view, initData sets its adapter, and initEvent
        // adds the listener.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the expand listener again; the list view keeps a single listener, so this
        // replaces the first one.
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read on each resume; a null user sends no sessionCode.
        currentUser = UserController.getInstance(mContext).getUserInfo();
        loadDataList();
    }

    private void initView() {
        categoryListView = (ExpandableListView)view.findViewById(R.id.category_list_lv);
        // Removes the default expand indicator from group rows.
        categoryListView.setGroupIndicator(null);
    }

    /**
     * 设置数据
     */
    private void initData() {
        categoryListAdapter = new CircleAllListAdapter(getActivity(), categoryList);
        categoryListView.setAdapter(categoryListAdapter);
    }

    private void initEvent() {
        categoryListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                currentPosition = groupPosition;
            }
        });
    }


    /**
     * 加载话题列表
     */
    private void loadDataList() {
        RequestParams params = new RequestParams();

        if (currentUser != null) {
            params.put("sessionCode", currentUser.getSessionCode());
        }

        String url = AbConstants.BASE_API_ROOT+"/api/abCircle/loadCircleList.do";
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onFinish() {
                // called when request is finished (successfully or not)
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        // Cleared only after a status of 0, so an error status keeps the current
                        // categories. A JSONException later in the loop leaves only the categories
                        // parsed before it.
                        categoryList.clear();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0;i<jsonArray.length();i++){
                            // Each category object needs abCircleBeanList, name and circleNum, and
                            // each circle needs abCircleId, icon, name, popularity and postNum.
                            JSONArray abCircleBeanList = jsonArray.getJSONObject(i).getJSONArray("abCircleBeanList");
                            List<AbCircle> abCircleList = new ArrayList<>();
                            for (int j = 0;j<abCircleBeanList.length();j++){
                                JSONObject jsonObject1 = abCircleBeanList.getJSONObject(j);
                                AbCircle abCircle = new AbCircle();
                                abCircle.setId(jsonObject1.getLong("abCircleId"));
                                abCircle.setIconPath(jsonObject1.getString("icon"));
                                abCircle.setName(jsonObject1.getString("name"));
                                abCircle.setPopularity(jsonObject1.getInt("popularity"));
                                abCircle.setPostNum(jsonObject1.getInt("postNum"));
                                abCircleList.add(abCircle);
                            }
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AbCircleCategory abCircleCategory = new AbCircleCategory();
                            abCircleCategory.setAbCircleList(abCircleList);
                            abCircleCategory.setName(jsonObject.getString("name"));
                            abCircleCategory.setCircleNum(jsonObject.getInt("circleNum"));
                            categoryList.add(abCircleCategory);
                            // The adapter is notified after each category is added, not once at
                            // the end.
                            categoryListAdapter.notifyDataSetChanged();
                        }

                        // Re-expands the remembered group, which is the first group on the initial
                        // load.
                        categoryListView.expandGroup(currentPosition);
                    } else {
                        // Error statuses are only logged; the user sees no message.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        System.out.println("-------------------->All Fragment post onSuccess error : "+errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("----------------------->All Fragment AsyncHttpUtil onSuccess JSONException : "+e);
                }

            }

            // Only the JSON failure callback is overridden here, and it only logs the error.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                System.out.println("--------------------------->All Fragment post  onFailure : 加载失败！！！");
            }
        });
    }

    @SuppressWarnings("EmptyMethod")
    private void parseItemsXml(InputStream in) throws XmlPullParserException, IOException {
        for (int i = 0;i<10;i++){

        }
    }

    /*
     * 所有被激活事件统一通过onFragmentInteraction的回调传入Activity不同的地方通过id区分
     */
    public void onButtonPressed(String id) {
        // Events are dropped when no activity is attached, because onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * SuperFragment hooks; this fragment takes no action in them.
     */
    @Override
    public void pwdError(){

    }
    @Override
    public void retry(){

    }
    @Override
    public void netError(){

    }
}
