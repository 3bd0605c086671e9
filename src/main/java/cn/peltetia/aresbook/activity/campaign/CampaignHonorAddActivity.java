/*
 * Screen for adding an honor to a campaign, awarded either to a single player or to a team.
 * onCreate reads the session code, campaign id and a requested type from the intent. It then
 * starts two asynchronous requests that fill a name adapter for teams and one for players, while
 * parallel id lists keep each id at the same index as its name. The type spinner swaps which
 * adapter the object spinner shows and toggles the rank and logo rows. An image picked through the
 * content picker is compressed and its local path kept. Save validates the inputs, maps the
 * selected position to an id and posts a multipart request; a "0" status closes the screen.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加荣誉
 */
public class CampaignHonorAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Its visibility is set by the type spinner and is also read on save to decide whether a rank
	 * is required.
	 */
	private LinearLayout honor_rank; //荣誉的名次，是否显示

	// 标题栏
	private ImageView campaignHonorAddBarBrackIv = null;

	// 荣誉类型,荣誉授予对象,荣誉名次,荣誉名称,图标选择
	private Spinner campaignHonorType = null;// 荣誉的类型：个人，团队
	private Spinner campaignHonorObject = null;// 荣誉的对象、个人、团队
	private EditText campaignHonorNum = null;// 荣誉等级
	private EditText campaignHonorName = null;// 荣誉名称
	private LinearLayout campaignHonorPicLl = null;
	private LinearLayout campaignHonorPic = null;// 荣誉选择
	private ImageView campaignHonorBanner = null;// 荣誉横幅
	/**
	 * Empty means no image was chosen, and then saveHonorRank sends no file part; onActivityResult
	 * sets it to the compressed file's path.
	 */
	String honorBanner = "";// 本地文件物理路径
	/**
	 * Assigned in onClick right before saveHonorRank reads it, so it always holds the id of the
	 * current submission.
	 */
	long playerOrTeamId=-1;// 选用的球员或团队ID		点击保存时赋值给它

	// 内容区
	// 完成保存
	private Button CampaignHonorAddSaveBtn = null;// 保存按钮

	// 传过来的报名码
	private String sessionCode = ""; // 战队登陆码
	/**
	 * -1 is both the default when the intent lacks the extra and the marker saveHonorRank uses to
	 * leave abEventId out.
	 */
	private long campaignId = -1;// 本场赛事ID

	/*球员列表：用于spinner显示和作为数据id*/
	private List<Long> playerId =new ArrayList<Long>();
	/**
	 * Entry i of this adapter is the display name for playerId.get(i); both are appended in the
	 * same loop iteration, so positions stay aligned.
	 */
	ArrayAdapter<String> playerAdapter = null;

	/*团队列表：用于spinner显示和作为数据id*/
	private List<Long> teamId =new ArrayList<Long>();
	/**
	 * Entry i of this adapter is the display name for teamId.get(i); loadAllTeam appends to both
	 * together.
	 */
	ArrayAdapter<String> teamAdapter = null;

	// ///////////////////Activity生命周期/////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_honor_add);
		initViews();
		initDatas();
		initEvents();
	}

	// ///////////////////实现父类方法/////////////////////

	/**
	 * 初始化界面控件
	 */
	@Override
	protected void initViews() {

		// 标题栏
		campaignHonorAddBarBrackIv = (ImageView) findViewById(R.id.campaignHonorAddBarBrackIv);

		// 内容区
		campaignHonorType = (Spinner) findViewById(R.id.campaignHonorType);// 下拉选框：荣誉授予对象：个人or团队
		campaignHonorPicLl = (LinearLayout)findViewById(R.id.campaignHonorPicLl);//荣耀授予团队时需显示的logo行
		campaignHonorBanner = (ImageView) findViewById(R.id.campaignHonorBanner);// 奖杯
		honor_rank = (LinearLayout) findViewById(R.id.honor_rank); //荣誉等级
		campaignHonorNum = (EditText) findViewById(R.id.campaignHonorNum);// 荣誉名次
		campaignHonorName = (EditText) findViewById(R.id.campaignHonorName);// 荣誉名称
		campaignHonorObject = (Spinner) findViewById(R.id.campaignHonorObject);// 下拉选框：荣誉对象（如张飞）
		campaignHonorPic = (LinearLayout) findViewById(R.id.campaignHonorPic);// 荣誉选择
		// 完成保存
		CampaignHonorAddSaveBtn = (Button) findViewById(R.id.CampaignHonorAddSaveBtn);// 保存按钮
	}

	/**
	 * 初始化数据
	 */
	protected void initDatas() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		campaignId = intent.getLongExtra("campaignId", -1);
		playerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		teamAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Both loads return immediately and fill the adapters when responses arrive, so until then
		// the object spinner has no selection and save is refused.
		loadAllTeam();
		loadAllPersonal();

		// 传入类型为团队时，默认选中团队
		if(intent.getStringExtra("type").equals("team")){
			// Position 1 is the team branch of the listener registered in initEvents; position 0
			// is the individual branch.
			campaignHonorType.setSelection(1);
		}
	}

	/**
	 * 初始化监听事件
	 */
	@Override
	protected void initEvents() {
		campaignHonorAddBarBrackIv.setOnClickListener(this);
		campaignHonorPic.setOnClickListener(this);
		campaignHonorBanner.setOnClickListener(this);
		CampaignHonorAddSaveBtn.setOnClickListener(this);
		
		// 设置一个监听器给下拉列表控件
		campaignHonorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Individual honors hide the rank row, so onClick skips rank validation and sends
				// rank 0.
				if (position == 0) {
					campaignHonorPicLl.setVisibility(View.GONE);
					campaignHonorObject.setAdapter(playerAdapter);
					honor_rank.setVisibility(View.GONE);// 当授予对象为个人时，授予名次隐藏，为团队时显示
				} else {
					campaignHonorPicLl.setVisibility(View.VISIBLE);
					campaignHonorObject.setAdapter(teamAdapter);
					honor_rank.setVisibility(View.VISIBLE); // 当授予对象为个人时，授予名次隐藏，为团队时显示
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 向服务器发送荣誉添加请求
	 * @param type 类型：P-个人/T-团队
	 * @param prizeName 名称：即荣誉名称
	 * @param rankingNum 荣誉的等级（个人荣誉该字段值为0：表示无排名）
	 */
	private void saveHonorRank(String type,String prizeName,int rankingNum) {
		RequestParams params = new RequestParams();
		// Server parameters are added only when known; an absent campaign id leaves abEventId out.
		if (-1 != campaignId) {
			params.put("abEventId", campaignId);
		}
		if (!"".equals(sessionCode)) {
			params.put("sessionCode", sessionCode);
		}
		params.put("type", type); // 类型：P-个人/T-团队
		params.put("prizeName", prizeName);// 名称：即荣誉名称
		params.put("rankingNum", rankingNum); // 荣誉的等级（个人荣誉该字段值为0：表示无排名）
		// The id comes from the player list or the team list, depending on type.
		params.put("playerOrTeamId",playerOrTeamId); // 荣誉对象ID：若荣誉是个人的就是个人ID，是团队荣誉就是战队ID

		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/saveHonorRank.do";

		// A missing file only prints a stack trace, and the request still goes out without the
		// image.
		if (!"".equals(honorBanner)) {
			File imageFile = new File(honorBanner);
			try {
				params.put("eventHonorImage", imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// 不输出含登录码的完整参数
		System.out.println("----------------------> params ：type="+type+", prizeName="+prizeName);
		// Blocks duplicate submissions while a request is in flight; onSuccess and onFailure both
		// re-enable it.
		CampaignHonorAddSaveBtn.setEnabled(false); // 先禁用按钮，等到接受返回数据时再开放
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			/**
			 * 请求开始时的回调
			 */
			@Override
			public void onStart() {
				showLoadingDialog("正在提交中,请稍候...");
			}

			/**
			 * 执行完成后的回调 ，无论成功还是失败
			 */
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			/**
			 * 返回正确数据
			 */
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				CampaignHonorAddSaveBtn.setEnabled(true);
				try {
					String successStatus = response.getString("status");

					// A status of "0" counts as success and closes the screen; any other status
					// shows the server's data.errorMsg and keeps the form for correction.
					if ("0".equals(successStatus)) {
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(CampaignHonorAddActivity.this, "解释错误");
				}
			}

			/**
			 * 返回错误信息
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CampaignHonorAddSaveBtn.setEnabled(true);
				throwable.printStackTrace();
				// Connection and timeout errors get fixed network messages. Other failures show
				// the server's errorMsg only when the body parsed as JSON, so a non-JSON error
				// shows nothing.
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignHonorAddActivity.this, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(CampaignHonorAddActivity.this, "亲，连接超时，检查一下网络吧");
				} else if (null != errorResponse) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏
		case R.id.campaignHonorAddBarBrackIv:// 返回按钮
			finish();
			break;
		// 内容区
		case R.id.campaignHonorBanner:// 获取荣誉图片
			// Tapping the banner preview reopens the picker by simulating a click on the picture
			// row, so one code path handles image choice.
			campaignHonorPic.performClick();
			break;

		case R.id.campaignHonorPic:
			Intent pIntent = new Intent();
			pIntent.setType("image/*");
			pIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1; onActivityResult checks only the result code, not this value.
			startActivityForResult(pIntent, 1);

			break;

		case R.id.CampaignHonorAddSaveBtn:// 完成保存
									
			int honorNum=0;
			// A rank is required only while the rank row is visible, which means the team type,
			// and it must be at least 1: "3" passes as 3, "0" is rejected.
			if(honor_rank.getVisibility()==View.VISIBLE){
				if(campaignHonorNum.getText().toString().equals("")){
					T.showShort(this,"请输入荣誉名次！");
					break;
				}
				honorNum=Integer.parseInt(campaignHonorNum.getText().toString());
				if(honorNum<1){
					T.showShort(this,"请输入荣誉名次！");
					break;
				}
			}
			String honorName=campaignHonorName.getText().toString();
			if(honorName.equals("")){
				T.showShort(this,"请输入荣誉名称！");
				break;
			}
			int typePosition=campaignHonorType.getSelectedItemPosition(); //类型
			// -1 when the object spinner is empty, for example before the load responses arrive;
			// this is rejected below.
			int objectIndex=campaignHonorObject.getSelectedItemPosition(); //授予对象

			if(objectIndex<0){
				T.showShort(this, "授予对象为空，不能提交！");
				break;
			}
			// The spinner position indexes the id list that matches the current adapter, e.g.
			// selecting the third team gives objectIndex 2 and teamId.get(2).
			if(typePosition==0){ //个人
				playerOrTeamId=playerId.get(objectIndex);
				saveHonorRank("P",honorName,honorNum);

			}
			else{ // 团队
				playerOrTeamId=teamId.get(objectIndex);
				saveHonorRank("T",honorName,honorNum);
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves honorBanner and the preview unchanged.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			try {
				// 压缩图像，返回物理地址的Uri
				Uri compressorUri=BitmapCompressor.getImagePath4(this, uri);
				honorBanner=compressorUri.getPath();

				DownloadPic.loadConstitutionBannerIMG(this,campaignHonorBanner, compressorUri.toString());
				// INVISIBLE hides the add-picture placeholder but keeps its space; the banner
				// stays clickable for choosing again.
				campaignHonorPic.setVisibility(View.INVISIBLE);

			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/*--------------------------------与后台交互------------------------------------*/

	/**
	 * 获得参赛人员（teamJoinMembers接口），无分页
	 */
	private void loadAllPersonal() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/teamJoinMembers.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		// Unlike the save request, this call passes no context.
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			/**
			 * 请求开始时的回调
			 */
			@Override
			public void onStart() {
				// Only this load and the save request show a loading dialog; the team load's start
				// and finish callbacks are empty.
				showLoadingDialog("正在加载中,请稍候...");
			}

			/**
			 * 执行完成后的回调 ，无论成功还是失败
			 */
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			/**
			 * 返回正确数据
			 */
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");

					if ("0".equals(status)) {
						// Players arrive under the top-level memberBeanList key, whereas teams
						// arrive under data.
						JSONArray memberBeanList = response.getJSONArray("memberBeanList");
						for (int i = 0; i < memberBeanList.length(); i++) {
							JSONObject jsonObject = memberBeanList.getJSONObject(i);
							long playerId= jsonObject.getLong("id");
							String playerName = jsonObject.getString("name");

							// Qualified with the outer instance because the local playerId shadows
							// the field list.
							CampaignHonorAddActivity.this.playerId.add(playerId);
							CampaignHonorAddActivity.this.playerAdapter.add(playerName);
						}
						// The dropdown layout is set only after a successful fill; on failure the
						// adapter keeps its default.
						playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignHonorAddActivity.this, "解释错误");
				}

			}

			/**
			 * 返回错误信息
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignHonorAddActivity.this, "网络连接错误");
				} else if (null != errorResponse) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获得所有参赛团队
	 */
	private void loadAllTeam() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/getAllTeam.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			/**
			 * 请求开始时的回调
			 */
			@Override
			public void onStart() {
			}

			/**
			 * 执行完成后的回调 ，无论成功还是失败
			 */
			@Override
			public void onFinish() {
			}

			/**
			 * 返回正确数据
			 */
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						// Each element needs id and name; a missing key throws and stops the loop.
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							Team team = new Team();
							// The id is read as an int, stored on Team, then widened to Long for
							// teamId, so it matches the long sent as playerOrTeamId.
							team.setId(jsonObject.getInt("id"));
							team.setName(jsonObject.getString("name"));
							teamId.add(Long.valueOf(team.getId())); // 战队ID

							teamAdapter.add(team.getName());// 战队名称
						}
						teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					}
				} catch (Exception e) {
					// Teams added before the failure remain in both teamId and the adapter, so
					// indices stay aligned.
					e.printStackTrace();
					T.showShort(CampaignHonorAddActivity.this, "解释错误");
				}

			}

			/**
			 * 返回错误信息
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignHonorAddActivity.this, "网络连接错误");
				} else if (null != errorResponse) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignHonorAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
