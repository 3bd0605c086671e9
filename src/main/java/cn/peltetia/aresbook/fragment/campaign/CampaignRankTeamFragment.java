/*
 * Shows the team ranking of one campaign, whose id, session code and login flag are copied from
 * static fields of CampaignDetailTabActivity in onCreate. onCreateView inflates the layout only
 * once, binds CampaignRankTeamAdapter to abCampaignRankList and requests the ranking. onResume
 * requests it again, so the first display sends two requests. Each successful reply empties the
 * shared list, refills it from the JSON data array and notifies the adapter, which holds the same
 * list instance. An empty result shows a tips view instead, and server or network errors end in a
 * short toast.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.adapter.campaign.CampaignRankTeamAdapter;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaignRank;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignRankTeamFragment extends  SuperFragment{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	View view;

	private PullToRefreshListView campaignRankTeamListLv; // team list
	private TextView campaignRankTeamListTips;
	/**
	 * Display position used by addRow, starting at 1 and reset to 1 when the view is first built;
	 * addRow reads it for even-row shading, top-three colouring and the ranking text, then
	 * increments it.
	 */
	private int teamRowCount = 1;
	/**
	 * The adapter receives this very instance in setUpPullToList, so the list is only cleared and
	 * appended to, never reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<AbCampaignRank> abCampaignRankList = new ArrayList<AbCampaignRank>(); // 用于绑定display的team的list
	private CampaignRankTeamAdapter rankTeamAdatper; // adapter

	/**
	 * Copies of CampaignDetailTabActivity's static fields, taken once in onCreate and not
	 * refreshed on resume, so later changes to those statics are not seen by this fragment.
	 */
	private String sessionCode = "";
	private long campaignId = 0;
	private boolean isLogin = false;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 */
	public static CampaignRankTeamFragment newInstance(String param1, String param2) {
		CampaignRankTeamFragment fragment = new CampaignRankTeamFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CampaignRankTeamFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		sessionCode = CampaignDetailTabActivity.sessionCode;
		campaignId = CampaignDetailTabActivity.campaignId;
		isLogin = CampaignDetailTabActivity.isLogin;
	}

    @Override
    public void pwdError() {

    }

    @Override
    public void retry() {

    }

    @Override
    public void netError() {

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the view is only created once, to avoid building the same UI again
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_campaign_rank_team, container, false);
			campaignRankTeamListLv = (PullToRefreshListView) view.findViewById(R.id.campaignRankTeamListLv);
			campaignRankTeamListTips = (TextView) view.findViewById(R.id.campaignRankTeamListTips);
			// The counter reset goes with the fresh inflate, so rows built afterwards by addRow
			// number from 1.
			teamRowCount = 1;
			initDatas();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreateView has already
		// started a load, so the ranking is refreshed whenever the fragment returns to the
		// foreground.
		loadRankTeam();
	}

	protected void initDatas() {
		// The adapter must exist before the request, because the response callback calls
		// notifyDataSetChanged on it.
		setUpPullToList();
		loadRankTeam();
	}

	/**
	 * Builds one ranking row view from the given values; teamId is not read. The ranking text set
	 * first is overwritten by teamRowCount at the end, so the shown rank is the call order.
	 * Example: the fourth call writes "4", gets the grey background because 4 is even, and keeps
	 * default text colours because 4 > 3.
	 */
	private void addRow(long teamId, int ranking, int integral, int goal, int screenings, int fumble, String teamLogo, String teamName) {
		View view = View.inflate(getActivity(), R.layout.campaign_rank_team_list_item, null);
		TextView rankListItemRanking = (TextView) view.findViewById(R.id.rankListItemRanking); // 排名
		ImageView rankListItemLogo = (ImageView) view.findViewById(R.id.rankListItemLogo); // logo
		TextView rankListItemName = (TextView) view.findViewById(R.id.rankListItemName); // 名称
		TextView rankListItemIntegral = (TextView) view.findViewById(R.id.rankListItemIntegral); // 积分
		TextView rankListItemScreenings = (TextView) view.findViewById(R.id.rankListItemScreenings); // 赛数
		TextView rankListItemGoal = (TextView) view.findViewById(R.id.rankListItemGoal); // 进球
		TextView rankListItemFumble = (TextView) view.findViewById(R.id.rankListItemFumble); // 失球

		rankListItemRanking.setText(ranking);
		DownloadPic.loadCampaignRankLogoIMG(mContext, rankListItemLogo, teamLogo);
		rankListItemName.setText(teamName); // 名称
		rankListItemIntegral.setText(integral);
		rankListItemScreenings.setText(screenings);
		rankListItemGoal.setText(goal);
		rankListItemFumble.setText(fumble);

		if (teamRowCount % 2 == 0) { // 把偶数行设置灰色背景
			view.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray));
		}
		if (teamRowCount <= 3) { // 给前三行设置字体颜色
			rankListItemRanking.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
			rankListItemName.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
			rankListItemIntegral.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
			rankListItemScreenings.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
			rankListItemGoal.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
			rankListItemFumble.setTextColor(getActivity().getResources().getColor(R.color.text_press_color));
		}

		rankListItemRanking.setText(String.valueOf(teamRowCount));
		TableRow row = (TableRow) view;
		// Incrementing after the styling checks means the parity and top-three tests above used
		// this row's own position.
		teamRowCount++;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; otherwise attaching fails with a
			// message naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private void setUpPullToList() {
		rankTeamAdatper = new CampaignRankTeamAdapter(getActivity(), abCampaignRankList);
		campaignRankTeamListLv.setAdapter(rankTeamAdatper);
	}

	private void loadRankTeam() {
		// The request carries sessionCode and the campaign id as abEventId; the reply arrives
		// later on the handler callbacks below.
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/eventTeamRankListByGroup.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

			//start load
			@Override
			public void onStart() {

			}

			//end load
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {
					String status = jsonObject.getString("status");
					// Only status "0" counts as success; any other value expects data.errorMsg and
					// shows it as a toast.
					if("0".equals(status)){
						// data部分
						abCampaignRankList.clear();
						// Clearing and notifying before parsing means that if "data" is missing,
						// the outer catch leaves the list shown empty and the tips view unchanged.
						rankTeamAdatper.notifyDataSetChanged();
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							try {
								JSONObject weekObjectTemp = data.getJSONObject(i);
								AbCampaignRank abCampaignRank = new AbCampaignRank();
								abCampaignRank.setMissGoalNum(weekObjectTemp.getLong("missGoalNum"));
								abCampaignRank.setGoalInNum(weekObjectTemp.getLong("goalInNum"));
								abCampaignRank.setMatchNum(weekObjectTemp.getLong("matchNum"));
								abCampaignRank.setSumScore(weekObjectTemp.getLong("sumScore"));
								abCampaignRank.setRankingNum(weekObjectTemp.getLong("rankingNum"));
								abCampaignRank.setTeamIcon(weekObjectTemp.getString("teamIcon"));
								abCampaignRank.setTeamId(weekObjectTemp.getLong("abTeamId"));
								abCampaignRank.setTeamName(weekObjectTemp.getString("teamName"));
								// An empty matchGroup is stored as "-". A team with a missing key
								// is skipped and the remaining teams are still loaded.
								abCampaignRank.setGroup(weekObjectTemp.getString("matchGroup").equals("") ? "-" : weekObjectTemp.getString("matchGroup"));
								abCampaignRankList.add(abCampaignRank);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A single notify after the loop redraws all parsed rows together.
						rankTeamAdatper.notifyDataSetChanged();
						
						// 对于没有赛事的情况的处理
						if(abCampaignRankList.size() <= 0){
							// Visible only when no team was parsed, which includes the case where
							// every entry failed to parse.
							campaignRankTeamListTips.setVisibility(View.VISIBLE);
						}else{
							campaignRankTeamListTips.setVisibility(View.GONE);
						}
					}else{
						JSONObject dataErrorObj = jsonObject.getJSONObject("data");
						String errorMsg = dataErrorObj.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				}catch(Exception e){
					// Broad catch: a missing status or data key, or any other exception here, is
					// only logged, and the list keeps whatever state it reached.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection failure gets a fixed message; other failures show the server's
				// data.errorMsg when a JSON body came back, or the parse error's message when it
				// lacks one, and nothing when there is no body.
				if (throwable instanceof ConnectException) {
					T.showShort(mContext, "网络连接错误");
				} else {
					if(errorResponse != null)
					try {
						JSONObject dataErrorObj = errorResponse.getJSONObject("data");
						String errorMsg = dataErrorObj.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
						T.showShort(mContext, e.getMessage());
					}
				}
			}

		});
	}

}
