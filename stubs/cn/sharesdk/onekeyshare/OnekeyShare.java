/* Stand-in for ShareSDK / MobSDK (not served by any registry): sharing does nothing but report back. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/** show() shares nowhere: it reports the share as done, with what was to be shared. */
public class OnekeyShare {
    private final HashMap<String, Object> share = new HashMap<>();
    private PlatformActionListener callback;

    public void setTitle(String title) { share.put("title", title); }
    public void setTitleUrl(String titleUrl) { share.put("titleUrl", titleUrl); }
    public void setText(String text) { share.put("text", text); }
    public void setImageUrl(String imageUrl) { share.put("imageUrl", imageUrl); }
    public void setUrl(String url) { share.put("url", url); }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void show(Context context) {
        if (callback != null) callback.onComplete(new Platform("stand-in"), Platform.ACTION_SHARE, share);
    }
}
