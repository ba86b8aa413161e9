/*
 * Holds small helpers for the screens: dp and sp conversion through the display metrics, an
 * installed-package check, and intents for the app store, sharing text and support mail. The
 * conversions are static. The intent helpers go through an eager singleton that keeps no state.
 */
package com.talmelio.calendarcommonhelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

/**
 * Unit conversion, and the store, share and mail intents the screens start.
 */
public class DisplayUtils {
    private static DisplayUtils instance = new DisplayUtils();

    private DisplayUtils() {
        super();
    }

    public static DisplayUtils getInstance() {
        return instance;
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static float dpToPx(Resources resources, float dp) {
        // The result grows with display density, so 16 dp becomes 32 px where the density is 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Scale-independent pixels (text sizes, following the user's font scale) to pixels.
     */
    public static float scaledSize(Resources resources, int sp) {
        // Unlike dpToPx, this also multiplies by the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * A package counts as installed when getPackageInfo finds it. Only NameNotFoundException is
     * caught, and it gives false.
     */
    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName in the store app, or in the browser when no store app
     * is there.
     */
    public void openPlayStore(Context context, String packageName) {
        try {
            // If neither a store app nor a browser can take the intent, the second startActivity
            // throws out of this method.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens this app's own store page.
     */
    public void openStoreListing(Activity activity) {
        openPlayStore(activity, activity.getPackageName());
    }

    public void shareText(Activity activity, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is always shown, even when the user has a default app for plain text.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Lets the user pick a mail app for a message to the app's support address, with its name as the subject.
     */
    public void contactSupport(Activity activity, String appName, String chooserTitle) {
        // SENDTO with a mailto: uri narrows the choices to mail apps. The address comes from the
        // support_email string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
