/*
 * Runs a read-aloud and recite screen for one passage. The passage is fetched over HTTP on a
 * background thread and split into lines with their pinyin for a list adapter. While recording,
 * microphone audio goes to a file; in recite mode speech recognition runs at the same time, and
 * its text is then laid over the lines character by character. The calls run in this order:
 * onCreate, initView, initClick, initData (reads the intent extras and creates the recognizer),
 * then getGuoxueTest, whose success callback calls initDetail to build the list. isRecording,
 * StudyType and ok_result are shared by the click handlers, the recognizer callback and
 * stopRecord.
 */
package ui.guoxue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.views.RadarView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuwen.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.GuoxueTestAdapter;
import data.entity.XmlLangduDetail;
import data.entity.XmlLangduPinyin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 国学社区- 背诵功能*/
public class StudyReciteActivity extends BaseActivity implements EventListener {
	Button btnClose;
	TextView tvTitle,tvPrev,tvSetting,tvPlay,tvNext;
	ImageView ivRecord,ivRecite;
	RadarView rvRecord;
	MyListView lvDatalist;
	/**
	 * GuoxueId and LangduId go out with every request; initDetail replaces LangduId with the
	 * loaded item's SysID, so prev and next are asked for relative to the item on screen.
	 */
	private String GuoxueId,LangduId,StudyType;
	private String  soundFile;
	private XmlLangduDetail langduDetail;
	private MediaPlayer music = null;
	private MediaRecorder recorder=null;
	/**
	 * True from Record until stopRecord or stopAppRecord runs; while true, prev, next and play
	 * only show a toast.
	 */
	private Boolean isRecording = false;
	private EventManager asr;
	/**
	 * Holds only the latest partial recognition text; each asr.partial event overwrites it.
	 */
	private String final_result = "";
	/**
	 * Joined recognition text for the whole recitation; Record clears it in recite mode, and prev
	 * and next clear it as well.
	 */
	private String ok_result = "";
	private List<XmlLangduPinyin> datalist;
	private GuoxueTestAdapter gxTestAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks for the microphone permission before the layout exists; the outcome reaches
		// setPermissionHandler or onRequestPermissionsResult.
		PermissionNewUtils.settingPermissionNew(this, setPermission_Req, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guoxue_studyrecite);
		initView();
		initClick();
		initData();
		// initData must run first, because the request thread reads GuoxueId and LangduId.
		getGuoxueTest("current");
	}

	@Override
	public void onEvent(String name, String params, byte[] data, int offset, int length) {
		// Any event that carries payload bytes has them shown as text, whatever its name.
		if (length > 0 && data.length > 0) {
			String rtn=", 语义解析结果："+(new String(data, offset, length));
			CommFunClass.ShowErrorInfo(rtn);
		}
		if (name.equals("asr.ready")) {
			// 引擎准备就绪，可以开始说话
			CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
        	CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
        } else if (name.equals("asr.end")) {
			// 检测到用户的已经停止说话
        	CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
        	if (params != null && !params.isEmpty()) {
        		CommFunClass.ShowErrorInfo("params :" + params);
        	}
        } else if (name.equals("asr.partial")) {
         // 识别临时识别结果
			CommFunClass.ShowErrorInfo("识别临时识别结果");
        	if (params != null && !params.isEmpty()) {
        		CommFunClass.ShowErrorInfo("params :" + params);
        	}
        	final_result=CommFunYuyin.parseAsrPartialJsonData(params);
        } else if (name.equals("asr.finish")) {
 			if (params != null && !params.isEmpty()) {
 				CommFunClass.ShowErrorInfo("params :" + params);
			}
			// When parseAsrFinishJsonData returns true, the last partial is taken as that
			// segment's final text. For example, partials "床前" and then "床前明月光" followed by a
			// finish add "床前明月光"; the next segment is appended after it.
			if(CommFunYuyin.parseAsrFinishJsonData(params))
			{
				ok_result=ok_result+final_result;
				CommFunClass.ShowErrorInfo("最终解析结果:"+ok_result);
			}
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// Recognition is cancelled whenever the screen leaves the foreground.
		asr.send("asr.cancel", "{}", null, 0, 0);
	}

	@Override
	protected void onDestroy() {
		if(music!=null)
		{
			music.release();
		}
		// A recording still running is stopped and let go.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder=null;
		}
		// The listener is removed after the cancel is sent, so the cancel's own events can still
		// reach onEvent.
		asr.send("asr.cancel", "{}", null, 0, 0);
		asr.unregisterListener(this);
		super.onDestroy();
	}

	private void initView() {
		btnClose=(Button) this.findViewById(R.id.btnClose);
		tvTitle=(TextView) this.findViewById(R.id.tvTitle);
		ivRecord=(ImageView) this.findViewById(R.id.ivRecord);
		rvRecord=(RadarView) this.findViewById(R.id.rvRecord);
		tvPrev=(TextView) this.findViewById(R.id.tvPrev);
		tvSetting=(TextView) this.findViewById(R.id.tvSetting);
		tvPlay=(TextView) this.findViewById(R.id.tvPlay);
		tvNext=(TextView) this.findViewById(R.id.tvNext);
		ivRecite=(ImageView) this.findViewById(R.id.ivRecite);
		lvDatalist=(MyListView) this.findViewById(R.id.lvDatalist);
	}
	private void initClick() {
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is read again in stopRecord, so the mode in force when recording stops
				// decides whether the alignment runs.
				if(StudyType.equals("langdu"))
				{
					tvSetting.setText("背诵");
					StudyType="recite";
					Drawable settingDrawable = getResources().getDrawable(R.mipmap.icon_setrecite);
					settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight());		
					tvSetting.setCompoundDrawables(null, settingDrawable, null, null);
				}else {
					tvSetting.setText("朗读");
					StudyType="langdu";
					Drawable settingDrawable = getResources().getDrawable(R.mipmap.icon_setlangdu);
					settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight());		
					tvSetting.setCompoundDrawables(null, settingDrawable, null, null);
				}
			}
		});
		tvPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isRecording) {
					CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
				}else{
					// Clearing here keeps the previous item's recognized text from being aligned
					// onto the next item.
					ok_result="";
					getGuoxueTest("prev");
				}
			}
		});
		tvNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isRecording) {
					CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
				}else{
					ok_result="";
					getGuoxueTest("next");
				}
			}
		});
		tvPlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isRecording) {
					CommFunClass.showShortToast("先停止朗读练习，才能继续操作");
				}else{
					// soundFile is also the path Record writes to, so after a recording, play
					// reads the recorded file.
					try {
						// The previous playback is let go before a new one starts.
						if (music != null) music.release();
						music=new MediaPlayer();
						music.setDataSource(soundFile);
						music.prepare();
						music.start();
					} catch (Exception e) {
						// 音频无法播放时忽略
					}
				}
			}
		});
		ivRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping waits one second through stopAppRecord. Each extra tap in that second
				// posts another stop; stopRecord then skips the recorder because it is null, but
				// redoes the rest.
				if (isRecording){
					Handler handler=new Handler();
					handler.postDelayed(stopAppRecord,1000);
					
				}else {
					Record();
				}
			}
		});
		rvRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isRecording){
					Handler handler=new Handler();
					handler.postDelayed(stopAppRecord,1000);
				}else {
					Record();
				}
			}
		});
	}
	/**
	 * Starts the file recording, and in recite mode also starts recognition, hides the text and
	 * shows the recite image.
	 */
	private void Record()
	{
		isRecording=true;
		recorder=new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder needs source, format, file and encoder set in this order before prepare.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(soundFile);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			recorder.prepare();
		} catch (IOException e) {
			// Nothing can be recorded: the recorder is let go and the page stays idle.
			recorder.release();
			recorder=null;
			isRecording=false;
			return;
		}
		recorder.start();
		
		ivRecord.setVisibility(View.GONE);
		rvRecord.setVisibility(View.VISIBLE);
		if(StudyType.equals("recite"))
		{
			final_result = "";
		 	ok_result="";
			// Any earlier recognition session is stopped before StartASR opens a new one.
			asr.send("asr.stop", null, null, 0, 0);
			CommFunYuyin.StartASR(getApplicationContext(),0,false,false,asr);
			tvTitle.setText("正在背诵中...");
			lvDatalist.setVisibility(View.GONE);
			ivRecite.setVisibility(View.VISIBLE);
		}else {
			lvDatalist.setVisibility(View.VISIBLE);
			ivRecite.setVisibility(View.GONE);
		}
	}
	/**
	 * Releases the recorder, stops recognition and, in recite mode, rebuilds each line's AudioText
	 * from ok_result.
	 */
	private void stopRecord()
	{
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder=null;
		}
		ivRecord.setVisibility(View.VISIBLE);
		rvRecord.setVisibility(View.GONE);
		isRecording=false;
		asr.send("asr.stop", null, null, 0, 0);
		if(StudyType.equals("recite"))
		{
			// 按拼音位置把识别文字逐字对应到原文，空格位置保留原字，不足部分用"$"占位
			XmlLangduPinyin langduPinyinData;
			// keyCount moves through ok_result across all lines, so the recognized text fills the
			// lines in order.
			int keyCount=0;
			int len=ok_result.length();			
			for (int i = 0; i <datalist.size(); i++) {
				langduPinyinData=datalist.get(i);
				String[] pinyinArray = langduPinyinData.Pinyin.split(","); 
				langduPinyinData.AudioText="";
				for (int j = 0; j < pinyinArray.length; j++) {
					// A pinyin entry of " " keeps the original character at the same index j of
					// Text. This needs Text to be at least as long as the pinyin list.
					if(pinyinArray[j].equals(" "))
					{
						langduPinyinData.AudioText=langduPinyinData.AudioText+langduPinyinData.Text.charAt(j);
					}else {

						if(keyCount<len)
						{
							langduPinyinData.AudioText=langduPinyinData.AudioText+ok_result.charAt(keyCount);
							keyCount++;
						}else {
							// Example: Text "床前 明", Pinyin "chuang,qian, ,ming" and ok_result "床钱"
							// give AudioText "床钱 $". Recognized characters beyond the last slot
							// are dropped.
							langduPinyinData.AudioText=langduPinyinData.AudioText+"$";
						}
						
					}
				}
			}
			// The adapter shares datalist, so notifying it is enough to redraw the edited lines.
			gxTestAdapter.notifyDataSetChanged();
			lvDatalist.setVisibility(View.VISIBLE);
			ivRecite.setVisibility(View.GONE);
			tvTitle.setText(langduDetail.Title);
		}
	
	}
   /**
    * Posted with a one-second delay by both record controls; it clears isRecording before
    * stopRecord runs.
    */
   Runnable stopAppRecord=new Runnable() {
		@Override
		public void run() {
			isRecording=false;
			stopRecord();
		}
	};
	
	private void initData()
	{
		// The three extras are those put by openStudyRecite; studyType must not be null, because
		// it is compared with equals.
		GuoxueId=this.getIntent().getStringExtra("guoxueId");
		LangduId=this.getIntent().getStringExtra("langduId");
		StudyType=this.getIntent().getStringExtra("studyType");
		// Any value other than "recite" is stored as "langdu", so StudyType only ever holds those
		// two values.
		if(StudyType.equals("recite"))
		{
			tvSetting.setText("背诵");
			StudyType="recite";
			Drawable settingDrawable = getResources().getDrawable(R.mipmap.icon_setrecite);
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight());		
			tvSetting.setCompoundDrawables(null, settingDrawable, null, null);
		}else {
			tvSetting.setText("朗读");
			StudyType="langdu";
			Drawable settingDrawable = getResources().getDrawable(R.mipmap.icon_setlangdu);
			settingDrawable.setBounds(0, 0, settingDrawable.getMinimumWidth(), settingDrawable.getMinimumHeight());		
			tvSetting.setCompoundDrawables(null, settingDrawable, null, null);
		}
		//获得语音识别实例
		asr = EventManagerFactory.create(this, "asr");
        //注册语音识别自定义输出事件
		asr.registerListener(this);
	}
	/**
	 * Builds the line list for the loaded langduDetail and resets the screen to idle.
	 */
	private void initDetail()
	{
		isRecording=false;
		// The audio path depends on the item's SysID, so each item has its own play and record
		// file.
		soundFile=BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_guoxueplay_" + langduDetail.SysID + ".mp3");	
		LangduId=langduDetail.SysID;
		tvTitle.setText(langduDetail.Title);
		ivRecord.setVisibility(View.VISIBLE);
		rvRecord.setVisibility(View.GONE);
		rvRecord.startSearch();
		
		
		datalist=new ArrayList<XmlLangduPinyin>();
		// Both '$' and '&' end a line. For example, "床前明月光$疑是地上霜" gives two lines.
		String[] arrText = langduDetail.TContext.replace("$","&").split("&");
		String[] arrPinyin = langduDetail.PContext.replace("$","&").split("&");
		for (int i = 0; i < arrText.length; i++) {
			XmlLangduPinyin langduPinyinData=new XmlLangduPinyin();
			langduPinyinData.SysID=""+(i+1);
			langduPinyinData.Text=arrText[i];
			// Each pinyin entry has the form "time#pinyin". arrPinyin needs at least as many
			// entries as arrText, and each entry needs a '#', or indexing fails.
			String[] py = arrPinyin[i].split("#");
			langduPinyinData.Pinyin = py[1];
			langduPinyinData.ShowTime = py[0];
			langduPinyinData.IsCheck = "false";
			datalist.add(langduPinyinData);
		}
		gxTestAdapter=new GuoxueTestAdapter(this, datalist);
		lvDatalist.setAdapter(gxTestAdapter);
	}
	/**
	 * getDataType is "current", "prev" or "next"; the reply arrives as XML in mHandlerSuccess.
	 */
	private void  getGuoxueTest(final String getDataType)
	{
		HttpHandler mHttpHandler=new HttpHandler(new HandlerCallback() {
			
			@Override
			public void mHandlerSuccess(Object objStringXML, int requestType) {
				try {
					langduDetail = new XmlLangduDetail();
					ByteArrayInputStream objInputStream = new ByteArrayInputStream(objStringXML.toString().getBytes());
					XmlUtils.streamText2Model(objInputStream, langduDetail);
					if(langduDetail!=null)
					{
						// The SysID values "prev", "next" and "NoCharge" mean there is no item to
						// show, so the current list stays as it is.
						if(langduDetail.SysID.equals("prev"))
						{
							CommFunClass.showShortToast("已经是第一条数据");
						}else if(langduDetail.SysID.equals("next")) {
							CommFunClass.showShortToast("已经是最后一条数据");
						}else if(langduDetail.SysID.equals("NoCharge")) {
							CommFunClass.showShortToast("此内容需要会员身份才能打开");
						}else {
							initDetail();
						}	
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void mHandlerFail(boolean connectTimeOut) {
				
			}
		});
		new Thread() {
			public void run() {
				try {
					// what codes used here: -1 means no network, 1 means success with txt, -4
					// means a non-200 reply, and -3 (in the catch) means an exception.
					int what = -1;
					String txt=null;
					// The do/while(false) lets break skip the request and still fall through to
					// sending the message.
					do {
						if (!NetworkUtils.getCacheNetState()) {
							what = -1;
							break;
						}
						BaseAppConfig mAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
						Map<String, String> params = new HashMap<String, String>();
						params.put("UserID", mAppConfig.getSysID());
						params.put("GuoxueId", GuoxueId);
						params.put("LangduId", LangduId);
						params.put("DataType", getDataType);
						// The parameters are encoded into the URL path by getHttpRequestXML; the
						// POST sends no body.
						String url=AppConstants.App_AppOprUrl+"SGuoxue/getGuoxueTest/"+CommFunClass.getHttpRequestXML(params);
						URL urls = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
						conn.setRequestMethod("POST");
						// Only reading is limited, to five seconds; no connect timeout is set.
						conn.setReadTimeout(5000);							
						if (conn.getResponseCode() == 200) {
							txt=CommFunClass.getUTF8String(conn.getInputStream());
							what = 1;
						} else {
							what = -4;
						}
					} while (false);
					Message msg = mHttpHandler.obtainMessage();
					msg.what = what;
					msg.obj = txt;
					mHttpHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHttpHandler.obtainMessage();
					msg.what = -3;
					mHttpHandler.sendMessage(msg);
				}
			}
		}.start();
		
	}
	/*打开当前Activity*/
	public static void openStudyRecite(Activity pContext,String pGuoxueId,String pLangduId,String pStudyType) {
		// studyType "recite" opens recite mode; any other value opens read-aloud mode.
		Intent intent = new Intent(pContext, StudyReciteActivity.class);
		intent.putExtra("guoxueId", pGuoxueId);
		intent.putExtra("langduId", pLangduId);
		intent.putExtra("studyType", pStudyType);
		pContext.startActivity(intent);
	}

	//授权部分-----------------------------------------------------------------
	private static final int setPermission_Req=PermissionNewUtils.code_permission_RECORD_AUDIO;
	/**
	 * The HTML message shared by setPermissionHandler and updatePermissions; an empty value means
	 * the panel is hidden.
	 */
	String getShowPermission="";
	/**
	 * The message's what carries the request code: the code itself means explain the request, and
	 * the code plus one means granted. The activity to use comes in msg.obj.
	 */
	Handler setPermissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity) msg.obj;
			Boolean isGranted=false;
			int permissionCode=setPermission_Req;
			// 偶数时显示权限说明，奇数时不处理
			if(msg.what%2==0) {permissionCode=msg.what;isGranted=false;}
			else {permissionCode=msg.what-1;isGranted=true;}

			if(!isGranted)
			{
				// Only the record-audio code has a text; for any other code, the panel shows
				// whatever message was set before.
				switch (permissionCode) {
					case setPermission_Req:
						getShowPermission="<strong>获取录音权限说明</strong>：国学内容学习，需要使用麦克风录音权限。";
						break;
				}
				LinearLayout layoutPermission=(LinearLayout) findViewById(R.id.layoutPermission);
				TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first permission and its first result are checked. An empty message hides the
		// panel one second later in updatePermissions.
		// An interrupted request delivers empty arrays; it counts as cancelled.
		if (grantResults.length == 0) return;
		String sPermission=permissions[0];
		if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
			getShowPermission="";
		}
		else{
			if(sPermission.equals(Manifest.permission.RECORD_AUDIO)){
				getShowPermission="<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
			}
		}
		// The panel is updated one second later through updatePermissions.
		Handler handler=new Handler();
		handler.postDelayed(updatePermissions,1000);
	}
	/**
	 * Shows the permission panel with the stored message, or hides it when the message is empty.
	 */
	Runnable updatePermissions=new Runnable() {
		@Override
		public void run() {
			LinearLayout layoutPermission=(LinearLayout) findViewById(R.id.layoutPermission);
			TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);
			if(CommFunClass.IsEmpty(getShowPermission))
			{
				layoutPermission.setVisibility(View.GONE);
			}else {
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
}
