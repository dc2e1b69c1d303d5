package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL into an ImageView in the background through BitmapLoader. A view that was
 * given another URL meanwhile keeps the newer one; with images hidden the placeholder stays.
 */
public class ImageLoader {
    private static final Map<ImageView, String> requested = new WeakHashMap<>();

    public static void load(Context context, String url, ImageView view) {
        load(context, url, view, 0, 0);
    }

    public static void load(Context context, final String url, final ImageView view, int placeholder, final int error) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        requested.put(view, url);
        if (TextUtils.isEmpty(url) || AppPrefs.isHideImage()) {
            return;
        }
        new BitmapLoader(context, url).registerListener(0, new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader loader, Object bitmap) {
                if (!url.equals(requested.get(view))) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap((Bitmap) bitmap);
                } else if (error != 0) {
                    view.setImageResource(error);
                }
            }
        });
    }
}
