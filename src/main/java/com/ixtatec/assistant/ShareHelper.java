package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;

import com.ixtatec.assistant.sdk.R;

import java.util.ArrayList;

/**
 * The share chooser: WeChat, Moments, QQ or Qzone, each sent through ShareHelper2. WeChat
 * takes the icon as a bitmap, so it is loaded first (the default thumb stands in when it fails).
 */
public class ShareHelper {

    public static void share(final Activity activity, final String title, final String content, final String iconUrl,
                             final String url, ResultCallback callback) {
        ShareHelper2.callback = callback;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ShareHelper_str_title)
                .setItems(R.array.ShareHelper_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        if (which == 2) {
                            ShareHelper2.shareToQq(activity, title, url, iconUrl, content, null);
                        } else if (which == 3) {
                            ArrayList<String> images = new ArrayList<>();
                            images.add(iconUrl);
                            ShareHelper2.shareToQzone(activity, title, content, url, images, null);
                        } else {
                            new BitmapLoader(activity, iconUrl).registerListener(0, new Loader.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(Loader loader, Object bitmap) {
                                    if (which == 0) {
                                        ShareHelper2.shareToWechat(activity, title, content, url, (Bitmap) bitmap);
                                    } else {
                                        ShareHelper2.shareToWechatMoments(activity, title, content, url, (Bitmap) bitmap);
                                    }
                                }
                            });
                        }
                    }
                }).show();
    }
}
