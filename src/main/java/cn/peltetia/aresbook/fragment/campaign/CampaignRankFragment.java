/*
 * Hosts three ranking pages in a ViewPager, with a row of three tab labels kept in step with it,
 * plus a back button and a share button. Tab taps and page swipes both go through handlerFilter,
 * which turns one label blue with an underline and resets the other two. Share content points at
 * the campaign's rank web page and goes through a social-share service. It is set when the view is
 * built and again on each share tap, and WeChat chat and moments handlers are registered with the
 * service. The campaign id is copied from the detail activity's static field during onCreateView,
 * before the share content is built.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CampaignRankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CampaignRankFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private TextView teamTv;
    private TextView playerTv;
    private TextView honorTv;

    private ImageView campaignDetailBarBack;

    private long campaignId = -1;

    private ImageView ivShare;

    /**
     * The service is looked up by a fixed descriptor string when the fragment is constructed, and
     * every share action here goes through it.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * A fixed title and text used by all three share contents.
     */
    private String name = "排行榜";
    private String description = "点击查看球迹排行榜";


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CampaignRankFragment.
     */
    public static CampaignRankFragment newInstance(String param1, String param2) {
        CampaignRankFragment fragment = new CampaignRankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignRankFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("--------------------> campaign rank fragment ： ");

        View view = inflater.inflate(R.layout.fragment_campaign_rank, container, false);
        teamTv = (TextView) view.findViewById(R.id.team_tv);
        playerTv = (TextView) view.findViewById(R.id.player_tv);
        honorTv = (TextView) view.findViewById(R.id.honor_tv);
        campaignDetailBarBack = (ImageView) view.findViewById(R.id.campaignDetailBarBack);

        viewPager = (ViewPager) view.findViewById(R.id.campaign_rank_vp);
        // The child fragment manager makes the three pages children of this fragment rather than
        // of the activity.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 on each side covers all three pages, so switching tabs keeps every page
        // alive instead of rebuilding it.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handlerFilter(position);
            }
        });

        ivShare = (ImageView) view.findViewById(R.id.iv_share);
        ivShare.setOnClickListener(this);

        initEvents();

        // This must run before setShareContent, which puts the id into the share URL; otherwise
        // the URL would carry the default -1.
        campaignId = CampaignDetailTabActivity.campaignId;

        setShareContent();
        addCustomPlatforms();

        return view;
    }

    /**
     * 集成分享代码开始
     */

    private void setShareContent() {
        UMImage urlImage = new UMImage(getActivity(),
                R.drawable.app_logo);

        // For example, campaignId 42 gives BASE_API_ROOT + "/web/share/rank.do?id=42".
        String url = AbConstants.BASE_API_ROOT + "/web/share/rank.do?id=" + campaignId;

        // 新浪微博
        SinaShareContent sinaContent = new SinaShareContent(url);

        sinaContent.setShareImage(urlImage);
        // The Weibo text is the title followed directly by the URL, with no separator; the WeChat
        // contents below set title, text and target URL separately.
        sinaContent.setShareContent(name + url);

        mController.setShareMedia(sinaContent);

        // 微信
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(description);
        weixinContent.setTitle(name);
        weixinContent.setShareMedia(urlImage);
        weixinContent.setTargetUrl(url);
        mController.setShareMedia(weixinContent);

        // Moments content mirrors the WeChat chat content: same title, text, link and logo image.
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(description);
        circleMedia.setTitle(name);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareMedia(urlImage);
        mController.setShareMedia(circleMedia);
    }

    /**
     * 添加自定义分享平台
     */
    private void addCustomPlatforms() {
        // 添加微信平台
        addWXPlatform();
    }

    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
        String appID = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,
                appSecret);
        // The second handler is marked for the moments feed, while the first serves one-to-one
        // chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 集成分享代码结束
     */

    private void initEvents() {
        teamTv.setOnClickListener(this);
        playerTv.setOnClickListener(this);
        honorTv.setOnClickListener(this);

        campaignDetailBarBack.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_share) {
            // The content and platforms are set again on every tap, before the share panel opens:
            // the campaign brief shares through the same service with its own content.
            setShareContent();
            // The share panel offers only these three targets, in this order.
            mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);

            // The false argument is passed unchanged to openShare, which opens the panel over the
            // current activity.
            mController.openShare(getActivity(), false);
        } else {

            switch (v.getId()) {
                case R.id.campaignDetailBarBack:
                    getActivity().finish();
                    break;
                case R.id.team_tv:
                    // The tab highlight is set here on taps, and by the page listener on swipes;
                    // the page is then switched to match.
                    handlerFilter(0);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.player_tv:
                    handlerFilter(1);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.honor_tv:
                    handlerFilter(2);
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each case sets all three labels, so no earlier highlight is left over; a position outside 0
     * to 2 changes nothing.
     */
    private void handlerFilter(int position) {
        switch (position) {
            case 0: {
                teamTv.setTextColor(getResources().getColor(R.color.blue));
                teamTv.setBackgroundResource(R.drawable.link_blueline_h);
                playerTv.setTextColor(getResources().getColor(R.color.black));
                playerTv.setBackgroundResource(0);
                honorTv.setTextColor(getResources().getColor(R.color.black));
                honorTv.setBackgroundResource(0);
                break;
            }
            case 1: {
                teamTv.setTextColor(getResources().getColor(R.color.black));
                teamTv.setBackgroundResource(0);
                playerTv.setTextColor(getResources().getColor(R.color.blue));
                playerTv.setBackgroundResource(R.drawable.link_blueline_h);
                honorTv.setTextColor(getResources().getColor(R.color.black));
                honorTv.setBackgroundResource(0);
                break;
            }
            case 2: {
                teamTv.setTextColor(getResources().getColor(R.color.black));
                teamTv.setBackgroundResource(0);
                playerTv.setTextColor(getResources().getColor(R.color.black));
                playerTv.setBackgroundResource(0);
                honorTv.setTextColor(getResources().getColor(R.color.blue));
                honorTv.setBackgroundResource(R.drawable.link_blueline_h);
                break;
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to this fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 gives the honor page; getCount limits positions to 0,
            // 1 and 2. FragmentPagerAdapter calls getItem only for pages its manager does not
            // already hold.
            return position == 0 ? CampaignRankTeamFragment.newInstance(null, null)
                    : position == 1 ? CampaignRankPlayerFragment.newInstance(null, null)
                    : CampaignRankHonorFragment.newInstance(null, null);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are given; the tab labels are separate TextViews managed by handlerFilter.
            return null;
        }
    }

}
