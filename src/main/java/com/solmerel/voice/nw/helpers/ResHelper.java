/*
 * Holds resource and install-source helpers. getResNames lists drawable names by prefix through
 * reflection on R.drawable. When the app is not judged to be installed from Google Play, it also
 * checks that each listed drawable has a "_sel" counterpart and that a fixed set of icons exists.
 * If any are missing, it shows an alert whose button finishes the activity. checkFromGooglePlay
 * makes that judgment from network state and the installer package name, and extractNumber pulls
 * the first number out of a string.
 */
package com.solmerel.voice.nw.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solmerel.voice.nw.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResHelper {

    public static ArrayList<String> getResNames(final Context mContext, String name) {
        Field[] fields;
        String nedostaje = "";
        fields = R.drawable.class.getFields();
        ArrayList<String> list = new ArrayList<>();
        boolean isFromGooglePlay = checkFromGooglePlay(mContext);
        for (Field field : fields) {

            // Names containing "_sel" are skipped so that only base images are listed. For
            // example, with fields e1, e1_sel and e2 and prefix "e", the list is e1 and e2, and
            // when the check runs, e2_sel is reported as missing.
            if (field.getName().startsWith(name) && !field.getName().contains("_sel")) {
                try {
                    // The name is added before its counterpart is looked up, so it stays in the
                    // list even when its "_sel" drawable is missing.
                    list.add(field.getName());
                    if (!isFromGooglePlay) {
                        R.drawable.class.getField(field.getName() + "_sel");
                    }
                } catch (NoSuchFieldException e) {
                    nedostaje += field.getName() + "_sel";
                    nedostaje += "\n";
                } catch (Exception e) {
                    Log.e("MyTag", "Failure to get drawable id.", e);
                }
            }
        }

        if (!isFromGooglePlay) {
            ArrayList<String> s = new ArrayList<>();
            s.add("normal_icon");
            s.add("normal_icon_sel");
            s.add("custom_icon");
            s.add("custom_icon_sel");

            for (int i = 0; i < s.size(); i++) {
                try {
                    R.drawable.class.getField(s.get(i));
                } catch (NoSuchFieldException e) {
                    nedostaje += s.get(i);
                    nedostaje += "\n";
                }
            }
        }

        // The alert's button casts the context to Activity, so the method needs an Activity
        // whenever the check runs; the list is returned at once, without waiting for the alert.
        if (nedostaje.length() > 0 && !isFromGooglePlay) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Nedostaje sledeca grafika")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) mContext).finish();
                        }
                    })
                    .setMessage(nedostaje)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }

        return list;
    }

    public static int extractNumber(final String str) {

        if (str == null || str.isEmpty()) return -1;

        StringBuilder sb = new StringBuilder();
        boolean found = false;
        // Takes the first run of digits: "ab12c34" gives 12.
        for (char c : str.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
                found = true;
            } else if (found) {
                // If we already found a digit before and this char is not a digit, stop looping
                break;
            }
        }
        try {
            // With no digits the builder is empty, which fails to parse, and so does a run too
            // long for an int; both cases return -1.
            return Integer.valueOf(sb.toString());
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    private static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only checks that an active network is reported, not that it can reach anything.
        return (ni != null);
    }

    /**
     * Installer package name from the last checkFromGooglePlay call that reached the lookup; null
     * until then.
     */
    public static String storeName = null;

    public static boolean checkFromGooglePlay(Context c) {
        // Without a network, the app is treated as installed from Google Play, and the same holds
        // when the installer lookup throws; a null or different installer gives false.
        if (!isNetworkConnected(c)) return true;
        try {
            PackageManager pm = c.getPackageManager();
            String packageName = c.getPackageName();
            storeName = pm.getInstallerPackageName(packageName);

            if (storeName == null) {
                return false;
            } else if (storeName.startsWith("com.android.vending") == true) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
        }
        return true;
    }
}
