/*
 * Holds process-wide state for the app: a singleton reference, phone info, a storage folder and a
 * network state, all set once in onCreate. It also keeps login and settings values in one
 * SharedPreferences file, read and written through many small methods. It drains a queue of cached
 * requests kept by BootAppCacheDBUtil. Each toRequestBootCache call takes one record and runs its
 * OSS file delete or upload and/or an HTTP POST on a new thread, then posts a result code to
 * BootCacheHandler. That handler deletes the record on code 1 and calls toRequestBootCache again
 * while any records remain. It also tracks Activities for exitApp and a current location filled by
 * a location callback.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {

	/**
	 * Filled once in onCreate and null until then.
	 */
	public static CommFunClass.PhoneInfo phoneinfo;// 手机信息
	private static BaseApplication mInstance; // 单例工具
	/**
	 * Returns null until onCreate has run; the handler and thread code below pass mInstance to the
	 * database utilities, so they rely on it being set.
	 */
	public static BaseApplication getInstance() {
		return mInstance;
	}

	// Share配置常量
	public static String Share_AppConfig_Tag = "appconfig_preferences";
	/**
	 * Every preference method below uses this file name and this mode, so all keys share one file;
	 * both are non-final, so changing them redirects later reads and writes.
	 */
	public static int Share_Mode = Context.MODE_PRIVATE;
	public static final String Share_AppConfig_LoginId = "Map_Share_AppConfig_LoginId";
	/**
	 * ifLogin treats an empty value or "0" here as logged out, and ClearLoginInfo writes "0" to
	 * log out.
	 */
	public static final String Share_AppConfig_SysID = "Map_Share_AppConfig_SysID";
	public static final String Share_AppConfig_UserName = "Map_Share_AppConfig_UserName";
	public static final String Share_AppConfig_RealName = "Map_Share_AppConfig_RealName";
	public static final String Share_AppConfig_UserRank = "Map_Share_AppConfig_UserRank";
	public static final String Share_AppConfig_Birthday = "Map_Share_AppConfig_Birthday";
	public static final String Share_AppConfig_Sex = "Map_Share_AppConfig_Sex";
	public static final String Share_AppConfig_TheLabel = "Map_Share_AppConfig_TheLabel";
	/**
	 * SaveLoginInfo stores AppVer under this key, and GetBaseAppConfig reads it back with "T" as
	 * the default.
	 */
	public static final String Share_AppConfig_TheIssue = "Map_Share_AppConfig_TheIssue";
	public static final String Share_AppConfig_City = "Map_Share_AppConfig_City";
	public static final String Share_AppConfig_HeadImage = "Map_Share_AppConfig_HeadImage";
	public static final String Share_AppConfig_Guolv = "Map_Share_AppConfig_Guolv";
	public static final String Share_AppConfig_Welcome = "Map_Share_AppConfig_Welcome";
	public static final String Share_AppConfig_IfOpenGuide = "Map_Share_AppConfig_IfOpenGuide";
	/**
	 * Written by SaveLoginInfo, but GetBaseAppConfig does not read it and sets IMState to "0"
	 * instead.
	 */
	public static final String Share_AppConfig_IMState = "Map_Share_AppConfig_IMState";
	public static final String Share_AppConfig_IMPassword = "Map_Share_AppConfig_IMPassword";
	public static final String Share_AppConfig_IfSendWealth = "Map_Share_AppConfig_IfSendWealth";
	public static final String Share_AppConfig_IfYinsi = "Map_Share_AppConfig_IfYinsi";
	public static final String Share_AppConfig_IfTuijian = "Map_Share_AppConfig_IfTuijian";
	public static final String Share_AppConfig_AppPingjia = "Map_Share_AppConfig_AppPingjia";// 应用评价次数
	/**
	 * Stored as a yyyy-MM-dd day string, so ifDayTaobao can compare it with today by plain string
	 * equality.
	 */
	public static final String Share_AppConfig_DayTaobao = "Map_Share_AppConfig_DayTaobao";// 最近一次搜索淘宝的日期

	/**
	 * Set in onCreate to a folder named after the package on external storage, or to the internal
	 * files directory when storage isn't mounted or the folder can't be made.
	 */
	public static String SDcardCommDir;
	/**
	 * Read once in onCreate; nothing here refreshes it later.
	 */
	public static int MobileNetState; // 手机网络覆盖

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before initHandler and the receiver below, because their callbacks
		// reach BootAppCacheDBUtil through mInstance.
		mInstance = this;
		// 获取手机信息
		phoneinfo = CommFunClass.getPhoneinfo(this);
		// 初始化服务接口
		initHandler();
		// BootAppCacheDBUtil's inserts ask for a run of the cache with this broadcast.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast starts a run on the next record; the receiver is never
				// unregistered, so it listens for the life of the process.
				toRequestBootCache();
			}
		}, new IntentFilter("android.intent.action.bootAppCache"));
		// 初始化应用文件夹
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// For package a.b this gives the path <external storage root>/a.b.
			String packageName = getApplicationContext().getPackageName();
			String packageDir = Environment.getExternalStorageDirectory()
					.getPath() + "/" + packageName;
			File packageFolder = new File(packageDir);
			if (!packageFolder.exists()) {
				// When mkdirs fails, SDcardCommDir keeps its old value, so on a first run it stays
				// null and the IsEmpty check below switches to internal storage.
				if (packageFolder.mkdirs()) {
					SDcardCommDir = packageFolder.getAbsolutePath();
				}
			} else {
				SDcardCommDir = packageFolder.getAbsolutePath();
			}
			// Covers a failed mkdirs while external storage is still mounted.
			if (CommFunClass.IsEmpty(SDcardCommDir)) {
				SDcardCommDir = getApplicationContext().getFilesDir()
						.getAbsolutePath();
			}
		} else {
			SDcardCommDir = getApplicationContext().getFilesDir()
					.getAbsolutePath();
		}
		// 取得网络覆盖状态
		MobileNetState = NetworkUtils.getCurrentNetInfo();
	}

	/**
	 * Built in initHandler. The worker thread and OSS callbacks send it messages with what as the
	 * return code and obj as the record's SysID.
	 */
	private HttpHandler BootCacheHandler = null;

	/**
	 * Must run before the first toRequestBootCache, since the worker code calls
	 * BootCacheHandler.obtainMessage and would fail on a null handler.
	 */
	private void initHandler() {
		BootCacheHandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object Message, int ReturnCode) {
				// Only code 1 deletes the record; the -3 and -4 codes sent below leave it in the
				// cache for a later try.
				if (ReturnCode == 1) {
					String sysID = (String) Message;
					BootAppCacheDBUtil.getInstance(mInstance).delete(sysID);
				} else {
					CommFunClass.ShowErrorInfo("NOSUCCESS");// 异常调试
				}
				// Runs after every result, success or not, so the queue keeps moving one record at
				// a time while the count is above zero.
				if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
					toRequestBootCache();
				}
			}

			@Override
			public void mHandlerFail(boolean IfHide) {
				// A failure leaves the record untouched and still moves on to the next run.
				if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
					toRequestBootCache();
				}
			}
		});
	}

	/**
	 * 立即运行当前缓存记录
	 * */
	public void toRequestBootCache() {

		// A null map means there is no record to run, which stops the chain.
		final Map<String, Object> map = BootAppCacheDBUtil.getInstance(
				mInstance).get();

		if (map != null) {
			// Network and OSS calls block, and Android does not allow network use on the main
			// thread, so each record runs on its own thread.
			Thread thread = new Thread() {
				@Override
				public void run() {

					String SysID = (String) map.get("SysID");
					String RequestXml = (String) map.get("RequestXml");
					String RequestUrl = (String) map.get("RequestUrl");
					String FileUrl = (String) map.get("FileUrl");
					// For example, an appRootDir of "app" and a stored value of "img/1.jpg" give
					// the object key "app/img/1.jpg".
					String OssFileUrl = OssHelper.appRootDir + "/"
							+ map.get("OssFileUrl");
					// It is unboxed only when FileUrl is non-empty; a null value there throws and
					// lands in the outer catch.
					Integer IsDelFile = (Integer) map.get("IsDelFile");
					String RelateType = (String) map.get("RelateType");

					// 先把指令类中的状态标记为正在上传MSGSTATE
					BootAppCacheDBUtil.getInstance(mInstance).update(SysID);

					// The record was marked as in progress just above, before any network work, so
					// a failure leaves it marked but still stored.
					try {
						// Starts at 1, so a delete record with no RequestXml reports success and
						// gets removed from the cache.
						int ReturnCode = 1;

						// 判断是否有文件需要上传
						if (FileUrl != null && !"".equals(FileUrl)) {

							// The file object is addressed by the bucket from OssHelper plus the
							// key built above.
							OssHelper ossHelper = OssHelper.getOssHelper();
							OSSFile ossfile = ossHelper.getOSSService()
									.getOssFile(ossHelper.getBucket(),
											OssFileUrl);

							// 如果是删除文件命令，那么直接删除，并提交删除命令
							if (IsDelFile == 1) {
								// 删除文件
								ossfile.delete();
								// 提交删除文件后的命令
								if (RequestXml != null
										&& !"".equals(RequestXml)) {
									// Failures here are caught locally and sent below as -3, which
									// keeps the record for a later try.
									try {
										// 创建请求URL
										URL URLObj = new URL(RequestUrl
												+ RequestXml);
										// 转换成http请求
										HttpURLConnection conn = (HttpURLConnection) URLObj
												.openConnection();
										conn.setRequestMethod("POST"); // 设置一个请求方式
										conn.setRequestProperty("contentType",
												"utf-8");// 设置内容编码
										conn.setReadTimeout(60000);// 设置超时

										// getResponseCode is what sends the request; status 200
										// gives 1, and any other status, such as 500, gives -4,
										// which keeps the record.
										ReturnCode = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 1
												: -4;

									} catch (Exception e) {
										e.printStackTrace();
										ReturnCode = -3;
									}
								}
								// 发送消息数据到Handler
								Message Msg = BootCacheHandler.obtainMessage();
								// Sent whether or not a request was made, so the handler always
								// gets a result for a delete record.
								Msg.what = ReturnCode;
								Msg.obj = SysID;
								BootCacheHandler.sendMessage(Msg);

							} else {

								// 如果上传的是图片，那么压缩一下图片
								String contentType = "file/*";

								// A null RelateType throws here and goes to the outer catch.
								if (RelateType.equals("Image")) {
									contentType = "image/*";
									// Compression runs on this worker thread before the upload is
									// queued.
									BitmapUtil.zipUploadImage(FileUrl);
								}
								ossfile.setUploadFilePath(FileUrl, contentType);
								// 上传验证
								ossfile.enableUploadCheckMd5sum();
								// The upload runs in the background, so this thread ends at once.
								// The chain to the next record continues from onSuccess or
								// onFailure.
								ossfile.uploadInBackground(new SaveCallback() {
									
									// Progress is ignored; only the final result matters to the
									// queue.
									@Override
									public void onProgress(String arg0,
											int arg1, int arg2) {
									}
									
									@Override
									public void onSuccess(String objectKey) {
										// A fresh local is used here; this callback runs after
										// run() has returned and sets its own code.
										int ReturnCode = 1;
										if (RequestXml != null
												&& !"".equals(RequestXml)) {
											try {
												// 创建请求URL
												URL URLObj = new URL(RequestUrl
														+ RequestXml);
												// 转换成http请求
												HttpURLConnection conn = (HttpURLConnection) URLObj
														.openConnection();
												conn.setRequestMethod("POST"); // 设置一个请求方式
												conn.setRequestProperty(
														"contentType", "utf-8");// 设置内容编码
												conn.setReadTimeout(60000);// 设置超时

												// Same mapping as the delete branch: 200 gives 1 and
												// the record is deleted, and any other status gives
												// -4.
												ReturnCode = conn
														.getResponseCode() == HttpURLConnection.HTTP_OK ? 1
														: -4;

											} catch (Exception e) {
												e.printStackTrace();
												// The record stays for a later try.
												ReturnCode = -3;
											}
										}
										// 发送消息数据到Handler
										Message Msg = BootCacheHandler
												.obtainMessage();
										Msg.what = ReturnCode;
										Msg.obj = SysID;
										BootCacheHandler.sendMessage(Msg);
										
									}

									@Override
									public void onFailure(String arg0,
											OSSException arg1) {
										// The record stays for a later try, and the queue moves on.
										Message Msg = BootCacheHandler
												.obtainMessage();
										// An upload failure is reported as -3, so the record stays
										// and the handler still starts the next one.
										Msg.what = -3;
										Msg.obj = SysID;
										BootCacheHandler.sendMessage(Msg);
									}
								});
							}

						}
						// 不用上传文件
						else {

							// 创建请求URL
							URL URLObj = new URL(RequestUrl + RequestXml);
							// 转换成http请求
							HttpURLConnection conn = (HttpURLConnection) URLObj
									.openConnection();
							// Data goes in the URL as RequestUrl followed by RequestXml, with no
							// body written; neither part is checked for empty here.
							conn.setRequestMethod("POST"); // 设置一个请求方式
							conn.setRequestProperty("contentType", "utf-8");// 设置内容编码
							conn.setReadTimeout(60000);// 设置超时

							// An exception anywhere in this branch skips the message below and is
							// handled by the outer catch.
							ReturnCode = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 1
									: -4;

							// 发送消息数据到Handler
							Message Msg = BootCacheHandler.obtainMessage();
							Msg.what = ReturnCode;
							Msg.obj = SysID;
							BootCacheHandler.sendMessage(Msg);

						}
					} catch (Exception ex) {
						// Continues the chain straight from this thread without going through the
						// handler, and the record stays in the cache.
						if (BootAppCacheDBUtil.getInstance(mInstance)
								.getCount() > 0) {
							toRequestBootCache();
						}
						ex.printStackTrace();
					}
				}
			};
			thread.start(); // 启动线程
		}
	}

	/**
	 * 加载应用配置
	 * **/
	public BaseAppConfig GetBaseAppConfig() {
		// SysID is preset to "0" so that a read failure still returns a config that looks logged
		// out.
		BaseAppConfig AppConfig = new BaseAppConfig();

		try {
			AppConfig.setSysID("0");
			// Defaults when a key is absent: SysID "0", TheIssue "T", Tuijian true, booleans false
			// and other strings empty.
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			// 加载过滤配置数据
			AppConfig.setGuolv(Sharescans.getString(Share_AppConfig_Guolv, ""));
			AppConfig.setWelcome(Sharescans.getString(
					Share_AppConfig_Welcome, ""));
			AppConfig.setOpenGuide(Sharescans.getBoolean(
					Share_AppConfig_IfOpenGuide, false));

			AppConfig.setLoginID(Sharescans.getString(Share_AppConfig_LoginId,
					""));
			AppConfig.setAppPingjia(Sharescans.getInt(
					Share_AppConfig_AppPingjia, 0));
			AppConfig.setSysID(Sharescans.getString(Share_AppConfig_SysID, "0"));
			AppConfig.setUserName(Sharescans.getString(
					Share_AppConfig_UserName, ""));
			AppConfig.setRealName(Sharescans.getString(
					Share_AppConfig_RealName, ""));
			AppConfig.setUserRank(Sharescans.getString(
					Share_AppConfig_UserRank, ""));
			AppConfig.setBirthday(Sharescans.getString(
					Share_AppConfig_Birthday, ""));
			AppConfig.setSex(Sharescans.getString(Share_AppConfig_Sex, ""));
			AppConfig.setTheLabel(Sharescans.getString(
					Share_AppConfig_TheLabel, ""));
			AppConfig.setTheIssue(Sharescans.getString(
					Share_AppConfig_TheIssue, "T"));
			AppConfig.setCityID(Sharescans.getString(Share_AppConfig_City, ""));
			AppConfig.setHeadImgUrl(Sharescans.getString(
					Share_AppConfig_HeadImage, ""));
			// Always "0" here, whatever SaveLoginInfo stored under the IMState key.
			AppConfig.setIMState("0");
			AppConfig.setIMPassword(Sharescans.getString(
					Share_AppConfig_IMPassword, ""));
			AppConfig.setIfSendWealth(Sharescans.getString(
					Share_AppConfig_IfSendWealth, ""));
			AppConfig.setYinsi(Sharescans.getBoolean(Share_AppConfig_IfYinsi,
					false));
			AppConfig.setTuijian(Sharescans.getBoolean(
					Share_AppConfig_IfTuijian, true));

		} catch (Exception ex) {
		}

		// Never null; if a read throws, the fields set before the failure are kept and the rest
		// keep their defaults.
		return AppConfig;
	}

	/**
	 * 设置登录信息
	 * **/
	public void SaveLoginInfo(XmlGetRegAppLogin AppLoginXML, String LoginID) {
		// Each of the 14 keys is written with its own commit. If AppLoginXML is null, the login id
		// is already written when the next line throws, and no broadcast is sent.
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			Sharescans.edit()
					.putString(Share_AppConfig_LoginId, LoginID).commit();// 登录账号
			Sharescans.edit()
					.putString(Share_AppConfig_SysID, AppLoginXML.SysID)
					.commit();// 系统用户编号
			Sharescans.edit()
					.putString(Share_AppConfig_UserName, AppLoginXML.UserName)
					.commit();// 用户昵称
			Sharescans.edit()
					.putString(Share_AppConfig_RealName, AppLoginXML.RealName)
					.commit();// 真实姓名
			Sharescans.edit()
					.putString(Share_AppConfig_UserRank, AppLoginXML.UserRank)
					.commit();// 等级积分
			Sharescans.edit()
					.putString(Share_AppConfig_Birthday, AppLoginXML.Birthday)
					.commit();// 生日
			Sharescans.edit().putString(Share_AppConfig_Sex, AppLoginXML.Sex)
					.commit();// 性别
			Sharescans.edit()
					.putString(Share_AppConfig_TheLabel, AppLoginXML.TheLabel)
					.commit();// 标签
			// The app version from the login reply is kept under the TheIssue key.
			Sharescans.edit()
					.putString(Share_AppConfig_TheIssue, AppLoginXML.AppVer)
					.commit();
			Sharescans.edit().putString(Share_AppConfig_City, AppLoginXML.CityID)
					.commit();// 隶属的城市id
			// The value is passed through CommFunClass.getHeadImgUrl before it is stored.
			Sharescans.edit()
					.putString(Share_AppConfig_HeadImage,CommFunClass.getHeadImgUrl(AppLoginXML.HeadImgUrl))
					.commit();// 头像地址
			Sharescans.edit()
					.putString(Share_AppConfig_IMState, AppLoginXML.IMState)
					.commit();// IM状态
			Sharescans.edit()
					.putString(Share_AppConfig_IMPassword, AppLoginXML.IMPassword)
					.commit();// IM密码
			Sharescans.edit()
					.putString(Share_AppConfig_IfSendWealth, AppLoginXML.IfSendWealth)
					.commit();
			// 修改用户资料广播（发送）
			this.sendBroadcast(new Intent("android.intent.action.UpdateUser"));
		} catch (Exception ex) {
		}
	}

	/**
	 * 为注册用户设置会员信息
	 * **/
	public void SaveUserMember(XmlGetRegAppLogin AppLoginXML) {
		// Updates only SysID, UserRank, HeadImage and IfSendWealth. The UpdateUser broadcast goes
		// out only if all four writes finish.
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			Sharescans.edit()
					.putString(Share_AppConfig_SysID, AppLoginXML.SysID)
					.commit();// 系统用户编号
			Sharescans.edit()
					.putString(Share_AppConfig_UserRank, AppLoginXML.UserRank)
					.commit();// 等级积分
			Sharescans.edit()
					.putString(Share_AppConfig_HeadImage,CommFunClass.getHeadImgUrl(AppLoginXML.HeadImgUrl))
					.commit();// 头像地址
			Sharescans.edit()
					.putString(Share_AppConfig_IfSendWealth, AppLoginXML.IfSendWealth)
					.commit();
			// 修改用户资料广播（发送）
			this.sendBroadcast(new Intent("android.intent.action.UpdateUser"));
		} catch (Exception ex) {
		}
	}

	/**
	 * 清除登录信息
	 * **/
	public void ClearLoginInfo() {
		// Not inside a try, so errors reach the caller. LoginId, HeadImage, IM values,
		// IfSendWealth and TheIssue are left as they were.
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// Writing "0" rather than removing the key is what ifLogin reads as logged out.
		Sharescans.edit().putString(Share_AppConfig_SysID, "0").commit();// 系统用户编号
		Sharescans.edit().putString(Share_AppConfig_UserName, "").commit();// 用户昵称
		Sharescans.edit().putString(Share_AppConfig_RealName, "").commit();// 真实姓名
		Sharescans.edit().putString(Share_AppConfig_UserRank, "").commit();// 等级积分
		Sharescans.edit().putString(Share_AppConfig_Birthday, "").commit();// 生日
		Sharescans.edit().putString(Share_AppConfig_Sex, "").commit();// 性别
		Sharescans.edit().putString(Share_AppConfig_TheLabel, "").commit();// 标签
		Sharescans.edit().putString(Share_AppConfig_City, "").commit();// 隶属的城市id

		// 修改用户资料广播（发送）
		this.sendBroadcast(new Intent("android.intent.action.UpdateUser"));
	}

	/**
	 * 保持留言筛选状态
	 * */
	public void SaveGuolv(String bGuolv) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// Read back by GetBaseAppConfig with "" as the default.
		Sharescans.edit().putString(Share_AppConfig_Guolv, bGuolv).commit();
	}

	/**
	 * 保持欢迎页名称
	 * */
	public void SaveWelcome(String bWelcome) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		Sharescans.edit().putString(Share_AppConfig_Welcome, bWelcome).commit();
	}

	/**
	 * 保持索引页启动状态
	 * */
	public void SaveIfOpenGuide(boolean bIfOpenGuide) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// GetBaseAppConfig reads this flag back with false as the default.
		Sharescans.edit()
				.putBoolean(Share_AppConfig_IfOpenGuide, bIfOpenGuide).commit();
	}

	/**
	 * 保持隐私状态
	 * */
	public void SaveIfYinsi(boolean bIfYinsi) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		Sharescans.edit().putBoolean(Share_AppConfig_IfYinsi, bIfYinsi)
				.commit();
	}

	/**
	 * 保存推荐状态
	 * */
	public void SaveIfTuijian(boolean bIfTuijian) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// GetBaseAppConfig defaults this flag to true when it was never saved.
		Sharescans.edit().putBoolean(Share_AppConfig_IfTuijian, bIfTuijian)
				.commit();
	}

	/**
	 * 保存用户等级
	 * */
	public void SaveUserRank(String userRank) {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		Sharescans.edit().putString(Share_AppConfig_UserRank, userRank).commit();
	}

	/**
	 * 保存应用评价次数
	 */
	public void SaveAppPingjia() {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// Reads the count and writes it back plus one; for example, 4 becomes 5, and after that
		// ifAppPingjia returns true.
		Sharescans.edit()
				.putInt(Share_AppConfig_AppPingjia, this.getAppPingjia() + 1)
				.commit();
	}

	/**
	 * 读取已经评价次数
	 * */
	public int getAppPingjia() {
		int aPingjia = 0;
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			// Gives 0 when the key has never been written or the read throws.
			aPingjia = Sharescans.getInt(Share_AppConfig_AppPingjia, 0);
		} catch (Exception ex) {
		}
		return aPingjia;
	}

	/**
	 * 判断是否需要提示评价
	 * */
	public boolean ifAppPingjia() {
		boolean ifPingjia = false;
		try {
			int aPingjia = this.getAppPingjia();
			// Only a count of exactly 5 asks for a rating; at 6 and beyond it returns false again.
			if (aPingjia == 5) {
				ifPingjia = true;
			}
		} catch (Exception ex) {
		}
		return ifPingjia;
	}

	/**
	 * 读取最近一次搜索淘宝的日期
	 * */
	public String getDayTaobao() {
		String dTaobao = "";
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			dTaobao = Sharescans.getString(Share_AppConfig_DayTaobao, "");
		} catch (Exception ex) {
		}
		return dTaobao;
	}

	/**
	 * 记录今日已搜索淘宝
	 * */
	public void setDayTaobao() {
		SharedPreferences Sharescans = getSharedPreferences(
				Share_AppConfig_Tag, Share_Mode);
		// Stores today's yyyy-MM-dd string, which ifDayTaobao compares against.
		Sharescans
				.edit()
				.putString(Share_AppConfig_DayTaobao,
						CommFunClass.getDateFormat("yyyy-MM-dd")).commit();
	}

	/**
	 * 判断今日是否尚未搜索过淘宝
	 * */
	public boolean ifDayTaobao() {
		boolean ifTaobao = true;
		try {
			String nowDay = CommFunClass.getDateFormat("yyyy-MM-dd");
			String nowDB = this.getDayTaobao();
			// On a first run the stored value is "", which never equals today, so the method
			// returns true.
			if (nowDB.equals(nowDay)) {
				ifTaobao = false;
			}
		} catch (Exception ex) {
		}
		return ifTaobao;
	}

	/**
	 * 是否登录状态
	 * */
	public boolean ifLogin() {
		boolean Loginflag = false;
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			// Absent and "0" both count as logged out; any other value counts as logged in.
			String s = Sharescans.getString(Share_AppConfig_SysID, "");
			if (TextUtils.isEmpty(s))
				return false;
			if (s.equals("0"))
				return false;
			Loginflag = true;
		} catch (Exception ex) {
		}
		return Loginflag;
	}

	/**
	 * 判断是否需要完善信息
	 * */
	public boolean OpenEditInfo() {
		boolean IsEditInfo = false;
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);
			String UserName = Sharescans.getString(
					Share_AppConfig_UserName, "");
			String HeadImgUrl = Sharescans.getString(
					Share_AppConfig_HeadImage, "");

			// The head image is checked first, so a user missing both fields sees only the head
			// image toast.
			if (CommFunClass.IsEmpty(HeadImgUrl)) {
				IsEditInfo = true;
				CommFunClass.showLongToast("请设置你的头像");
			} else if (CommFunClass.IsEmpty(UserName)
					|| UserName.equals("请您修改名称")) {
				// The placeholder name "请您修改名称" counts as unset, the same as an empty name.
				IsEditInfo = true;
				CommFunClass.showLongToast("请设置你的昵称");
			}
			if (IsEditInfo) {
				// Opens the edit screen with the application as context whenever either field is
				// missing.
				FormHelper.OpenEditUserInfo(this.getInstance());
			}
		} catch (Exception ex) {
			// Returns false on any exception, even if a missing field was already found.
			return false;
		}
		return IsEditInfo;
	}

	/**
	 * 检查是否填齐了资料
	 * */
	public boolean IfEditInfo() {
		boolean IsEditInfo = false;
		try {
			SharedPreferences Sharescans = getSharedPreferences(
					Share_AppConfig_Tag, Share_Mode);

			String sex = Sharescans.getString(Share_AppConfig_Sex, "");
			String birthday = Sharescans.getString(Share_AppConfig_Birthday, "");
			String cityID = Sharescans.getString(Share_AppConfig_City, "");

			// Checks sex, then birthday, then city, and shows a toast for the first missing one
			// only. Unlike OpenEditInfo, it opens no screen.
			if (CommFunClass.IsEmpty(sex)) {
				CommFunClass.showLongToast("请设置你的性别");
				IsEditInfo = true;
			} else if (CommFunClass.IsEmpty(birthday)) {
				CommFunClass.showLongToast("请设置你的生日");
				IsEditInfo = true;
			} else if (CommFunClass.IsEmpty(cityID)) {
				CommFunClass.showLongToast("请设置所属城市");
				IsEditInfo = true;
			}
		} catch (Exception ex) {
		}

		return IsEditInfo;
	}

	// 应用程序的activity,便于控制
	private List<Activity> ActivityList = new ArrayList<Activity>();

	/**
	 * 激活Activity
	 * 
	 * @param act
	 */
	public void addActivity(Activity act) {
		try {
			// Nothing here removes entries, so finished Activities stay in the list until exitApp
			// runs.
			ActivityList.add(act);
		} catch (Exception ex) {
		}
	}

	/*
	 * 退出应用程序
	 */
	public void exitApp(Context context) {
		try {

			for (Activity activity : ActivityList) {
				if (activity != null) {
					// Finishes each Activity still in the list before System.exit(0) ends the
					// whole process.
					activity.finish();
				}
			}

			System.exit(0);
		} catch (Exception ex) {
		}
	}

	/**
	 * 当前手机位置
	 */
	public SerializableLocation currentLocation = new SerializableLocation();

	/**
	 * Fills currentLocation each time the location callback fires.
	 */
	public GetLocationInterface getLocationData = new GetLocationInterface() {
		@Override
		public void onGetBaiduLoc(double lat, double lng, String cityno,
				String cityname, String detailaddr) {
			// An empty city name is treated as a failed fix: coordinates are set to 0.0 and the
			// placeholder names "未知城市" and "未知地址" are used.
			if (CommFunClass.IsEmpty(cityname)) {// 定位失败
				currentLocation.setLatitude(0.0);
				currentLocation.setLongitude(0.0);
				currentLocation.setLongName("未知城市");
				currentLocation.setAddress("未知地址");
				Map<String, Object> city = CitysDBUtil.getInstance(mInstance)
						.getByCityName(cityname);
				if (city != null) {
					// Set only when the lookup by the empty name returns a row; otherwise the city
					// number and short name keep their old values.
					currentLocation.setCityNo("100000");
					currentLocation.setShortName("未知");
				}
			} else {
				currentLocation.setLatitude(lat);
				currentLocation.setLongitude(lng);
				currentLocation.setLongName(cityname);
				currentLocation.setAddress(detailaddr);
				Map<String, Object> city = CitysDBUtil.getInstance(mInstance)
						.getByCityName(cityname);
				if (city != null) {
					// The city number and short name come from the ID and SHORTNAME columns of the
					// row matched by city name.
					currentLocation.setCityNo(city.get("ID").toString());
					currentLocation.setShortName(city.get("SHORTNAME")
							.toString());
				}
			}
			// Stamped on both branches, so it records the time of the last callback, not of the
			// last good fix.
			currentLocation.setLastupdatetime(new Date());
		}
	};

}
