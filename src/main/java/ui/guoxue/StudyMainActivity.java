/*
 * Shows one classic-text entry, chosen by the pId extra, with a header (icon, title, favourite
 * star, optional detail link) and two tabs backed by fragments. On creation it fetches the entry
 * on a background thread and posts the result code and body to an HttpHandler. The success
 * callback parses the XML into guoxueData, builds the fragments and fills the header. Tab clicks
 * switch fragments through selectFragment, which does nothing until that callback has created
 * them. For a logged-in user the star adds or removes a favourite on the server and flips the
 * local IsCollect and icon when the server answers true; otherwise it opens the login screen.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import data.entity.XmlGuoxue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

public class StudyMainActivity extends FragmentActivity {

	private TextView tvBack;
	private ImageView ivImageIcon;
	private TextView tvTitle;
	private ImageView ivCollect;
	private TextView tvtopGx;
	private LinearLayout tab_list;
	private LinearLayout tab_memo;
	private TextView tvList;
	private TextView tvmemo;
	private View vlList;
	private View vlmemo;

	/**
	 * Entry parsed from the info response; it is null until that response is handled, and it is
	 * read by the detail link, the star and the favourite request. IsCollect holds "0" when the
	 * entry is not a favourite and the entry SysID after adding one.
	 */
	private XmlGuoxue guoxueData;
	/**
	 * Entry id from the pId extra, sent as GuoxueId.
	 */
	private String guoxueId;

	private Fragment studyListFragment;
	private Fragment studyMemoFragment;
	/**
	 * Set only in initFragment; selectFragment checks it to tell whether the fragments exist yet.
	 */
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guoxue_studymain);

		initView();

		initClick();

		getGuoxueInfo();
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		ivImageIcon = (ImageView) findViewById(R.id.ivImageIcon);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivCollect = (ImageView) findViewById(R.id.ivCollect);
		tvtopGx = (TextView) findViewById(R.id.tvtopGx);
		tab_list = (LinearLayout) findViewById(R.id.tab_list);
		tab_memo = (LinearLayout) findViewById(R.id.tab_memo);
		tvList = (TextView) findViewById(R.id.tvList);
		tvmemo = (TextView) findViewById(R.id.tvmemo);
		vlList = findViewById(R.id.vlList);
		vlmemo = findViewById(R.id.vlmemo);
	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tab_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectFragment(0);
			}
		});

		tab_memo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectFragment(1);
			}
		});

		tvtopGx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the entry's DetailURL in the web screen with its Title; the link is hidden
				// when DetailTitle is empty.
				WeburlActivity.openUrl(StudyMainActivity.this,
						guoxueData.DetailURL, guoxueData.Title);
			}
		});

		ivCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				collectCick();
			}
		});
	}

	/**
	 * Both fragments go into the same container and are toggled by hide/show rather than replace,
	 * so each keeps its state. Until it has run, selectFragment, which uses fm and both
	 * fragments, does nothing.
	 */
	private void initFragment(XmlGuoxue guoxueData) {
		fm = getSupportFragmentManager();

		studyListFragment = new FragmentStudyList(guoxueData.SysID,
				guoxueData.Title);
		studyMemoFragment = new FragmentStudyMemo(guoxueData.Remark);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.layout_content, studyListFragment);
		transaction.add(R.id.layout_content, studyMemoFragment);
		transaction.commit();
	}

	/**
	 * Hides both fragments and then shows the chosen one in a single transaction: 0 is the list, 1
	 * the memo. The selected tab's text turns #FECC65 and the other's #2B5553, and only the
	 * selected tab's underline view stays visible. Any other index leaves both fragments hidden.
	 */
	private void selectFragment(int i) {
		if (fm == null) return;
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.hide(studyListFragment);
		transaction.hide(studyMemoFragment);

		switch (i) {
		case 0:
			transaction.show(studyListFragment);
			tvList.setTextColor(Color.parseColor("#FECC65"));
			tvmemo.setTextColor(Color.parseColor("#2B5553"));
			vlList.setVisibility(View.VISIBLE);
			vlmemo.setVisibility(View.GONE);
			break;

		case 1:
			transaction.show(studyMemoFragment);
			tvmemo.setTextColor(Color.parseColor("#FECC65"));
			tvList.setTextColor(Color.parseColor("#2B5553"));
			vlmemo.setVisibility(View.VISIBLE);
			vlList.setVisibility(View.GONE);
			break;

		}

		transaction.commit();
	}

	/**
	 * Looks up a drawable id by field name through reflection on R.drawable; for a static field
	 * the argument to getInt is ignored. An entry with SysID 12 asks for gx12, and a missing field
	 * prints the stack trace and returns 0.
	 */
	public static int getImageId(String name) {
		try {
			Field field = R.drawable.class.getField(name);
			return field.getInt(field.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void getGuoxueInfo() {
		// Null when the extra is absent; the value is still put into the request parameters.
		guoxueId = getIntent().getStringExtra("pId");

		final HttpHandler getGuoxueInfo = new HttpHandler(new HandlerCallback() {
			public void mHandlerSuccess(Object obj, int returnCode) {
				try {
					XmlGuoxue guoxue = new XmlGuoxue();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(obj.toString().getBytes()),
							guoxue);
					// Stored before initFragment so that the click handlers reading guoxueData see
					// the loaded entry.
					guoxueData = guoxue;

					initFragment(guoxue);

					tvtopGx.setText(guoxue.DetailTitle);
					if (CommFunClass.IsEmpty(guoxue.DetailTitle)) {
						tvtopGx.setVisibility(View.GONE);
					} else {
						tvtopGx.setVisibility(View.VISIBLE);
					}

					String iconname = "gx" + guoxue.SysID;
					ivImageIcon.setImageResource(getImageId(iconname));

					tvTitle.setText(guoxue.Title);

					// IsCollect "0" means the entry is not a favourite, so the empty star is
					// shown; any other value shows the filled star.
					if (guoxue.IsCollect.equals("0")) {
						ivCollect
								.setImageResource(com.zaldevel.utils.R.drawable.collect_default);
					} else {
						ivCollect
								.setImageResource(com.zaldevel.utils.R.drawable.collect_focused);
					}

					// Runs last so the list tab is shown once both fragments have been added.
					selectFragment(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void mHandlerFail(boolean ifHideProgress) {
			}
		});

		// Network I/O runs off the main thread; only the Message handed to the handler carries the
		// result back.
		new Thread() {
			public void run() {
				String retstr = null;
				// Result code: 1 when a body was read, -1 with no network, -4 for a non-200
				// status, -3 for any exception; the body stays null except in the first case.
				int resint = 1;

				try {

					if (NetworkUtils.getCacheNetState()) {

						BaseAppConfig appConfig = BaseApplication.getInstance()
								.GetBaseAppConfig();

						Map<String, String> params = new HashMap<String, String>();
						params.put("UserID", appConfig.getSysID());
						params.put("GuoxueId", guoxueId);

						// Parameters are encoded into the URL path by getHttpRequestXML rather
						// than sent as a POST body; the connection sets only a five-second read
						// timeout.
						String requestPath = AppConstants.App_AppOprUrl
								+ "SGuoxue/getGuoxueInfo/"
								+ CommFunClass.getHttpRequestXML(params);

						URL requestUrl = new URL(requestPath);
						HttpURLConnection conn = (HttpURLConnection) requestUrl
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							retstr = CommFunClass.getUTF8String(inputStream);
						} else {
							resint = -4;
						}
					} else {
						resint = -1;
					}
				} catch (Exception e) {
					resint = -3;
					e.printStackTrace();
				}

				Message msg = getGuoxueInfo.obtainMessage();
				msg.what = resint;
				msg.obj = retstr;
				getGuoxueInfo.sendMessage(msg);
			}
		}.start();
	}

	private void collectCick() {
		// Favourite changes need a logged-in user; otherwise the login screen opens and no request
		// is made.
		if (BaseApplication.getInstance().ifLogin()) {
			final HttpHandler getCollectInfo = new HttpHandler(
					new HandlerCallback() {

						public void mHandlerSuccess(Object obj, int returnCode) {
							try {
								XmlGetReturn xgr = new XmlGetReturn();
								XmlUtils.streamText2Model(
										new ByteArrayInputStream(obj.toString().getBytes()),
										xgr);
								// Only a Return of "true" flips the state: adding stores SysID in
								// IsCollect and shows the filled star, and removing stores "0" and
								// shows the empty one; any other reply shows a failure toast and
								// keeps the state.
								if (xgr.Return.equals("true")) {
									if (guoxueData.IsCollect.equals("0")) {
										guoxueData.IsCollect = guoxueData.SysID;
										ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_focused);

									} else {
										guoxueData.IsCollect = "0";
										ivCollect.setImageResource(com.zaldevel.utils.R.drawable.collect_default);
									}
								} else {
									CommFunClass.showLongToast("收藏操作失败！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void mHandlerFail(boolean ifHideProgress) {
						}
					});

			new Thread() {
				public void run() {
					String retstr = null;
					int resint = 1;

					try {

						if (NetworkUtils.getCacheNetState()) {

							String actionPath="";
							
							// The action follows the state at request time: "0" sends
							// addGuoxueCollect, anything else sends delGuoxueCollect.
							if(guoxueData.IsCollect.equals("0")){
								actionPath="addGuoxueCollect";
							}else{
								actionPath="delGuoxueCollect";
							}			

							BaseAppConfig appConfig = BaseApplication.getInstance()
									.GetBaseAppConfig();

							Map<String, String> params = new HashMap<String, String>();
							params.put("UserID", appConfig.getSysID());
							// RelateID is the entry SysID, the same value IsCollect takes after a
							// successful add.
							params.put("RelateID", guoxueData.SysID);
							params.put("Title", guoxueData.Title);
							

							String requestPath = AppConstants.App_AppOprUrl
									+ "SGuoxue/"+actionPath +"/"
									+ CommFunClass.getHttpRequestXML(params);

							URL requestUrl = new URL(requestPath);
							HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5 * 1000);
							if (conn.getResponseCode() == 200) {
								InputStream inputStream = conn.getInputStream();
								retstr = CommFunClass.getUTF8String(inputStream);
							} else {
								resint = -4;
							}
						} else {
							resint = -1;
						}
					} catch (Exception e) {
						resint = -3;
						e.printStackTrace();
					}

					Message msg = getCollectInfo.obtainMessage();
					msg.what = resint;
					msg.obj = retstr;
					getCollectInfo.sendMessage(msg);
				}
			}.start();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Launch helper; the id travels as the pId extra that getGuoxueInfo reads.
	 */
	public static void openStudyMain(Activity pContext, String pGuoxueId) {
		Intent it = new Intent(pContext, StudyMainActivity.class);
		it.putExtra("pId", pGuoxueId);
		pContext.startActivity(it);
	}
}
