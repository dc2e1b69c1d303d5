package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens QQ's "join group" page for a group key. Returns false when QQ is not installed.
 */
public class QqHelper {

    public static boolean joinQqGroup(Context context, String groupKey) {
        if (!ShareHelper.isQqInstalled(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + groupKey)));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
