package data.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.yuwen.R;

import data.entity.XmlLangduPinyin;

import java.util.List;

/**
 * The recitation rows: each line with its pinyin, and once a recitation is checked (AudioText set)
 * what was heard under it, a wrong character in red and a missing one ("$") as a red "＿".
 */
public class GuoxueTestAdapter extends GuoxueShowAdapter {
    private List<XmlLangduPinyin> mData;

    public GuoxueTestAdapter(Activity context, List<XmlLangduPinyin> list) {
        super(context, list);
        mData = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView tvAudioText = (TextView) row.findViewById(R.id.tvAudioText);
        XmlLangduPinyin data = mData.get(position);
        if (data.AudioText == null) {
            tvAudioText.setVisibility(View.GONE);
            return row;
        }
        SpannableStringBuilder heard = new SpannableStringBuilder();
        for (int i = 0; i < data.AudioText.length(); i++) {
            char c = data.AudioText.charAt(i);
            heard.append(c == '$' ? '＿' : c);
            if (c == '$' || i >= data.Text.length() || c != data.Text.charAt(i)) {
                heard.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvAudioText.setText(heard);
        tvAudioText.setVisibility(View.VISIBLE);
        return row;
    }
}
