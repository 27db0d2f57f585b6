/*
 * Wraps an SDK level and a release string and answers platform questions from them; the SDK level
 * drives every check except the KitKat patch check, which compares the release string.
 */
package com.ralrelix.internal.util;

import android.os.Build;

public final class AndroidVersion
{
    private String release;
    public  int sdkInt;

    public AndroidVersion(int sdkInt, String release)
    {
        this.sdkInt = sdkInt;
        this.release = release;
    }

    public final boolean isSupportedWith(boolean enableKitkat)
    {
        // Lollipop or later is always supported. KitKat counts only when the caller enables it and
        // the release is 4.4.3 or higher, so release 4.4.2 on KitKat gives false.
        return ((sdkInt >= Build.VERSION_CODES.LOLLIPOP) ||
                (sdkInt >= Build.VERSION_CODES.KITKAT && enableKitkat && isKitKatPatchOrLater()));
    }

    public final boolean isHoneycombOrLater()
    {
        return sdkInt >= Build.VERSION_CODES.HONEYCOMB;
    }

    public final boolean isIceCreamSandwichOrLater()
    {
        return sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public final boolean isKitKatPatchOrLater()
    {
        return VersionComparator.compareVersions(release, "4.4.3") >= 0;
    }

    public final boolean isMarshmallowOrLater()
    {
        return sdkInt >= Build.VERSION_CODES.M;
    }

}
