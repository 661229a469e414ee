/*
 * Shows the paragraphs of a reading piece, one XmlLangduShow per row, with its paragraph number,
 * total count, text and a practice button. getView sets the button text from pIsTest and stores
 * the row position on the button. A tap opens LangduPopNewActivity with that position as a string,
 * the full list and the result code given to the constructor.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.yuwen.R;

import data.entity.XmlLangduShow;

import java.util.List;

import ui.langdu.LangduPopNewActivity;

public class LangduShowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<XmlLangduShow> mData;

    private Activity mActivity;
    /**
     * Passed unchanged to LangduPopNewActivity on each tap; the adapter does not read it
     * otherwise.
     */
    private int langduResultCode;

    public LangduShowAdapter(Activity context, List<XmlLangduShow> list, int getLangduResultCode) {
        mInflater = LayoutInflater.from(context);
        mData = list;
        mActivity = context;
        langduResultCode = getLangduResultCode;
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
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.langdu_langdushow_bind, null);
            holder.tvTest = (TextView) convertView.findViewById(R.id.tvTest);
            holder.tvTestScore = (TextView) convertView.findViewById(R.id.tvTestScore);
            holder.tvCurrentNum = (TextView) convertView.findViewById(R.id.tvCurrentNum);
            holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tvTotalNum);
            holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pIsTest must not be null. With "true", the score text is filled in, but the score label
        // stays hidden in both branches, so the visible difference is the button text.
        if (mData.get(position).pIsTest.equals("true")) {
            // pTestScore 85 gives the text "85" followed by the suffix character.
            holder.tvTestScore.setText(mData.get(position).pTestScore + "分");
            holder.tvTestScore.setVisibility(View.GONE);   //先设为不显示
            holder.tvTest.setText("在练一次");
        } else {
            holder.tvTestScore.setVisibility(View.GONE);
            holder.tvTest.setText("朗读练习");
        }
        // The labels are built from pId and pCount; pId 2 and pCount 5 give the paragraph number 2
        // and the total 5 inside the fixed text around them.
        holder.tvCurrentNum.setText("第" + mData.get(position).pId + "段");
        holder.tvTotalNum.setText(" / 共" + mData.get(position).pCount + "段");
        holder.tvContext.setText(mData.get(position).pContext);

        holder.tvTest.setTag(position);     //动态事件
        // The position rides on the button's tag and is rewritten on every bind, so a reused row
        // opens the paragraph it now shows.
        holder.tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is passed as a string, and the whole mData list goes with it, not
                // only the tapped paragraph.
                LangduPopNewActivity.openLangduPop(mActivity, view.getTag().toString(), mData, langduResultCode);
            }
        });

        return convertView;

    }

    public final class ViewHolder {
        public TextView tvTest;
        public TextView tvTestScore;
        public TextView tvCurrentNum;
        public TextView tvTotalNum;
        public TextView tvContext;
    }
}
