/*
 * Hosts a four-tab main screen (home, zuowen, yuedu, myself) and runs the app's startup work
 * around it. onCreate sets up the local database and tabs, opens WelcomeActivity for a result, and
 * schedules background version and message-count checks. Each network call runs on its own Thread
 * and records outcomes as AppWarnHelper flags, which initMainWarn reads to swap the "myself" tab
 * icon. Back presses are routed to whichever fragment registered for the current tab (tracked in
 * openFragment) before a double-press exit rule applies. A login-statistics post is sent once the
 * welcome screen returns RESULT_OK.
 */
package com.zaldevel.yuwen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.BackKeyInterface;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.InitDBUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements BackKeyInterface so tab fragments can register themselves through setSelectedFragment
 * and receive back presses first.
 */
public class MainActivity extends FragmentActivity implements
		BackKeyInterface {
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means no such
	 * press yet.
	 */
	long firstTime = 0;
	/**
	 * Current tab: 1 home, 2 zuowen, 3 yuedu, 0 myself, set by the tab click listeners; starts at
	 * 1 to match the home tab selected in initView.
	 */
	int openFragment = 1;

	private TabHost tabHost;
	private RadioButton rbTabHome, rbTabZuowen, rbTabYuedu, rbTabMyself;
	/**
	 * Filled in by setSelectedFragment; stays null until the matching fragment registers.
	 */
	private BackKeyFragment mHomeFragment, mYuedeFragment, mZuowenFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the database is prepared before any restored fragment can
		// use it; failures are swallowed in initDataBase.
		initDataBase();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initClick();
		initMain();

		// The version check is delayed by 3 * 2000 = 6000 ms, after the welcome screen started by
		// initMain has had time to show.
		Handler mHandler = new Handler();
		mHandler.postDelayed(runAppNewVer, 3 * 2000);

		mHandler = new Handler();
		// A second Handler posts the message-count check after 6 ms; both handlers use the main
		// thread's looper.
		mHandler.postDelayed(runAppMessageNun, 6);

		initMainWarn();
		getUserMember();
	}

	@Override
	public void setSelectedFragment(BackKeyFragment selectedFragment,
			String fragmentType) {
		// Matches the type string the fragment passes; any other string is ignored, and
		// fragmentType must not be null.
		if (fragmentType.equals("home")) {
			this.mHomeFragment = selectedFragment;
		} else if (fragmentType.equals("zuowen")) {
			this.mZuowenFragment = selectedFragment;
		} else if (fragmentType.equals("yuedu")) {
			this.mYuedeFragment = selectedFragment;
		}
	}

	@Override
	public void onBackPressed() {
		// The current tab's fragment gets the press first; only when it is null or returns false
		// does the activity check the back stack.
		if (openFragment == 1) {// 响应按键消息
			if (mHomeFragment == null || !mHomeFragment.onBackPressed()) {
				// With an empty back stack the activity's own back handling runs; otherwise the
				// fragment is asked again.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {// 没有Fragment了
					super.onBackPressed();// 退出Activity
				} else {
					mHomeFragment.onBackPressed();
				}
			}
		} else if (openFragment == 2) {// 响应按键消息
			if (mZuowenFragment == null || !mZuowenFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {// 没有Fragment了
					super.onBackPressed();// 退出Activity
				} else {
					mZuowenFragment.onBackPressed();
				}
			}
		} else if (openFragment == 3) {// 响应按键消息
			if (mYuedeFragment == null || !mYuedeFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {// 没有Fragment了
					super.onBackPressed();// 退出Activity
				} else {
					mYuedeFragment.onBackPressed();
				}
			}
		}

		// Runs after the fragment branches on every press, including the myself tab (openFragment
		// 0). Example: a press at 10000 ms with firstTime 0 shows the toast and stores 10000; a
		// press at 11500 ms is within 2000 ms and finishes the activity.
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2000) {
			CommFunClass.showShortToast(MainActivity.this, "再按一次退出程序");
			firstTime = secondTime;
		} else {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the warning flags each time the screen returns, so a version flag stored by
		// initAppNewVer updates the myself icon on the next resume.
		initMainWarn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 102 is the one initMain uses for WelcomeActivity; any other result, or a
		// cancelled welcome screen, is ignored.
		if (resultCode == RESULT_OK && requestCode == 102) {// 初始化登录逻辑
			if (!BaseApplication.getInstance().GetBaseAppConfig().getYinsi()) {
				initYinsi();
			}
			// The login statistics post starts 200 ms after the welcome screen returns.
			Handler mHandler = new Handler();
			mHandler.postDelayed(updateUserStat, 200);
		}

	}

	public void initYinsi() {
		startActivity(new Intent(this, YinsiActivity.class));
	}

	public void initDataBase() {
		try {
			// Uses the base context rather than the activity, and any exception is discarded so
			// startup continues.
			InitDBUtil.getInstance(getBaseContext()).initDB();
		} catch (Exception ex) {

		}
	}

	public void initView() {
		rbTabHome = (RadioButton) findViewById(R.id.rbTabHome);
		rbTabZuowen = (RadioButton) findViewById(R.id.rbTabZuowen);
		rbTabYuedu = (RadioButton) findViewById(R.id.rbTabYuedu);
		rbTabMyself = (RadioButton) findViewById(R.id.rbTabMyself);

		Resources res = getResources();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost is found by id instead of through a
		// TabActivity.
		tabHost.setup();
		// Each tag added here ("home", "zuowen", "yuedu", "myself") is the string the click
		// listeners pass to setCurrentTabByTag.
		tabHost.addTab(tabHost
				.newTabSpec("home")
				.setIndicator(res.getText(R.string.main_button_home),
						res.getDrawable(R.drawable.main_button_home))
				.setContent(R.id.TabHome));
		tabHost.addTab(tabHost
				.newTabSpec("zuowen")
				.setIndicator(res.getText(R.string.main_button_zuowen),
						res.getDrawable(R.drawable.main_button_home))
				.setContent(R.id.TabZuowen));
		tabHost.addTab(tabHost
				.newTabSpec("yuedu")
				.setIndicator(res.getText(R.string.main_button_yuedu),
						res.getDrawable(R.drawable.main_button_home))
				.setContent(R.id.TabYuedu));
		tabHost.addTab(tabHost
				.newTabSpec("myself")
				.setIndicator(res.getText(R.string.main_button_myself),
						res.getDrawable(R.drawable.main_button_myself))
				.setContent(R.id.TabMyself));
		tabHost.setCurrentTabByTag("home");

	}

	public void initClick() {
		// Each listener switches the tab, checks only its own radio button by hand, and records
		// the tab in openFragment for onBackPressed.
		rbTabHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("home");
				rbTabHome.setChecked(true);
				rbTabZuowen.setChecked(false);
				rbTabYuedu.setChecked(false);
				rbTabMyself.setChecked(false);
				openFragment = 1;
			}
		});
		rbTabZuowen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("zuowen");
				rbTabHome.setChecked(false);
				rbTabZuowen.setChecked(true);
				rbTabYuedu.setChecked(false);
				rbTabMyself.setChecked(false);
				openFragment = 2;
			}
		});
		rbTabYuedu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("yuedu");
				rbTabHome.setChecked(false);
				rbTabZuowen.setChecked(false);
				rbTabYuedu.setChecked(true);
				rbTabMyself.setChecked(false);
				openFragment = 3;
			}
		});
		rbTabMyself.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("myself");
				rbTabHome.setChecked(false);
				rbTabZuowen.setChecked(false);
				rbTabYuedu.setChecked(false);
				rbTabMyself.setChecked(true);
				openFragment = 0;
			}
		});
	}

	public void initMain() {
		// Result code 102 returns through onActivityResult, which then starts the privacy screen
		// and the statistics post.
		startActivityForResult(new Intent(MainActivity.this,
				WelcomeActivity.class), 102);
	}

	public void initMainWarn() {
		try {
			// Icon is only updated when a user is logged in; otherwise the tab keeps the icon set
			// by initView's layout.
			if (BaseApplication.getInstance().ifLogin()) {
				Boolean ifNewVer = false;
				// ifNewVer starts false, so the stored newver flag is always read here.
				if (!ifNewVer) {
					ifNewVer = AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver);
				}

				if (ifNewVer) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.main_button_myself_new);
					// setCompoundDrawables draws with the drawable's bounds, so they are set to
					// its minimum size first or the icon would not appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					rbTabMyself.setCompoundDrawables(null, drawable, null, null);
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.main_button_myself);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					rbTabMyself.setCompoundDrawables(null, drawable, null, null);
				}
			}
		} catch (Exception ex) {

		}
	}

	// 获得用户信息
	private void getUserMember() {
		// Runs only for a logged-in user; the request thread posts its outcome to memberhandler,
		// whose success callback parses the XML and stores the member data.
		if (BaseApplication.getInstance().ifLogin()) {
			final HttpHandler memberhandler = new HttpHandler(new HandlerCallback() {

				@Override
				public void mHandlerSuccess(Object obj, int ifSuccess) {
					try {
						// The response text is parsed into an XmlGetRegAppLogin model using the
						// platform's default charset bytes.
						InputStream input = new ByteArrayInputStream(
								obj.toString().getBytes());
						XmlGetRegAppLogin xmlobj = new XmlGetRegAppLogin();
						XmlUtils.streamText2Model(input, xmlobj);
						BaseApplication.getInstance().SaveUserMember(xmlobj);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void mHandlerFail(boolean bl) {
				}
			});

			// Network work stays off the main thread; message.what carries the state: 1 success,
			// -1 no network, -4 non-200 status, -3 exception, with the body in message.obj only on
			// success.
			Thread thread = new Thread() {
				@Override
				public void run() {
					String responsetext = null;
					int responsestate = 0;
					URL url = null;
					HttpURLConnection conn = null;
					try {
						// Uses the cached network state, so no request is made when it reports
						// offline.
						if (!NetworkUtils.getCacheNetState())
							responsestate = -1;
						else {
							BaseAppConfig appconfig = BaseApplication
									.getInstance().GetBaseAppConfig();
							Map<String, String> params = new HashMap<String, String>();
							// The request parameters are encoded into the URL path by
							// getHttpRequestXML, not sent as a POST body.
							params.put("UserID", appconfig.getSysID());
							String xmlstr = CommFunClass
									.getHttpRequestXML(params);
							String urlstr = AppConstants.App_AppComUrl
									+ "Main/getUserMember/" + xmlstr;
							url = new URL(urlstr);
							conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							// Read timeout of 5 * 1000 = 5000 ms; a timeout lands in the catch
							// block as state -3.
							conn.setReadTimeout(5 * 1000);
							if (conn.getResponseCode() == 200) {
								InputStream reader = conn.getInputStream();
								responsetext = CommFunClass
										.getUTF8String(reader);
								responsestate = 1;
							} else
								responsestate = -4;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						responsestate = -3;
					}
					// memberhandler was built on the main thread, so sending the message moves the
					// result back there for the callback.
					Message message = memberhandler.obtainMessage();
					message.what = responsestate;
					message.obj = responsetext;
					memberhandler.sendMessage(message);
				}
			};
			thread.start();
		}

	}

	Runnable runAppNewVer = new Runnable() {
		@Override
		public void run() {
			initAppNewVer();
		}
	};

	// 检测APP新版本
	private void initAppNewVer() {
		// Success callback compares the server's version name with the installed one and records
		// or clears the newver flag that initMainWarn reads.
		final HttpHandler settinghandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object obj, int ifSuccess) {
				try {
					InputStream input;
					XmlGetAppver xmlobj = new XmlGetAppver();
					input = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(input, xmlobj);
					String verName = CommFunClass.getAppVerName(
							MainActivity.this, getPackageName());
					// Any difference in the version string, not only a higher one, counts as a new
					// version.
					if (xmlobj.VerName.equals(verName)) {
						AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
					} else {
						AppWarnHelper.InsertAppWarn(AppWarnHelper.AppWarnEnum.newver);
						final String downfileurl = xmlobj.DownUrl;
						// UpdateType "1" shows the upgrade dialog; other values only set the flag
						// and leave the user in the app.
						if (xmlobj.UpdateType.equals("1")) {

							new SweetAlertDialog(MainActivity.this,
									SweetAlertDialog.NORMAL_TYPE)
									.setTitleText("升级")
									.setContentText("你的程序版本比较低，需要去应用市场下载最新版本，才可以使用？")
									.setCancelText("取消")
									.setConfirmText("升级")
									.showCancelButton(true)
									.setCancelClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sDialog) {
													// Cancelling the upgrade exits the whole app through
													// BaseApplication.exitApp.
													BaseApplication
															.getInstance()
															.exitApp(getBaseContext());
													sDialog.dismiss();
												}
											})
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sDialog) {
													Uri uri = Uri
															.parse("market://details?id="
																	+ getPackageName());
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															uri);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													try {
														startActivity(intent);
													} catch (ActivityNotFoundException e) {
														CommFunClass.showShortToast(MainActivity.this, "没有找到应用市场");
													}
													// The activity finishes after the store link is
													// tried, whether or not a store was found.
													MainActivity.this.finish();
													sDialog.dismiss();
												}
											}).show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFail(boolean bl) {
			}
		});

		// Same state codes as getUserMember (1, -1, -4, -3) are sent to settinghandler on the main
		// thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String responsetext = null;
				int responsestate = 0;
				URL url = null;
				HttpURLConnection conn = null;
				try {
					if (!NetworkUtils.getCacheNetState())
						responsestate = -1;
					else {
						Map<String, String> params = new HashMap<String, String>();
						// The app id is sent as a fixed parameter value.
						params.put("AppID", "100001");
						String xmlstr = CommFunClass.getHttpRequestXML(params);
						String urlstr = AppConstants.App_AppComUrl
								+ "Main/GetAppVer/" + xmlstr;
						url = new URL(urlstr);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream reader = conn.getInputStream();
							responsetext = CommFunClass.getUTF8String(reader);
							responsestate = 1;
						} else
							responsestate = -4;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					responsestate = -3;
				}
				Message message = settinghandler.obtainMessage();
				message.what = responsestate;
				message.obj = responsetext;
				settinghandler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Posted from onCreate; when nobody is logged in it only clears any stored message warning.
	 */
	Runnable runAppMessageNun = new Runnable() {
		@Override
		public void run() {
			BaseAppConfig appconfig = BaseApplication.getInstance()
					.GetBaseAppConfig();
			// Login is checked when the runnable runs, after the config has been read.
			if (BaseApplication.getInstance().ifLogin()) {
				initAppMessageNum(appconfig.getSysID());
			} else { // 清除提醒
				AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);
			}
		}
	};


	/**
	 * Unlike the other requests, the response is parsed on the background thread and the message
	 * flag is written there directly, with no handler.
	 */
	private void initAppMessageNum(final String UserID) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("UserID", UserID);
						String xmlstr = CommFunClass.getHttpRequestXML(params);
						String urlstr = AppConstants.App_AppComUrl
								+ "Main/getMessageNum/" + xmlstr;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						if (conn.getResponseCode() == 200) {
							InputStream reader = conn.getInputStream();
							String responsetext = CommFunClass
									.getUTF8String(reader);
							InputStream input = new ByteArrayInputStream(
									responsetext.getBytes());
							XmlGetReturn xmlobj = new XmlGetReturn();
							XmlUtils.streamText2Model(input, xmlobj);
							// Return "0" clears the message warning; any other value, such as "3",
							// stores it. A non-200 status or exception leaves the flag as it was.
							if (xmlobj.Return.equals("0")) {// 无新消息，删除提醒
								AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);
							} else {// 有新消息，记录提醒
								AppWarnHelper.InsertAppWarn(AppWarnHelper.AppWarnEnum.message);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Posted from onActivityResult once WelcomeActivity returns RESULT_OK.
	 */
	Runnable updateUserStat = new Runnable() {
		@Override
		public void run() {
			getPostUserStat();
		}
	};

	// 用户登录统计
	private void getPostUserStat() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState()) {
						// Device details come from BaseApplication.phoneinfo and the creator id
						// from GlobalApp's config.
						CommFunClass.PhoneInfo phoneinfo = BaseApplication.phoneinfo;
						GlobalApp globalApp = GlobalApp.getGlobalApp();
						Map<String, String> params = new HashMap<String, String>();
						params.put("LoginType", "安卓语文");
						params.put("IMEI", phoneinfo.IMEI);
						params.put("IMSI", phoneinfo.IMSI);
						params.put("MAC", phoneinfo.MAC);
						params.put("SDK", phoneinfo.SDK);
						params.put("Model", phoneinfo.Model);
						params.put("Release", phoneinfo.Release);
						params.put("CreateID", globalApp.GetBaseAppConfig()
								.getSysID());
						params.put("AppVer", CommFunClass.getAppVerName(
								MainActivity.this, getPackageName()));
						params.put("Remark", "小学生语文登录");
						String xmlstr = CommFunClass.getHttpRequestXML(params);
						String urlstr = AppConstants.App_AppComUrl
								+ "Main/UserStat/" + xmlstr;
						URL url = new URL(urlstr);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						// Read timeout of 1 * 1000 = 1000 ms; getResponseCode is called only so
						// the request is sent, and its value and body are ignored.
						conn.setReadTimeout(1 * 1000);
						conn.getResponseCode();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
