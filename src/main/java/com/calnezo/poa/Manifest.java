/*
 * Holds the custom permission name strings as constants for code to reference.
 */
package com.calnezo.poa;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.calnezo.poa.permission.C2D_MESSAGE";
    }
}
