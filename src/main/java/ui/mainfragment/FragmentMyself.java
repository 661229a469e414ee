/*
 * Builds the profile tab: onCreateView wires each row to its page, and the name and message rows
 * send logged-out users to LoginActivity. showUser fills the name line and the new-message dot
 * from BaseApplication's login state and config. It runs on each onStart and on every UpdateUser
 * or AwLookme broadcast while the fragment is started, because the receiver is registered in
 * onStart and removed in onStop, both on the application context.
 */
package ui.mainfragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.yuwen.AboutActivity;
import com.zaldevel.yuwen.BuyMemberActivity;
import com.zaldevel.yuwen.ConcernActivity;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.MessageActivity;
import com.zaldevel.yuwen.R;
import com.zaldevel.yuwen.SettingActivity;

/**
 * 我的 (TabMyself): the account, the message flag, and the pages of the account.
 */
public class FragmentMyself extends Fragment {
    /**
     * The inflated root; showUser finds its views through it, so showUser must not run before
     * onCreateView.
     */
    private View view;

    /** Profile and warn changes are broadcast; the page shows them at once. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mainfragment_myself, container, false);
        view.findViewById(R.id.tvUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users edit their profile; everyone else is sent to log in first.
                if (BaseApplication.getInstance().ifLogin()) {
                    FormHelper.OpenEditUserInfo(getActivity());
                } else {
                    open(LoginActivity.class);
                }
            }
        });
        view.findViewById(R.id.layoutMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(BaseApplication.getInstance().ifLogin() ? MessageActivity.class : LoginActivity.class);
            }
        });
        view.findViewById(R.id.tvMember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(BuyMemberActivity.class);
            }
        });
        view.findViewById(R.id.tvConcern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ConcernActivity.class);
            }
        });
        view.findViewById(R.id.tvSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SettingActivity.class);
            }
        });
        view.findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(AboutActivity.class);
            }
        });
        return view;
    }

    private void open(Class<? extends Activity> page) {
        startActivity(new Intent(getActivity(), page));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both actions share one receiver; onStop must unregister it from this same application
        // context, or unregisterReceiver throws for a receiver it does not hold.
        IntentFilter filter = new IntentFilter("android.intent.action.UpdateUser");
        filter.addAction("android.intent.action.AwLookme");
        getActivity().getApplicationContext().registerReceiver(updateReceiver, filter);
        // Refreshes at once, since broadcasts sent while the fragment was stopped reached no
        // receiver.
        showUser();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getApplicationContext().unregisterReceiver(updateReceiver);
    }

    private void showUser() {
        BaseApplication app = BaseApplication.getInstance();
        BaseAppConfig config = app.GetBaseAppConfig();
        ((TextView) view.findViewById(R.id.tvUser)).setText(app.ifLogin()
                ? config.getUserName() + "\n会员号:" + config.getSysID() : "登录 / 注册");
        // The dot shows only when logged in and the message warn flag is set; either one false
        // hides it.
        view.findViewById(R.id.ivMessageNew).setVisibility(app.ifLogin()
                && AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message) ? View.VISIBLE : View.GONE);
    }
}
