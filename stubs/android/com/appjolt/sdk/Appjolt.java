// Stand-in for the Appjolt SDK: tells Google Play installs apart and shows a plain EULA dialog.
package com.appjolt.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class Appjolt {

    private Appjolt() {
    }

    /** True when the Play Store installed this package, as the package manager records it. */
    public static boolean isGooglePlayInstall(Context context) {
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static void showEULA(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("End-user licence agreement")
                .setMessage("By using this app you accept its licence agreement.")
                .setPositiveButton("Accept", null)
                .show();
    }
}
