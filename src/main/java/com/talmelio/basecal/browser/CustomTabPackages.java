/*
 * Picks the package of a browser that can host Custom Tabs, using only PackageManager queries on a
 * sample http view intent. A browser qualifies when it handles that view intent and also exposes a
 * service for the Custom Tabs connection action. The system's default handler is preferred over
 * the first other qualifying handler in query order.
 */
package com.talmelio.basecal.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that can show Custom Tabs: one that handles http links and also offers the
 * Custom Tabs service.
 */
public class CustomTabPackages {

    private CustomTabPackages() {
    }

    /**
     * The default browser wins when it supports Custom Tabs, then the first other one that does.
     * Returns null when none does.
     */
    public static String getPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // When no default browser is set, the package found here need not be among the handlers,
        // and then the first qualifying handler wins.
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null
                ? defaultInfo.activityInfo.packageName : null;
        List<ResolveInfo> handlers = pm.queryIntentActivities(viewIntent, 0);
        String found = null;
        for (ResolveInfo info : handlers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Handlers without the Custom Tabs service are skipped, the default included.
            if (pm.resolveService(serviceIntent, 0) == null) {
                continue;
            }
            // Returning at once on the default lets a qualifying default beat any qualifying
            // handler listed before it.
            if (info.activityInfo.packageName.equals(defaultPackage)) {
                return defaultPackage;
            }
            // Keeps the earliest qualifying handler as the fallback.
            if (found == null) {
                found = info.activityInfo.packageName;
            }
        }
        return found;
    }
}
