/*
 * Shows the study entries of one guoxue collection as title rows with an optional flag label. A
 * tap opens StudyShowActivity for that entry and passes along the collection id and title given to
 * the constructor, plus the whole entry list. Rows are reused through ViewHolder tags. Each row's
 * position is kept on its container so the shared listener can find the tapped entry.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.yuwen.R;

import data.entity.XmlLangduList;

import java.util.List;

import ui.guoxue.StudyShowActivity;

public class GuoxueDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<XmlLangduList> mData;
    private Activity mContext;

    /**
     * Fixed for the adapter's lifetime and sent unchanged with every entry that is opened.
     */
    private String mGuoxueId;
    private String mGuoxueTitle;

    public GuoxueDetailAdapter(Activity context, List<XmlLangduList> list, String getGuoxueId, String getGuoxueTitle) {
        mInflater = LayoutInflater.from(context);
        mData = list;
        mContext = context;

        mGuoxueId = getGuoxueId;
        mGuoxueTitle = getGuoxueTitle;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled rows keep the list from treating taps as item clicks; the click listener on
        // layoutContext receives them instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.guoxue_fragmentlist_bind, null);
            holder.layoutContext = (LinearLayout) convertView.findViewById(R.id.layoutContext);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvReadFlag = (TextView) convertView.findViewById(R.id.tvReadFlag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(mData.get(position).Title);

        // ShowFlag must not be null; "none" hides the label and clears its text, and any other
        // value is shown as the label.
        if (mData.get(position).ShowFlag.equals("none")) {
            holder.tvReadFlag.setText("");
            holder.tvReadFlag.setVisibility(View.GONE);
        } else {
            holder.tvReadFlag.setText(mData.get(position).ShowFlag);
            holder.tvReadFlag.setVisibility(View.VISIBLE);
        }

        // The position is refreshed on every bind, so after reuse the tap reads the entry this row
        // shows now.
        holder.layoutContext.setTag(position);
        holder.layoutContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tagNum = Integer.parseInt(view.getTag().toString());
                String getStudyId = mData.get(tagNum).SysID;

                // The whole mData list is passed together with the chosen SysID, not just the
                // single tapped entry.
                StudyShowActivity.openStudyShow(mContext, mGuoxueId, mGuoxueTitle, getStudyId, mData);
            }
        });

        return convertView;

    }

    public final class ViewHolder {
        public LinearLayout layoutContext;
        public TextView tvTitle;
        public TextView tvReadFlag;
    }
}
