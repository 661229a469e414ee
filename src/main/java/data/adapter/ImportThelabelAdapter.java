/*
 * Presents a comma-separated list of labels as radio buttons and keeps one choice in the public
 * mChooseValue field, which starts as the value given to the constructor. A bound button is
 * checked when its text equals mChooseValue. A tap stores the button's text there, unchecks every
 * button recorded in mRButtonList and then checks the tapped one. Because of this, the separate
 * RadioButtons in different rows behave as a single group.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zaldevel.baseform.R;

import java.util.ArrayList;
import java.util.List;

public class ImportThelabelAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] mChooseList;
    /**
     * Public so the owner can read the chosen label after the user taps; it holds the label text,
     * not a position.
     */
    public String mChooseValue;
    private List<RadioButton> mRButtonList = new ArrayList<RadioButton>();

    public ImportThelabelAdapter(Activity context, String getValue, String list) {
        mInflater = LayoutInflater.from(context);
        mChooseValue = getValue;
        // "A,B,C" gives three rows; a string with no comma, even an empty one, gives a single row
        // holding the whole string.
        mChooseList = list.split(",");
    }

    @Override
    public int getCount() {
        return mChooseList.length;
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
            convertView = mInflater.inflate(R.layout.bind_baseform_thelabel, null);
            holder.rbData = (RadioButton) convertView.findViewById(R.id.rbData);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String labelName = mChooseList[position];

        holder.rbData.setText(labelName);
        // mChooseValue must not be null, because equals is called on it; the match must be on the
        // exact label text.
        if (mChooseValue.equals(labelName)) {
            holder.rbData.setChecked(true);
        } else {
            holder.rbData.setChecked(false);
        }

        // Each bind records the row's button, so the click handler can reach buttons in other rows
        // to uncheck them.
        mRButtonList.add(holder.rbData);

        holder.rbData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton nowcheck = (RadioButton) view;
                mChooseValue = nowcheck.getText().toString();

                for (int i = 0; i < mRButtonList.size(); i++) {
                    mRButtonList.get(i).setChecked(false);       //必须，其他的都改成false
                }
                // The tapped button is checked last, after the loop has cleared it along with the
                // others.
                nowcheck.setChecked(true);
            }
        });

        return convertView;

    }

    public final class ViewHolder {
        public RadioButton rbData;
    }
}
