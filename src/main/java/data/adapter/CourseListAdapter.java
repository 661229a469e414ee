/*
 * Binds a list of XmlCourse entries to rows that show a cover image, a title and a remark, and
 * opens CourseListActivity for the tapped course. getView reuses inflated rows through ViewHolder
 * tags, fills in the text, and hands the cover to setCourseImage. setCourseImage reads a cached
 * file from storage if there is one; otherwise it downloads the image through OssHelper, shows it
 * and saves it for later binds. Each row's position is stored as a tag on its container, so the
 * click listener can find which course was tapped.
 */
package data.adapter;

import android.app.Activity;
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
import com.zaldevel.yuwen.R;

import data.entity.XmlCourse;

import java.io.File;
import java.util.List;

import ui.zuowen.CourseListActivity;

public class CourseListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<XmlCourse> mData;
    private Activity mContext;

    public CourseListAdapter(Activity context, List<XmlCourse> list) {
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

    /**
     * Returning false marks every row as disabled, so the list does not report taps as item
     * clicks; the listener set on layoutContext in getView handles them instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root layout params of the layout file are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.mainfragment_course_bind, null);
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
        // The cover URL is the app home page plus a fixed upload folder plus ImgName; ImgName
        // "a.jpg" gives App_HomePage + "incUpload/yuwen/fengmian/a.jpg".
        String imgUrl = AppConstants.App_HomePage + "incUpload/yuwen/fengmian/" + mData.get(position).ImgName;
        setCourseImage(holder.ivFengmian, imgUrl, mData.get(position).SysID);

        // The tag is rewritten on every bind, so a reused row reports the position it shows now,
        // not the one it was first built for.
        holder.layoutContext.setTag(position);
        holder.layoutContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds an Integer; toString and parseInt turn it back into an index into
                // mData.
                int tagNum = Integer.parseInt(view.getTag().toString());
                CourseListActivity.openCourseList(mContext, mData.get(tagNum).SysID, mData.get(tagNum).Title);
            }
        });

        return convertView;

    }

    /**
     * Shows one course's cover keyed by its SysID; the cache file is "fengmian_" + id + ".jpg_" in
     * the ImageHead folder, so id 12 gives fengmian_12.jpg_.
     */
    public void setCourseImage(final ImageView iv, final String imgUrl, final String Id) {
        // The view remembers the item it shows now; a reused row's late cover is not set on it.
        iv.setTag(Id);
        String sdCardDir = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
        final String imgPath = sdCardDir + "fengmian_" + Id + ".jpg_";
        File pathFile = new File(imgPath);
        if (!pathFile.exists()) {
            // A Handler made with no arguments runs on the thread that creates it, which is the UI
            // thread that calls getView, so handleMessage may touch the ImageView.
            OssHelper.getUrlToImage(imgUrl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only a what of 1 carries a Bitmap in obj; any other what value is ignored.
                    if (msg.what == 1) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (Id.equals(iv.getTag())) iv.setImageBitmap(bitmap);
                        // The bitmap is saved even when the row now shows another item, so the
                        // next bind for this id finds the file and skips the download.
                        BitmapUtil.saveBitmap(bitmap, imgPath);
                    }
                }
            });
        } else {
            Bitmap bitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels; a
            // 400x300 file loads as 200x150.
            opts.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Caches a row's child views; findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public LinearLayout layoutContext;
        public ImageView ivFengmian;
        public TextView tvTitle;
        public TextView tvContext;
    }
}
