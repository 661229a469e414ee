/*
 * Binds a list of XmlMessage records to list rows, filling avatar, sender, recipient, time, text,
 * read flag and delete flag for each row. getView recycles row views through ViewHolder. It stores
 * the row position as a tag on the content and avatar areas, so their click listeners can look the
 * record up again. A click opens Dialog_SendMessage for the other party of the message. When the
 * current user is not the sender, readSendMessage first reports the message as read to the server
 * on a background thread. Rows themselves are disabled, so only these two areas react to taps.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.yuwen.R;

import data.entity.XmlMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dialog.Dialog_SendMessage;

/**
 * 列表数据显示适配器
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied: getCount and getView read it live, so later changes to the
     * caller's list show once the adapter is notified.
     */
    private List<XmlMessage> mData;
    private LayoutInflater mInflater;
    private Activity mContext;
    /**
     * ID of the current user, compared with each record's CreateID to decide which party a click
     * refers to.
     */
    private String mCreateID;
    /**
     * True only when the constructor receives exactly "10000"; decides whether the delete-status
     * column is shown.
     */
    private Boolean mShowDel;

    /**
     * 构造函数
     *
     * @param pcontext  系统上下文
     * @param pData     列表数据
     * @param pCreateID 当前用户编号（为"10000"时显示删除状态）
     */
    public MessageListAdapter(Activity pcontext, List<XmlMessage> pData, String pCreateID) {
        this.mInflater = LayoutInflater.from(pcontext);
        mData = pData;
        mContext = pcontext;
        mCreateID = pCreateID;
        // pCreateID must not be null, since equals is called on it.
        if (pCreateID.equals("10000")) {
            mShowDel = true;
        } else {
            mShowDel = false;
        }
    }


    @Override
    public int getCount() {
        return mData.size(); // 获取列表数据总条数
    }

    /**
     * getItem and getItemId expose no records; row data is read from mData by position inside
     * getView and the click listeners.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * 内部类，返回页面组件
     */
    public final class ViewHolder {
        public LinearLayout layoutHeadIcon;         // 头像（LinearLayout方式）
        public RoundImageView rivHeadIcon;          // 头像（圆角矩形）
        public LinearLayout layoutContext;          // 数据（LinearLayout方式）
        public TextView tvCreater;                  // 创建人名称
        public TextView tvFriendName;               // 接收人名称
        public TextView tvCreateTime;               // 创建时间
        public TextView tvContext;                  // 消息内容
        public TextView tvRead;                     // 是否已读
        public TextView tvDelete;                   // 是否删除
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row is available for reuse. A new row is inflated, its child
        // views are looked up once and cached in a ViewHolder stored as the row's tag. A recycled
        // row returns its holder through getTag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_message_bind, null);
            holder.rivHeadIcon = convertView.findViewById(R.id.rivHeadIcon);
            holder.layoutContext = convertView.findViewById(R.id.layoutContext);
            holder.layoutHeadIcon = convertView.findViewById(R.id.layoutHeadIcon);
            holder.tvCreater = convertView.findViewById(R.id.tvCreater);
            holder.tvFriendName = convertView.findViewById(R.id.tvFriendName);
            holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
            holder.tvContext = convertView.findViewById(R.id.tvContext);
            holder.tvRead = convertView.findViewById(R.id.tvRead);
            holder.tvDelete = convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Passes the resolved head image URL, together with the sender's CreateID and Sex, to
        // OssHelper for the round avatar view.
        OssHelper.getUserHeadIconRead(holder.rivHeadIcon, CommFunClass.getHeadImgUrl(mData.get(position).HeadImgUrl),
                mData.get(position).CreateID, mData.get(position).Sex);
        holder.tvCreater.setText(mData.get(position).Creater);
        // CreateTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the resulting Date is
        // turned into display text by getTimestampString.
        Date lastrectime = CommFunClass.StringFormatDate(mData.get(position).CreateTime, "yyyy-MM-dd HH:mm:ss");
        holder.tvCreateTime.setText(CommFunClass.getTimestampString(lastrectime));
        // Visibility is set in both branches because the row may be recycled from a record in the
        // opposite state. For example, an empty text hides tvContext, and the next record bound to
        // that row with text must show it again.
        if (CommFunClass.IsEmpty(mData.get(position).MContext)) {
            holder.tvContext.setVisibility(View.GONE);
        } else {
            holder.tvContext.setVisibility(View.VISIBLE);
            holder.tvContext.setText(mData.get(position).MContext);
        }

        holder.tvFriendName.setText("to:" + mData.get(position).FriendName);
        // Only "0" shows unread; any other value shows read. IfDelete below follows the same rule.
        if (mData.get(position).IfRead.equals("0")) {
            holder.tvRead.setText("未读");
        } else {
            holder.tvRead.setText("已读");
        }

        if (mData.get(position).IfDelete.equals("0")) {
            holder.tvDelete.setText("正常");
        } else {
            holder.tvDelete.setText("已删");
        }

        // The delete-status text is filled for every row but is visible only when the constructor
        // got "10000".
        if (mShowDel) {
            holder.tvDelete.setVisibility(View.VISIBLE);
        } else {
            holder.tvDelete.setVisibility(View.GONE);
        }
        //------------------------------------------------------
        // --对消息内容区域设置点击监听器
        //------------------------------------------------------
        holder.layoutContext.setTag(position);
        // A fresh listener is set on each bind, and it reads the position from the tag set just
        // above. For example, a row rebound from position 2 to 7 carries tag 7, and a tap acts on
        // mData.get(7).
        holder.layoutContext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------------------------------------------------------
                // --获取控件的位置
                //------------------------------------------------------
                int i_Position = Integer.parseInt(v.getTag().toString());
                // When the current user sent the message, the dialog targets FriendID. Otherwise
                // the sender is the other party, so the message is marked read on the server and
                // the dialog targets CreateID. Both calls pass mode 2.
                if (mData.get(i_Position).CreateID.equals(mCreateID)) {
                    // 我发出去的,获取对方的信息
                    Dialog_SendMessage.getObject(mContext, mData.get(i_Position).FriendID, mCreateID,
                            2).showMenuBottom(v);
                } else {
                    // 对方发的信息,我已读,更新一下信息已读状态
                    readSendMessage(mData.get(i_Position).SysID);
                    // 获取对方的信息
                    Dialog_SendMessage.getObject(mContext, mData.get(i_Position).CreateID, mCreateID,
                            2).showMenuBottom(v);
                }

            }
        });

        //------------------------------------------------------
        // --对头像区域设置点击监听器
        //------------------------------------------------------
        holder.layoutHeadIcon.setTag(position);
        // Behaves exactly like the content area: a tap on the avatar opens the same dialog and
        // marks incoming messages read.
        holder.layoutHeadIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------------------------------------------------------
                // --获取控件的位置
                //------------------------------------------------------
                int i_Position = Integer.parseInt(v.getTag().toString());
                if (mData.get(i_Position).CreateID.equals(mCreateID)) {
                    // 我发出去的,获取对方的信息
                    Dialog_SendMessage.getObject(mContext, mData.get(i_Position).FriendID, mCreateID,
                            2).showMenuBottom(v);
                } else {
                    // 对方发的信息,我已读,更新一下信息已读状态
                    readSendMessage(mData.get(i_Position).SysID);
                    // 获取对方的信息
                    Dialog_SendMessage.getObject(mContext, mData.get(i_Position).CreateID, mCreateID,
                            2).showMenuBottom(v);
                }
            }
        });
        return convertView;
    }

    /**
     * Reports a message as read to the server, fire and forget. The request runs on a new Thread
     * because Android forbids network I/O on the main thread. Nothing is returned to the adapter,
     * so the row's read label is not changed here.
     */
    private void readSendMessage(final String pSysID) {
        new Thread() {

            @Override
            public void run() {
                try {
                    // When getCacheNetState reports no network, the request is skipped with no
                    // retry.
                    if (NetworkUtils.getCacheNetState()) {
                        // 取得服务地址
                        Map<String, String> params = new HashMap<>();
                        params.put("SysID", pSysID);

                        // The parameters are encoded by getHttpRequestXML and appended as a path
                        // segment after Main/readSendMessage/, so the POST carries no body.
                        String serviceAddress = AppConstants.App_AppComUrl + "Main/readSendMessage" + "/"
                                + CommFunClass.getHttpRequestXML(params);


                        URL url = new URL(serviceAddress);

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only a 5 second read timeout is set; the connect timeout stays at its
                        // default.
                        conn.setReadTimeout(5 * 1000);

                        // getResponseCode sends the request and waits for the status; the code and
                        // any body are ignored.
                        conn.getResponseCode();

                    }

                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a timeout, is only printed; the
                    // caller never learns of it.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 是否所有在一行中的项目将被启用
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, this marks the list as containing disabled rows.
        return false;
    }

    /**
     * 如果返回真，项目将被点击，返回否则，物品将不被点击
     */
    @Override
    public boolean isEnabled(int position) {
        // Returning false disables every row as a list item, so the list's own item clicks never
        // fire; taps are handled only by the listeners set in getView.
        return false;
    }


}
