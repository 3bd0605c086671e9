/*
 * Lists a campaign's team registrations and lets the viewer change each one's audit state. getView
 * fills in logo, campaign name, team, contact and creation time, and turns the status code A, E or
 * R into a coloured label that stays enabled only while pending. Tapping an enabled label opens a
 * LockerPopupWindow of audit options. joinAudit then sends the chosen code with the registration
 * id kept in the label's tag.
 */
package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.model.AbCampaignRegistration;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignRegistrationAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<AbCampaignRegistration> mList;
    /**
     * Menu texts for the audit popup, copied from the campaignAuditing string array; their order
     * decides which code each popup position sends.
     */
    private List<String> auditingList = new ArrayList<>();
    /**
     * Sent with each audit request; when it is empty joinAudit makes no request.
     */
    private String sessionCode;

    /**
     * Label colours by state: index 0 approved, 1 pending, 2 rejected, used by both getView and
     * the success branch of joinAudit.
     */
    int[] colorList = new int[]{Color.rgb(193, 213, 157), Color.rgb(143, 177, 193), Color.rgb(103, 113, 128)};

    public CampaignRegistrationAdapter(Context context, List<AbCampaignRegistration> data, String sessionCode) {
        this.mContext = context;
        this.mList = data;
        this.sessionCode = sessionCode;
        // A new instance starts with an empty list, so the resource array is copied in every time
        // the constructor runs.
        if (auditingList.isEmpty()) {
            String[] data1 = context.getResources().getStringArray(R.array.campaignAuditing);
            for (String temp : data1) {
                auditingList.add(temp);
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null; negative ones throw from List.get.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_campaign_registration, null);
            holder = new ViewHolder();
            holder.campaignStateTv = (TextView) convertView.findViewById(R.id.campaignStateTv);
            // The adapter is the one listener for every state label and is attached once per
            // inflated view; it finds the row through the tag, not through a captured position.
            holder.campaignStateTv.setOnClickListener(this);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
            holder.contact = (TextView) convertView.findViewById(R.id.contact);
            holder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 信息填充
        AbCampaignRegistration abCampaignRegistration = mList.get(position);
        DownloadPic.loadCampaignRankLogoIMG(mContext, holder.logo,
                abCampaignRegistration.getLogo());
        holder.name.setText(abCampaignRegistration.getCampaignName());
        holder.teamName.setText(abCampaignRegistration.getTeam());
        holder.contact.setText(abCampaignRegistration.getContacts());
        holder.time.setText(abCampaignRegistration.getCreateTime());
        // A null status would throw NullPointerException at the first equals call.
        String status = abCampaignRegistration.getStatus();

        // A, E and R map to approved, pending and rejected, and only pending stays enabled. Any
        // other code leaves the label's text, colour and enabled state untouched, so a recycled
        // view keeps the values of the row it showed before.
        if (status.equals("A")) {
            holder.campaignStateTv.setText("已通过");
            holder.campaignStateTv.setTextColor(colorList[0]);
            holder.campaignStateTv.setEnabled(false);
        } else if (status.equals("E")) {
            holder.campaignStateTv.setText("审核中");
            holder.campaignStateTv.setTextColor(colorList[1]);
            holder.campaignStateTv.setEnabled(true);
        } else if (status.equals("R")) {
            holder.campaignStateTv.setText("已拒绝");
            holder.campaignStateTv.setTextColor(colorList[2]);
            holder.campaignStateTv.setEnabled(false);
        }
        // The registration id travels in the tag; onClick parses it back with Long.parseLong, so
        // its string form must be numeric.
        holder.campaignStateTv.setTag(abCampaignRegistration.getId());

        return convertView;
    }


    static class ViewHolder {

        TextView campaignStateTv;

        ImageView logo;
        TextView name;
        TextView teamName;
        TextView contact;
        TextView time;
        Spinner state;

    }

    @Override
    public void onClick(View v) {

        // The cast holds because this listener is attached only to campaignStateTv labels.
        final TextView textView = (TextView) v;

        new LockerPopupWindow(mContext, R.layout.locker_menu_lv,
                auditingList, 50, textView, true) {

            @Override
            public void doAction(int position) {
                super.doAction(position);

                // The position indexes auditingList: 0 sends A (approve), 1 sends R (reject), 2
                // sends E (back to pending). The position is passed on so the success branch can
                // pick the matching label text and colour.
                switch (position) {
                    case 0:
                        joinAudit(textView, position, Long.parseLong(textView.getTag().toString()), "A");
                        break;
                    case 1:
                        joinAudit(textView, position, Long.parseLong(textView.getTag().toString()), "R");
                        break;
                    case 2:
                        joinAudit(textView, position, Long.parseLong(textView.getTag().toString()), "E");
                        break;
                    default:
                        break;

                }
            }
        };

    }

    /**
     * Sends the audit decision for one registration and, when the server accepts it, updates its
     * entry (so a rebound row keeps it) and the label in place. The position must be 0 to 2.
     */
    private void joinAudit(final TextView textView, final int position, final long registrationId, final String type) {
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/joinAudit.do";
        RequestParams params = new RequestParams();
        // Without a session code no request is made and the label keeps its current text and
        // enabled state.
        if (!"".equals(sessionCode)) {
            params.put("sessionCode", sessionCode);
            params.put("id", registrationId);
            params.put("type", type); // A R E

            // Disabled while the request is in flight so the same label cannot start a second
            // audit call.
            textView.setEnabled(false);
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A "0" status means the server accepted the change; any other value is
                        // treated as a refusal whose message sits under data.errorMsg.
                        final String status = response.getString("status");
                        if ("0".equals(status)) {
                            // The loop does not stop at the first match, so every entry sharing
                            // this id gets the new status.
                            for (AbCampaignRegistration registration : mList) {
                                if (registration.getId() == registrationId) {
                                    registration.setStatus(type);
                                }
                            }
                            //0 审核通过, 1 拒绝, 2 审核中; colours as getView gives them
                            switch (position) {
                                case 0:
                                    textView.setText("已通过");
                                    textView.setTextColor(colorList[0]);
                                    textView.setEnabled(false);
                                    break;
                                case 1:
                                    textView.setText("已拒绝");
                                    textView.setTextColor(colorList[2]);
                                    textView.setEnabled(false);
                                    break;
                                case 2:
                                    textView.setText("审核中");
                                    textView.setTextColor(colorList[1]);
                                    textView.setEnabled(true);
                                    break;

                                default:
                                    break;

                            }
                        } else {
                            String errorMsg = response.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Connection failures get a fixed network-error toast. Otherwise the server's
                    // data.errorMsg is shown when a JSON body came back, and an unknown-error
                    // toast when none did.
                    if (throwable instanceof ConnectException) {
                        T.showShort(mContext, "网络连接错误");
                    } else if (null != errorResponse) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, errorMsg + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        T.showShort(mContext, "未知错误");
                    }

                }
            });
        }
    }

}
