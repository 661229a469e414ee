/*
 * Lets the signed-in user view and edit their profile. On creation, two worker threads fetch the
 * full profile and a read, collect and points summary, and post each raw XML reply to its
 * HttpHandler, whose callback parses it and fills the views. Tapping a field opens an editor
 * activity, a picker or a date picker. The returned value updates the view at once, while a worker
 * thread posts the change to the server; on a success reply, every field except the signature is
 * written into the saved login info by SettingSuccess. The avatar goes through pick or take photo,
 * crop, downsample, JPEG and Base64, then upload. Every request builds its URL from App_AppComUrl,
 * a server action path and the XML from CommFunClass.getHttpRequestXML, and sends it as a POST.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.datepick.MyAlertDialog;
import com.zaldevel.datepick.MyDatePick;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;

public class EditUserActivity extends BaseImageActivity {
    TextView tvBack;
    TextView tvShare;
    ScrollView scrollView;
    TextView tvUserNames;
    TextView tvAge;
    TextView tvUserID;
    TextView tvCityName;
    TextView tvSignature;
    TextView tvIntegral;
    TextView tvReadNum;
    TextView tvCollect;
    RoundImageView rivHeadIcon;
    ImageView ivHeadFlag;
    ImageView ivHeadPB;
    TextView tvMemberNo;
    TextView tvWorkUnit;
    TextView tvUserRank;
    TextView tvUserName;
    TextView tvSex;
    TextView tvBirthday;
    TextView tvTheLabel;
    ImageTextButton BtnDelUser;

    private String ShareImageUrl = "";

    /**
     * Receives the what code and reply text from getMyselfInfo's worker thread, and its callback
     * splits the reply into the read, collect and points counts. Declared as Handler, but the
     * object is an HttpHandler built in initHandler, so it is null until that runs.
     */
    Handler myselfhandler = null;

    /**
     * Profile model shared by the whole screen. The getUserAllInfo reply is parsed into it,
     * setUserInfo reads it, the click listeners take their start values from it and
     * onActivityResult writes edited values back. It is never reassigned, so every step sees the
     * same object.
     */
    private XmlUserInfo userXML = new XmlUserInfo();
    /**
     * Built in initHandler before getUserInfo starts its thread; that thread calls obtainMessage
     * on it, so the call order in onCreate matters.
     */
    private HttpHandler getUserInfohandler = null;

    /**
     * Read once when the activity object is constructed. Only the tvAge click listener uses this
     * copy; every other method fetches the config again when it runs.
     */
    BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();

    /**
     * Request codes for the editor activities. They differ from the photo request ids 10001, 20001
     * and 30001 handled below.
     */
    // FragmentActivity, under BaseActivity, takes request codes of 16 bits only.
    public static final int Private_Activity_Result_UserName = 9905;
    public static final int Private_Activity_Result_Signature = 9906;
    public static final int Private_Activity_Result_Sex = 9908;
    public static final int Private_Activity_Result_Thelabel = 9909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituser);
        // Views must be bound before the handlers and listeners that touch them, and both handlers
        // must exist before the two fetch threads message them. The two fetches run in parallel,
        // so their replies may arrive in either order.
        initView();
        initHandler();
        initClick();
        getUserInfo();
        getMyselfInfo();
    }

    @Override
    public void onPickPhotoSuccess(List<String> getImageList, int requestId, int arg) {
        super.onPickPhotoSuccess(getImageList, requestId, arg);
        switch (requestId) {
            case 20001:
                // Each picked path gets its own crop call with the same arguments and the same
                // ImageHead output location, so picking several images starts several crops. Only
                // request id 20001 is acted on after the base class handling.
                for (int i = 0; i < getImageList.size(); i++) {
                    CropPhotoNew(getImageList.get(i), 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
                }
                break;
        }
    }

    @Override
    public void onTackPhotoSuccess(String getImage, int requestId, int arg) {
        super.onTackPhotoSuccess(getImage, requestId, arg);
        switch (requestId) {
            case 10001:
                // A camera result with request id 10001 goes into the same crop as a picked image.
                CropPhotoNew(getImage, 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
                break;
        }
    }

    @Override  //保存到临时目录，并压缩照片分辨率
    public void onCropPhotoSuccess(String getImage, int requestId, int arg){
        super.onCropPhotoSuccess(getImage, requestId, arg);
        // Only crop results with request id 30001 are handled; the cropped image becomes the
        // avatar, shown locally and then uploaded.
        if (requestId == 30001)  {
            BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
            // The working copy is named after the user's SysID with a ".jpg_" suffix inside the
            // ImageHead folder, so SysID 123 gives "123.jpg_".
            String file = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + appConfig.getSysID() + ".jpg_";
            File userHeadImage = new File(file);
            // An older copy from an earlier crop is removed first, so copyFile writes a fresh file
            // under the same name.
            if (userHeadImage.exists()) {
                userHeadImage.delete();
            }
            FileUtils.copyFile(getImage,file);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size into outWidth and outHeight without
            // allocating pixels. The flag is cleared before the second decode, which then returns
            // a real bitmap scaled down by inSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inJustDecodeBounds = false;
            // A 1200 by 900 crop gives a factor of 8 from calculateSampleSize, so the decoded
            // bitmap is about 150 by 112.
            options.inSampleSize = calculateSampleSize(options,100,100);  //压缩到100宽高以内
            Bitmap smallBitmap = BitmapFactory.decodeFile(file, options);
            rivHeadIcon.setImageBitmap(smallBitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap shown in the round view is the same one compressed, as JPEG at quality
            // 60, so the upload has the preview's downsampled size.
            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            // With the DEFAULT flag, Android's Base64 wraps its output with line breaks every 76
            // characters. The string goes unchanged to setUserHeadIcon as imageData.
            String userheadImage =  Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            // The preview is set before the upload starts. If the upload fails, nothing reverts
            // it, and the saved config changes only when the server replies with something other
            // than "false".
            setUserHeadIcon(userheadImage);
        }
    }

    /**
     * Returns a power of two for inSampleSize. It doubles the factor while half of either source
     * side, divided by the factor, is still above the requested size, so each decoded side ends at
     * most about twice the request. For 1200 by 900 against 100 by 100, the halves are 600 and
     * 450. Factors 1, 2 and 4 leave 600, 300 and 150 above 100; factor 8 gives 75 and 56, so 8 is
     * returned. A 150 by 150 image returns 1, because 75 is not above 100.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int dh = options.outHeight;
        final int dw = options.outWidth;
        int inSampleSize = 1;
        // An image that fits the request on both sides keeps factor 1. So do sizes of zero or
        // below from a failed bounds decode.
        if (dh > reqHeight || dw > reqWidth) {
            final int halfHeight = dh / 2;
            final int halfWidth = dw / 2;
            // 计算出实际宽高和目标宽高的比率
            while ((halfWidth / inSampleSize) > reqWidth
                    || (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A cancelled editor leaves the model and the views as
        // they were, and non-OK results are not passed on to the base class.
        if (resultCode == RESULT_OK) {
            try {
                // Each editor result updates userXML, starts the server update and refreshes the
                // view at once, without waiting for the reply. A null data Intent throws inside
                // the try, the exception is swallowed and nothing changes.
                if (requestCode == Private_Activity_Result_UserName){
                    // Plain apostrophes become the typographic ‘ before the name is stored or
                    // sent; SettingSuccess applies the same replacement again when saving.
                    userXML.UserName = data.getStringExtra("content").replace("'","‘");
                    setUserName(userXML.UserName);
                    tvUserName.setText(userXML.UserName);
                    tvUserName.setCompoundDrawables(null,null,null,null);
                }else if (requestCode == Private_Activity_Result_Signature){
                    userXML.Signature = data.getStringExtra("content");
                    setSignature(userXML.Signature);
                    tvSignature.setText(userXML.Signature);
                }else if (requestCode == Private_Activity_Result_Sex){
                    userXML.Sex = data.getStringExtra("sex");
                    setUserSex(userXML.Sex);
                    // Any value other than "女" shows "帅哥", the "男" default included.
                    if (userXML.Sex.equals("女")) tvSex.setText("美女"); else tvSex.setText("帅哥");
                    tvSex.setCompoundDrawables(null,null,null,null);
                }else if (requestCode == Private_Activity_Result_Thelabel){
                    userXML.TheLabel = data.getStringExtra("content").replace("'","‘");
                    setTheLabel(userXML.TheLabel);
                    tvTheLabel.setText(userXML.TheLabel);
                    tvTheLabel.setCompoundDrawables(null,null,null,null);
                }else{
                    // Other request codes go to the base class along with the OK result.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception ex) { }
        }
    }

    /**
     * All view fields are bound here, before any handler callback or click listener can use them.
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvShare = (TextView) findViewById(R.id.tvShare);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvUserNames = (TextView) findViewById(R.id.tvUserNames);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvUserID =  (TextView) findViewById(R.id.tvUserID);
        tvCityName =  (TextView) findViewById(R.id.tvCityName);
        tvSignature =  (TextView) findViewById(R.id.tvSignature);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        tvReadNum = (TextView) findViewById(R.id.tvReadNum);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        rivHeadIcon = (RoundImageView)findViewById(R.id.rivHeadIcon);
        ivHeadFlag = (ImageView) findViewById(R.id.ivHeadFlag);
        ivHeadPB = (ImageView) findViewById(R.id.ivHeadPB);
        tvMemberNo = (TextView)findViewById(R.id.tvMemberNo);
        tvWorkUnit = (TextView)findViewById(R.id.tvWorkUnit);
        tvUserRank = (TextView)findViewById(R.id.tvUserRank);
        tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvSex = (TextView)findViewById(R.id.tvSex);
        tvBirthday = (TextView)findViewById(R.id.tvBirthday);
        tvTheLabel = (TextView)findViewById(R.id.tvTheLabel);
        tvSignature = (TextView)findViewById(R.id.tvSignature);
        BtnDelUser = (ImageTextButton) findViewById(R.id.BtnDelUser);
    }

    private void initHandler(){
        //获取个人资料信息
        getUserInfohandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj,int arg) {
                try {
                    // The reply text is turned back into bytes with the platform default charset
                    // before parsing. A null obj or a parse error lands in the catch, and the
                    // views keep their layout defaults.
                    InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(inputStream, userXML);
                    // setUserInfo returns early when the parsed SysID is empty, so a reply without
                    // a user leaves the screen untouched.
                    if (userXML != null) setUserInfo();
                } catch (Exception e) { e.printStackTrace(); }
            }
            @Override
            public void mHandlerFail(boolean ifhide) { }
        });

        //获取收藏数、阅读数，积分
        myselfhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj,int arg) {
                try {
                    //获取网络返回值
                    XmlGetReturn xgr = new XmlGetReturn();
                    // The Return text is a comma list. The first part goes to tvReadNum, the
                    // second to tvCollect and the third to tvIntegral.
                    InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(inputStream, xgr);
                    //解析数据项
                    String[] aData = xgr.Return.split(",");
                    // For Return "12,3,40", tvReadNum shows 12, tvCollect 3 and tvIntegral 40.
                    // With fewer than three parts, the missing index throws and is caught: "12"
                    // sets nothing, while "12,3" sets collect and read but not points. This reply
                    // and setUserInfo both write tvIntegral, so whichever is handled last wins.
                    tvCollect.setText(aData[1]);
                    tvReadNum.setText(aData[0]);
                    tvIntegral.setText(aData[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFail(boolean ifhide) { }
        });

    }

    //显示个人资料信息
    private void setUserInfo(){
        // Copies userXML into the views. Several fields also clear the compound drawable on their
        // TextView once they hold a real value, so a drawable stays only on fields that are still
        // empty. The early return keeps the layout as it is when no profile has loaded.
        if (userXML==null || CommFunClass.IsEmpty(userXML.SysID) ) return;

        tvUserNames.setText(userXML.UserName);
        // The age comes from CommFunClass.getAge on the birthday string; an empty birthday shows
        // "0岁".
        if (!CommFunClass.IsEmpty(userXML.Birthday))
            tvAge.setText(CommFunClass.getAge(userXML.Birthday)+"岁");
        else
            tvAge.setText("0岁");
        // Only "男" selects the man background. Any other non-empty value gets the woman
        // background, and an empty value keeps the layout background.
        if (!CommFunClass.IsEmpty(userXML.Sex)) {
            if (userXML.Sex.equals("男")){
                tvAge.setBackgroundResource(R.drawable.bg_gender_man_userspace);
            }else {
                tvAge.setBackgroundResource(R.drawable.bg_gender_woman_userspace);
            }
        }
        tvUserID.setText("会员号:" + userXML.SysID);
        // The city name is looked up by CityID in the local city database. An empty CityID leaves
        // the view as it is in the layout.
        if (!CommFunClass.IsEmpty(userXML.CityID)) tvCityName.setText(CitysDBUtil.getInstance(this).getCityName(userXML.CityID));
        //显示头像
        if (!CommFunClass.IsEmpty(userXML.HeadImgUrl)){
            // The URL is rewritten in place through getHeadImgUrl before loading, so later reads
            // of userXML.HeadImgUrl see the rewritten form.
            userXML.HeadImgUrl = CommFunClass.getHeadImgUrl(userXML.HeadImgUrl);
            OssHelper.getUserHeadIconEdit(rivHeadIcon,userXML.HeadImgUrl,userXML.SysID,userXML.Sex);
        }

        tvMemberNo.setText(userXML.SysID);
        tvWorkUnit.setText(userXML.WorkUnit);
        // Any non-empty rank other than "1" counts as VIP and shows the flag icon. An empty rank
        // or "1" is shown as an ordinary user.
        if (!CommFunClass.IsEmpty(userXML.UserRank) && !userXML.UserRank.equals("1") ) {
            ivHeadFlag.setVisibility(View.VISIBLE);
            tvUserRank.setText("VIP会员");
        }else {
            tvUserRank.setText("普通用户");
            ivHeadFlag.setVisibility(View.GONE);
        }
        // MyIntegral fills tvIntegral here, but the getMyselfRecord reply may overwrite it later.
        if (CommFunClass.IsEmpty(userXML.MyIntegral))
            tvIntegral.setText("0");
        else
            tvIntegral.setText(userXML.MyIntegral);
        tvUserName.setText(userXML.UserName);
        // "请您修改名称" is treated like an empty name: the drawable stays, and the name editor opens
        // with empty text.
        if (!CommFunClass.IsEmpty(userXML.UserName) && !userXML.UserName.equals("请您修改名称")){
            tvUserName.setCompoundDrawables(null,null,null,null);
        }
        if (!CommFunClass.IsEmpty(userXML.Sex)) {
            if (userXML.Sex.equals("女")) tvSex.setText("美女"); else tvSex.setText("帅哥");
            tvSex.setCompoundDrawables(null,null,null,null);
        }

        if (!CommFunClass.IsEmpty(userXML.Birthday)) {
            tvBirthday.setText(userXML.Birthday);
            tvBirthday.setCompoundDrawables(null,null,null,null);
        }
        if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
            tvTheLabel.setText(userXML.TheLabel);
            tvTheLabel.setCompoundDrawables(null,null,null,null);
        }
        // An empty signature shows the str_signature string and keeps the drawable.
        if (CommFunClass.IsEmpty(userXML.Signature))
            tvSignature.setText(getString(R.string.str_signature));
        else {
            tvSignature.setText(userXML.Signature);
            tvSignature.setCompoundDrawables(null,null,null,null);
        }
    }

    private void initClick() {
        tvAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the age opens AboutActivity only for the account whose SysID is "10000";
                // for any other account the tap does nothing.
                if (appCon.getSysID().equals("10000")){
                    Intent intent = new Intent(getBaseContext(),AboutActivity.class);
                    startActivity(intent);
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalApp globalApp = GlobalApp.getGlobalApp();
                BaseAppConfig config = globalApp.GetBaseAppConfig();
                String shareImageUrl = AppConstants.App_ShareImageUrl;
                String shareTitle = getString(R.string.app_name) + "【邀请加入】";
                // The invite link is App_ShareUserUrl with the current SysID put in by
                // String.format, read from GlobalApp's config when the button is tapped.
                String shareUrl = String.format(AppConstants.App_ShareUserUrl,config.getSysID());
                globalApp.setOneKeyShare(shareTitle,getString(R.string.app_share),shareUrl,shareImageUrl);
            }
        });
        rivHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhoto(1, 0);
            }
        });
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name is passed as the start text unless it is empty or the
                // placeholder. The last argument is the request code that onActivityResult checks
                // for this editor.
                if (!CommFunClass.IsEmpty(userXML.UserName) && !userXML.UserName.equals("请您修改名称")) {
                    ImportContextActivity.OpenInputText(EditUserActivity.this, 20, 1, userXML.UserName, "输入昵称", "请输入你的昵称", Private_Activity_Result_UserName);
                } else {
                    ImportContextActivity.OpenInputText(EditUserActivity.this, 20, 1, "", "输入昵称", "请输入你的昵称", Private_Activity_Result_UserName);
                }
            }
        });

        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored sex, the picker starts at "男".
                String sex = "男";
                if (!CommFunClass.IsEmpty(userXML.Sex)) {
                    sex = userXML.Sex;
                }
                ImportSexActivity.OpenInputSex(EditUserActivity.this,sex,Private_Activity_Result_Sex);
            }
        });

        tvTheLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current label, or "一年级" when none is stored, along with the
                // fixed comma list of choices. The chosen value comes back in the "content" extra.
                String theLabel = "一年级";
                if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
                    theLabel = userXML.TheLabel;
                }
                ImportThelabelActivity.OpenInputThelabel(EditUserActivity.this,theLabel,"一年级,二年级,三年级,四年级,五年级,六年级,初一,初二,初三,高一,高二,高三",Private_Activity_Result_Thelabel);
            }
        });

        tvSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signature = "";
                if (!CommFunClass.IsEmpty(userXML.Signature)) {
                    signature = userXML.Signature;
                }
                // The signature editor is opened with 50 and 3 where the name editor uses 20 and
                // 1, starting from the stored signature or empty text.
                ImportContextActivity.OpenInputText(EditUserActivity.this,50,3,signature,"输入签名","请输入你的签名",Private_Activity_Result_Signature);
            }
        });

        tvBirthday.setOnClickListener(new View.OnClickListener() {  //出生年月
            @Override
            public void onClick(View v) {
                // The picker starts from the date shown in tvBirthday, or "1990-01-01" when it is
                // empty, so after a pick the next opening starts at that date.
                String value = tvBirthday.getText().toString();
                if (CommFunClass.IsEmpty(value)) value = "1990-01-01";
                MyAlertDialog.IChooseDateValue listener = new MyAlertDialog.IChooseDateValue() {
                    @Override
                    public void onChooseDateValue(String strValue) {                      //选定日期处理事件
                        // userXML.Birthday is not updated here. The saved config gets the new date
                        // through SettingSuccess only when the server answers "true".
                        setBirthday(strValue);
                        tvBirthday.setText(strValue);
                    }
                };
                MyDatePick.showDataPick(EditUserActivity.this,value,"选择出生年月",1970,2020,listener);  //显示日期选择
            }
        });

        BtnDelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is deleted only through the confirm button; cancel just closes the
                // dialog.
                new SweetAlertDialog(EditUserActivity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("删除提醒")
                        .setContentText("执行删除注册信息操作，您登录的用户将会被删除且不可恢复，请慎重操作？")
                        .setCancelText("取消")
                        .setConfirmText("删除")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // setUserDelete runs on its own thread, so the dialog closes
                                // before the server answers.
                                setUserDelete();
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    //删除当前登录用户的注册信息
    private void setUserDelete() {
        // Sends Main/setUserDelete for the current SysID. Only a "true" Return clears the saved
        // login through GlobalApp and opens LoginActivity. Any other reply, a non-200 status, no
        // cached network or an exception leaves the user signed in with no message shown, and this
        // activity is not finished here.
        new Thread() {
            public void run() {
                try {
                    // Every request method in this class is gated by
                    // NetworkUtils.getCacheNetState; when it is false, the thread skips the server
                    // call.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        // The parameters travel as request XML appended to the URL path, and
                        // nothing is written to the POST body. Only a read timeout of 5000 ms is
                        // set.
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setUserDelete/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr = new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            // The outcome is in XmlGetReturn's Return field and is compared with
                            // the exact text "true".
                            if (xgr.Return.equals("true")) {
                                GlobalApp globalApp = GlobalApp.getGlobalApp();
                                globalApp.ClearLoginInfo();
                                Intent intent = new Intent(EditUserActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //获取阅读数，收藏数，积分
    private void getMyselfInfo() {
        new Thread() {
            public void run() {
                // what ends as 1 on HTTP 200 with the reply text in strXML, -4 on any other
                // status, -1 with no cached network and -3 on any exception. strXML stays null
                // except on success.
                int what = 0;
                String strXML = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        String requestXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Myself/getMyselfRecord/" + requestXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    what = -3;
                }
                // The message is sent in every case, so each call yields exactly one message to
                // the handler, failures included.
                Message msg = myselfhandler.obtainMessage();
                msg.what = what;
                msg.obj = strXML;
                myselfhandler.sendMessage(msg);
            }
        }.start();
    }

    //获取个人资料信息
    private void getUserInfo() {
        // Same flow and what codes as getMyselfInfo, but it calls the Main/getUserAllInfo action
        // and sends to getUserInfohandler, whose callback fills userXML.
        new Thread() {
            public void run() {
                int what = 0;
                String strXML = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        String requestXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/getUserAllInfo/" + requestXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    what = -3;
                }
                Message msg = getUserInfohandler.obtainMessage();
                msg.what = what;
                msg.obj = strXML;
                getUserInfohandler.sendMessage(msg);
            }
        }.start();
    }

    //提交头像信息
    private void setUserHeadIcon(final String userheadImage){
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        // This request names the user with the key "userId", while the other
                        // requests use "UserID".
                        jsonMap.put("userId", appConfig.getSysID());
                        jsonMap.put("dirName", "yuwen");
                        jsonMap.put("dirName", "yuwen");
                        // The Base64 image text goes into the request XML, and from there into the
                        // URL path.
                        jsonMap.put("imageData",userheadImage);
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/updateImageHead/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr =new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            // Here success is any Return except "false", and the Return text
                            // itself is saved as the new HeadImageUrl.
                            if (!xgr.Return.equals("false")) {
                                SettingSuccess("HeadImageUrl",xgr.Return);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //提交设置出生年月信息
    private void setBirthday(final String userBirthday){
        // Posts the new birthday to Main/setBirthday. A "true" Return makes SettingSuccess save it
        // into the login config; any other outcome leaves the saved config as it was.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        jsonMap.put("Birthday", userBirthday);
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setBirthday/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr =new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            if (xgr.Return.equals("true")) {
                                SettingSuccess("Birthday",userBirthday);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //提交设置名称信息
    private void setUserName(final String userName){
        // Posts the name to Main/setUserName; the value arrives already apostrophe-replaced from
        // onActivityResult. A "true" Return saves it through SettingSuccess.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        jsonMap.put("UserName", userName);
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setUserName/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        //获取响应码
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr =new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            if (xgr.Return.equals("true")) {
                                SettingSuccess("UserName",userName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //提交设置签名信息
    private void setSignature(final String signature){
        // Posts the signature to Main/setSignature. It reads only the status code and never calls
        // SettingSuccess, so the saved login config gets no signature update from this screen.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        jsonMap.put("Signature", signature);
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setSignature/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //提交设置性别信息
    private void setUserSex(final String userSex){
        // Posts the chosen sex to Main/setUserSex. A "true" Return stores it through
        // SettingSuccess under the "Sex" type.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        jsonMap.put("Sex", userSex);
                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setUserSex/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();  //获取响应码
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr =new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            if (xgr.Return.equals("true")) {
                                SettingSuccess("Sex",userSex);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //提交设置当前年级信息
    private void setTheLabel(final String theLabel){
        // Posts the label to Main/setThelabel. The type passed to SettingSuccess is "Thelabel",
        // the spelling SettingSuccess tests for.
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> jsonMap = new HashMap<>();
                        jsonMap.put("UserID", appConfig.getSysID());
                        jsonMap.put("TheLabel", theLabel);

                        String strXML = CommFunClass.getHttpRequestXML(jsonMap);
                        final String mFileUrl = AppConstants.App_AppComUrl + "Main/setThelabel/" + strXML;
                        URL url = new URL(mFileUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();  //获取响应码
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strXML = CommFunClass.getUTF8String(inputStream);
                            //获取网络返回值
                            XmlGetReturn xgr =new XmlGetReturn();
                            InputStream is = new ByteArrayInputStream(strXML.getBytes());
                            XmlUtils.streamText2Model(is, xgr);
                            if (xgr.Return.equals("true")) {
                                SettingSuccess("Thelabel",theLabel);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //设置成功后，修改内存配置参数
    private void SettingSuccess(String setType,String setValue){
        // Rebuilds the saved login model from the current config and replaces only the field named
        // by setType: "UserName", "Birthday", "Sex", "Thelabel" or "HeadImageUrl". Any other name
        // re-saves the config unchanged. The other saved fields, the login id among them, are
        // saved again as they are. It is called from the request worker threads, not the main
        // thread.
        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
        XmlGetRegAppLogin loginModel = new XmlGetRegAppLogin();
        loginModel.SysID = appConfig.getSysID();
        if (setType.equals("UserName"))
            loginModel.UserName = setValue.replace("'","‘");
        else
            loginModel.UserName = appConfig.getUserName();
        loginModel.UserRank = appConfig.getUserRank();
        if (setType.equals("Birthday"))
            loginModel.Birthday = setValue;
        else
            loginModel.Birthday = appConfig.getBirthday();
        if (setType.equals("Sex"))
            loginModel.Sex = setValue;
        else
            loginModel.Sex = appConfig.getSex();
        if (setType.equals("Thelabel"))
            loginModel.TheLabel = setValue;
        else
            loginModel.TheLabel = appConfig.getTheLabel();
        if (setType.equals("HeadImageUrl"))
            loginModel.HeadImgUrl = setValue;
        else
            loginModel.HeadImgUrl = appConfig.getHeadImgUrl();
        loginModel.RealName = appConfig.getRealName();
        // AppVer is filled from getTheIssue.
        loginModel.AppVer = appConfig.getTheIssue();
        loginModel.CityID = appConfig.getCityID();
        loginModel.IMPassword = appConfig.getIMPassword();
        loginModel.IfSendWealth = appConfig.getIfSendWealth();
        // The login id is passed beside the model and is taken from the same config read as the
        // other fields.
        GlobalApp.getGlobalApp().SaveLoginInfo(loginModel, appConfig.getLoginID());
    }
}
