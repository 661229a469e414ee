/*
 * Renders lines of text with pinyin over each character, one XmlLangduPinyin entry per row, in a
 * SpellTextView, and tints each row by its IsCheck flag. getView splits an entry's Text into
 * one-character strings and its Pinyin into comma-separated syllables. It then hands both arrays
 * to the view after setting fixed font sizes and colours.
 */
package data.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaldevel.views.SpellTextView;
import com.zaldevel.yuwen.R;

import data.entity.XmlLangduPinyin;

import java.util.ArrayList;
import java.util.List;

public class GuoxueShowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<XmlLangduPinyin> mData;
    private Activity mContext;

    public GuoxueShowAdapter(Activity context, List<XmlLangduPinyin> list) {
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
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.guoxue_studyshow_bind, null);
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            holder.stvContext = (SpellTextView) convertView.findViewById(R.id.stvContext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // IsCheck "true" gives a grey background with alpha 70 of 255; anything else gives a
        // bluish one with alpha 30. Both branches set a colour, so a reused row never keeps the
        // previous row's tint. IsCheck must not be null.
        if (mData.get(position).IsCheck.equals("true")) {
            holder.layoutMain.setBackgroundColor(Color.argb(70, 133, 134, 135));
        } else {
            holder.layoutMain.setBackgroundColor(Color.argb(30, 100, 113, 162));
        }

        // split the text into single characters to pair with their pinyin
        ArrayList<String> tmpItemString = new ArrayList<String>();
        String stringContext = mData.get(position).Text;
        // Each Java char becomes its own string, so the text "ab" gives ["a", "b"].
        for (int i = 0; i < stringContext.length(); i++) {
            tmpItemString.add(stringContext.charAt(i) + "");
        }
        // Splitting "chun,mian" gives ["chun", "mian"], two syllables for a two-character text;
        // split drops trailing empty parts, so "chun,mian," also gives two.
        String[] mPinyins = mData.get(position).Pinyin.split(",");

        String[] mWords = tmpItemString.toArray(new String[tmpItemString.size()]);

        holder.stvContext.setFontSize(9.0F, 18.0F);
        holder.stvContext.setStringColor(Color.parseColor("#EFF0F1"), Color.parseColor("#52ACA2"));
        holder.stvContext.setSpellAndChinese(mPinyins, mWords);

        return convertView;

    }

    public final class ViewHolder {
        public LinearLayout layoutMain;
        public SpellTextView stvContext;
    }
}
