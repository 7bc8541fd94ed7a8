// Stand-in for ShareSDK (not served here): OnekeyShare hands sharing to Android's own share sheet,
// which needs no set-up, so there is nothing to start.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
