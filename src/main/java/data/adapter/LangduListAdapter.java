/*
 * Binds XmlCourse entries as cards with a cover, title and remark, and routes a tap by the entry's
 * SysID. The ids "0", "-1" and "1" open KebenListActivity, TingxieListActivity and
 * GuoxueListActivity. Any other id opens LangduListActivity when the user is logged in, and
 * LoginActivity otherwise. getView reuses rows through ViewHolder tags and passes each cover to
 * setCourseImage, which reads a cached file from storage or downloads the image through OssHelper
 * and caches it. Each row's position is kept as its container's tag for the click listener.
 */
package data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.yuwen.LoginActivity;
import com.zaldevel.yuwen.R;

import data.entity.XmlCourse;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import ui.guoxue.GuoxueListActivity;
import ui.langdu.KebenListActivity;
import ui.langdu.LangduListActivity;
import ui.langdu.TingxieListActivity;

public class LangduListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied; changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    private List<XmlCourse> mData;
    private Activity mContext;

    public LangduListAdapter(Activity context, List<XmlCourse> list) {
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
        // Every row is disabled, so the list does not raise item clicks; taps reach the listener
        // set on layoutContext.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mainfragment_home_bind, null);
            holder.layoutContext = (LinearLayout) convertView.findViewById(R.id.layoutContext);
            holder.ivFengmian = (ImageView) convertView.findViewById(R.id.ivFengmian);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvContext = (TextView) convertView.findViewById(R.id.tvContext);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(mData.get(position).Title);
        holder.tvContext.setText(mData.get(position).Remark);
        // For ImgName "b.png" the URL is App_HomePage + "incUpload/yuwen/fengmian/b.png".
        String imgUrl = AppConstants.App_HomePage + "incUpload/yuwen/fengmian/" + mData.get(position).ImgName;
        setCourseImage(holder.ivFengmian, imgUrl, mData.get(position).SysID);

        // Rewritten on every bind, so a reused row routes by the entry it shows now.
        holder.layoutContext.setTag(position);
        holder.layoutContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tagNum = Integer.parseInt(view.getTag().toString());

                // The ids are compared as strings, and these three fixed ids open their lists
                // without any login check.
                if (mData.get(tagNum).SysID.equals("0")) {
                    KebenListActivity.openKebenList(mContext);
                } else if (mData.get(tagNum).SysID.equals("-1")) {
                    TingxieListActivity.openTingxieList(mContext);
                } else if (mData.get(tagNum).SysID.equals("1")) {
                    GuoxueListActivity.openGuoxueList(mContext);
                } else {
                    // Only ids outside the three fixed ones need a logged-in user; without one,
                    // just LoginActivity is started and the list is not opened.
                    if (BaseApplication.getInstance().ifLogin()) {   //已经登录
                        String sysId = mData.get(tagNum).SysID;
                        String titleStr = mData.get(tagNum).Title;
                        // The title is URL-decoded before it is passed on, so "a+b%21" arrives as
                        // "a b!"; this one-argument decode uses the platform default charset.
                        LangduListActivity.openLangduList(mContext, sysId, URLDecoder.decode(titleStr));
                    } else {
                        Intent toLoginAct = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(toLoginAct);
                    }
                }
            }
        });

        return convertView;

    }

    /**
     * The cache name uses the prefix fengmian_langdu_, so id 5 gives fengmian_langdu_5.jpg_, which
     * keeps it apart from the fengmian_ files that CourseListAdapter writes for the same id.
     */
    public void setCourseImage(final ImageView iv, final String imgUrl, final String Id) {
        // The view remembers the item it shows now; a reused row's late cover is not set on it.
        iv.setTag(Id);
        String sdCardDir = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
        final String imgPath = sdCardDir + "fengmian_langdu_" + Id + ".jpg_";
        File pathFile = new File(imgPath);
        if (!pathFile.exists()) {
            // This Handler is bound to the thread that builds it, the UI thread running getView,
            // so the callback may update the ImageView.
            OssHelper.getUrlToImage(imgUrl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A what of 1 means obj holds the downloaded Bitmap; other values are ignored.
                    if (msg.what == 1) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (Id.equals(iv.getTag())) iv.setImageBitmap(bitmap);
                        // Written to the cache path even if the row has moved on, so later binds
                        // of this id load from storage.
                        BitmapUtil.saveBitmap(bitmap, imgPath);
                    }
                }
            });
        } else {
            Bitmap bitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at half width and height; a 600x400 file loads as 300x200.
            opts.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Holds the row's child views so they are looked up once, when the row is first inflated.
     */
    public final class ViewHolder {
        public LinearLayout layoutContext;
        public ImageView ivFengmian;
        public TextView tvTitle;
        public TextView tvContext;
    }
}
