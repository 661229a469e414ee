/*
 * Lists XmlLangduList entries as title rows with an optional flag label and works as a picker.
 * Tapping a row sends that entry's SysID back as the result of the hosting activity and then
 * closes it. getView reuses rows through ViewHolder tags. It stores each row's position on the
 * row's container so the click listener can look up the tapped entry in mData.
 */
package data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevel.yuwen.R;

import data.entity.XmlLangduList;

import java.util.List;

public class GuoxueChooseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<XmlLangduList> mData;
    private Activity mContext;

    public GuoxueChooseAdapter(Activity context, List<XmlLangduList> list) {
        mInflater = LayoutInflater.from(context);
        mData = list;
        mContext = context;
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
        // Rows report as disabled, so the list does not handle taps itself; the listener on
        // layoutContext does.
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

        // ShowFlag must not be null. The value "none" hides the label; any other value becomes the
        // label text. The text is cleared too, so a reused row carries no old flag.
        if (mData.get(position).ShowFlag.equals("none")) {
            holder.tvReadFlag.setText("");
            holder.tvReadFlag.setVisibility(View.GONE);
        } else {
            holder.tvReadFlag.setText(mData.get(position).ShowFlag);
            holder.tvReadFlag.setVisibility(View.VISIBLE);
        }

        // Rewritten on each bind, so a reused row's tap reads the position it currently shows.
        holder.layoutContext.setTag(position);
        holder.layoutContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tagNum = Integer.parseInt(view.getTag().toString());
                String getLangduId = mData.get(tagNum).SysID;

                // return the chosen id to the calling activity
                Intent intBack = new Intent();
                // The id travels under the key getLangduId, so the receiving side must read that
                // same key.
                intBack.putExtra("getLangduId", getLangduId);
                // setResult has to come before finish, because the result is delivered when the
                // activity finishes.
                mContext.setResult(Activity.RESULT_OK, intBack);
                mContext.finish();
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
