/*
 * Holds the ad SDK permission name as a constant in a nested permission class.
 */
package com.jallezo;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.jallezo.openadsdk.permission.TT_PANGOLIN";
    }
}
