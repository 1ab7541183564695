package com.melneren.econnect.generic;

import android.content.Context;

/**
 * Helpers of the charge control screen that EvUtils has no member for; the rest of its calls go
 * to EvUtils.
 */
public class CommonUtil {

    /**
     * Returns the id of the resource of the given name and type in this app, or 0 if there is none.
     * Unlike EvUtils.getSbResourceId, the name is taken as it is.
     *
     * @param context context
     * @param name resource name, e.g. "batt_50_75"
     * @param type resource type, e.g. "drawable" or "raw"
     * @return resource id or 0
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
