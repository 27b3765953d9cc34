package com.dalvezo.sportmediapoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Stands in for a device with a second storage volume, a memory card, that is not mounted: the app
 * directories list it after the primary one, as null, as the device does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowUnmountedCard extends ShadowContextImpl {
    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        // The primary directory comes first, then null for the unmounted card, so readers of this
        // list meet a null entry.
        return new File[] {getExternalFilesDir(type), null};
    }
}
