/*
 * Lets the user pick pictures from the phone. onCreate walks the DCIM and Pictures folders into a
 * path list and shows it as a grid of small thumbnails. Each tap toggles a path in the chosen
 * list, up to the limit taken from the intent. Done returns the chosen paths wrapped in a
 * SerializableList, while back closes without a result.
 */
package com.zaldevel.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.yuwen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the pictures in the phone's DCIM and Pictures folders; picks up to "MaxPhotoNum" of them
 * and returns their paths as "urlList".
 */
public class ImageLoaderActivity extends Activity {
    /**
     * Every image path found, DCIM first and in folder listing order; a grid position indexes this
     * list.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Paths in the order they were tapped, handed back unchanged when Done is pressed.
     */
    private final List<String> chosen = new ArrayList<String>();
    private int maxPhotoNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageloader);
        // Without the extra, only one picture may be chosen.
        maxPhotoNum = getIntent().getIntExtra("MaxPhotoNum", 1);
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            addImages(Environment.getExternalStoragePublicDirectory(folder));
        }
        final GridView gvImages = (GridView) findViewById(R.id.gvImages);
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return images.size(); }
            public Object getItem(int position) { return images.get(position); }
            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled ImageView when there is one.
                ImageView image = convertView == null ? new ImageView(ImageLoaderActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommFunClass.dip2px(ImageLoaderActivity.this, 100)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, a sixteenth of the pixels: a
                // 4000×3000 photo becomes 1000×750.
                options.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(images.get(position), options));
                // A chosen picture is dimmed to half alpha, and its 6 px padding lets the green
                // background show as a frame around it.
                boolean selected = chosen.contains(images.get(position));
                image.setAlpha(selected ? 0.5f : 1f);
                image.setBackgroundColor(selected ? 0xFF2E7D32 : 0);
                image.setPadding(selected ? 6 : 0, selected ? 6 : 0, selected ? 6 : 0, selected ? 6 : 0);
                return image;
            }
        };
        gvImages.setAdapter(adapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // A second tap on a chosen picture removes it. A new one is added only while below
                // the limit; otherwise a toast is shown, so with MaxPhotoNum 3 a fourth new pick
                // is refused.
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() < maxPhotoNum) {
                    chosen.add(path);
                } else {
                    CommFunClass.showShortToast("最多选择" + maxPhotoNum + "张照片");
                }
                // Redraws the grid so the marks follow the chosen list.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no setResult here, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SerializableList urlList = new SerializableList();
                urlList.setList(chosen);
                // The caller reads the paths from the "urlList" extra.
                setResult(RESULT_OK, new Intent().putExtra("urlList", urlList));
                finish();
            }
        });
    }

    private void addImages(File folder) {
        // listFiles gives null for a folder that is missing or cannot be read, and then nothing is
        // added.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // The name is lowercased so that ".JPG" and ".Png" match too.
            String name = file.getName().toLowerCase();
            // Subfolders are searched recursively, so nested pictures are included.
            if (file.isDirectory()) addImages(file);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) images.add(file.getPath());
        }
    }
}
