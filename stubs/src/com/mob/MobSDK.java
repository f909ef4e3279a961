// Stand-in for the MobSDK share SDK, which no registry here serves. It needs no set-up: sharing
// goes through cn.sharesdk.onekeyshare.OnekeyShare and Android's share sheet.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
