/*
 * Holds permission names as string constants under a nested permission class, so code can refer to
 * them without repeating the literal strings.
 */
package com.brinonex.drivercustomer;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.brinonex.drivercustomer.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="in.wptrafficanalyzer.locationcustominfocontents.permission.MAPS_RECEIVE";
    }
}
