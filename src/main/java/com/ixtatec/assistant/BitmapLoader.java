/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap, which the
 * loader delivers as its result. The constructor calls forceLoad, so loading begins as soon as the
 * loader is created. Any network or decode failure is printed and yields null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader extends AsyncTaskLoader {

  private String url;

  public BitmapLoader(Context context, String url) {
    super(context);
    this.url = url;
    forceLoad();
  }

  public Bitmap loadBitmap() {
    Bitmap bitmap = null;
    try {
      URL url = new URL(this.url);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      // Both timeouts are 3000 ms, so a stalled connect or read fails within a few seconds and the
      // result is null.
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(3000);
      int length = conn.getContentLength();
      conn.connect();
      InputStream is = conn.getInputStream();
      // content length is unknown (-1) for chunked responses
      BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
      // decodeStream returns null for data it cannot decode, and that null is returned as the
      // result.
      bitmap = BitmapFactory.decodeStream(bis);
      bis.close();
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  @Override public Object loadInBackground() {
    return loadBitmap();
  }
}
