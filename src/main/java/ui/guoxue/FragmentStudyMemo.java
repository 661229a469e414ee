/*
 * Fragment that shows one memo text, passed to its constructor and stored in the arguments.
 */
package ui.guoxue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.yuwen.R;

public class FragmentStudyMemo extends Fragment {
    private String guoxueMemo;
    private TextView tvMemo;

    public FragmentStudyMemo(){
    }

    public FragmentStudyMemo(String gxMemo){
        this.guoxueMemo = gxMemo;
        // The arguments keep it for a fragment that the system recreates with no arguments.
        Bundle args = new Bundle();
        args.putString("gxMemo", gxMemo);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The memo is read from the arguments rather than the field, so a recreated fragment still
        // has it, and is then set on the tvmemo view.
        guoxueMemo = getArguments().getString("gxMemo");
        View view = inflater.inflate(R.layout.guoxue_fragmentmemo, container, false);
        tvMemo=(TextView)view.findViewById(R.id.tvmemo);
        tvMemo.setText(guoxueMemo);
        return view;
    }
}
