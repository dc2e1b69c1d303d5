/*
 * Static sharing helpers over the WeChat and Tencent SDK handles that this class keeps in its own
 * static fields. share() records the caller's callback, shows a list dialog and sends the chosen
 * target to one of the public share methods. Every send first checks that its handle is set and
 * the target app is present, and shows a toast otherwise. The WeChat path goes through
 * shareWebpage, which turns the bitmap into thumbnail bytes and builds the request.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtatec.assistant.sdk.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 分享助手，支持微信和QQ分享
 * <p>
 * share() is the share chooser: WeChat, Moments, QQ or Qzone, each sent through the methods
 * below. WeChat takes the icon as a bitmap, so it is loaded first (the default thumb stands in
 * when it fails).
 */
public class ShareHelper {
    /**
     * Process-wide: each share() call replaces the callback stored by the previous one.
     */
    public static ResultCallback callback = null;
    /**
     * Both handles stay null until the SDKs are set up; the availability checks test for null, so
     * a share made before that shows a toast instead of calling the SDK.
     */
    public static IWXAPI wxApi = null;
    public static Tencent tencentApi = null;
    /**
     * Decoded in shareWebpage whenever no bitmap is supplied; it is public and non-final, so other
     * code can replace it.
     */
    public static int defaultThumbRes = R.drawable.share_default_thumb;

    static {
        // Runs once, when the class loads, and copies whatever ThirdPartyApis holds at that
        // moment; if that is still null, SdkInitializer.init later assigns these fields directly.
        wxApi = ThirdPartyApis.wxApi;
        tencentApi = ThirdPartyApis.tencent;
    }

    public static void share(final Activity activity, final String title, final String content, final String iconUrl,
                             final String url, ResultCallback callback) {
        ShareHelper.callback = callback;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ShareHelper_str_title)
                .setItems(R.array.ShareHelper_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // which is the index of the tapped row in R.array.ShareHelper_targets, so
                        // the branches depend on that array's order.
                        if (which == 2) {
                            // The argument order differs from share(): shareToQq takes url before
                            // the image and the description last. A null listener means the QQ SDK
                            // is given no listener.
                            shareToQq(activity, title, url, iconUrl, content, null);
                        } else if (which == 3) {
                            // Qzone takes a list of image URLs, so the single icon URL is wrapped
                            // in a one-element list.
                            ArrayList<String> images = new ArrayList<>();
                            images.add(iconUrl);
                            shareToQzone(activity, title, content, url, images, null);
                        } else {
                            // The WeChat targets need a decoded image, so the send waits for the
                            // loader's completion callback; a null result is replaced by the
                            // default thumb further down.
                            new BitmapLoader(activity, iconUrl).registerListener(0, new Loader.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(Loader loader, Object bitmap) {
                                    // which is final and captured by the listener, so the row
                                    // tapped earlier still chooses between session and Moments
                                    // when the load completes.
                                    if (which == 0) {
                                        shareToWechat(activity, title, content, url, (Bitmap) bitmap);
                                    } else {
                                        shareToWechatMoments(activity, title, content, url, (Bitmap) bitmap);
                                    }
                                }
                            });
                        }
                    }
                }).show();
    }

    /**
     * Appends the current millis to the prefix, e.g. a session share at 1234 ms gives "wechat1234";
     * every other scene uses "wxcircle".
     */
    private static String buildTransaction(int type) {
        String transaction = null;
        if (type == SendMessageToWX.Req.WXSceneSession) {
            transaction = "wechat";
        } else {
            transaction = "wxcircle";
        }
        return TextUtils.isEmpty(transaction) ?
                String.valueOf(System.currentTimeMillis()) :
                transaction + System.currentTimeMillis();
    }

    public static void shareToQq(Activity context, String title, String url, String imgUrl,
            String description, IUiListener l) {
        // A missing Tencent handle or a missing QQ app leads to a toast, and nothing is sent.
        if (isQqShareAvailable(context)) {
            Bundle params = new Bundle();
            // The parameters are passed to the SDK under these string keys; l may be null.
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            params.putString("imageUrl", imgUrl);
            params.putString("cflag", String.valueOf(1));
            tencentApi.shareToQQ(context, params, l);
        } else {
            Toast.makeText(context, AppResources.StringResources.qq_share_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToQzone(Activity context, String title, String description, String url,
            ArrayList<String> imageUrlList, IUiListener listener) {
        // Qzone takes a list of image URLs where the QQ share takes a single one.
        if (isQqShareAvailable(context)) {
            Bundle params = new Bundle();
            //分享类型
            params.putInt("req_type", 0);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            //图片链接ArrayList
            params.putStringArrayList("imageUrl", imageUrlList);

            tencentApi.shareToQzone(context, params, listener);
        } else {
            Toast.makeText(context, AppResources.StringResources.qq_share_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private static void shareWebpage(Context context, int scene, String title, String description,
            String url, Bitmap bitmap) {
        // If the handle is null, WeChat is not installed or its API is not supported, only a toast
        // is shown.
        if (isWechatAvailable()) {
            WXWebpageObject webPage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webPage);

            // A null bitmap, for example a failed icon load, falls back to defaultThumbRes.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), defaultThumbRes);
            }
            // The thumbnail bytes are taken before the request is built, so the bitmap is no
            // longer needed after this line.
            msg.thumbData = bitmapToThumb(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A session share at 1234 ms gets the id "wechat1234".
            req.transaction = buildTransaction(scene);
            req.message = msg;
            // title, description and URL are set after msg and webPage are attached to the
            // request; this works because the request holds those same objects.
            msg.title = title;
            msg.description = description;
            webPage.webpageUrl = url;

            // The scene decides where WeChat posts the page: the session constant or the value 1
            // that shareToWechatMoments passes.
            req.scene = scene;
            wxApi.sendReq(req);
        } else {
            Toast.makeText(context, AppResources.StringResources.wechat_share_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToWechat(Context context, String title, String content, String webUrl,
            Bitmap logo) {
        // Scene 0 matches WXSceneSession as tested in buildTransaction; moments use 1.
        shareWebpage(context, SendMessageToWX.Req.WXSceneSession, title, content, webUrl, logo);
    }

    public static boolean isWechatAvailable() {
        boolean wasInstalled = wxApi != null && wxApi.isWXAppInstalled();
        // API support is only queried once the app is known to be installed.
        boolean supportsApi = wasInstalled && wxApi.isWXAppSupportAPI();

        return wasInstalled && supportsApi;
    }

    /**
     * This checks only that the QQ package is installed; it says nothing about the app's version.
     */
    public static boolean isQqInstalled(Context context) {
        try {
            // Any exception from the lookup, including package not found, counts as not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Center-crops and scales to 144x144 whatever the aspect ratio, then JPEG at quality 100; the
     * thumbnail is recycled once its bytes are copied out.
     */
    private static byte[] bitmapToThumb(Bitmap bitmap) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 144,
                144);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, which also gives the largest JPEG for a given size.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, output);

        thumb.recycle();

        return output.toByteArray();
    }

    /**
     * logo may be null; shareWebpage then uses the default thumb.
     */
    public static void shareToWechatMoments(Context context, String title, String content,
            String webUrl, Bitmap logo) {
        shareWebpage(context, 1, title, content, webUrl, logo);
    }

    public static boolean isQqShareAvailable(Context context) {
        // Requires a non-null Tencent handle and QQ installed.
        return tencentApi != null && isQqInstalled(context);
    }
}
