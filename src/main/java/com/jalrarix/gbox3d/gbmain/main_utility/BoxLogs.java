/*
 * Wraps android.util.Log so each level writes only while the static ALLOW_LOG flag is true, which
 * makes logging one switch for the whole app.
 */
package com.jalrarix.gbox3d.gbmain.main_utility;

import android.util.Log;

public class BoxLogs {

    /**
     * Every method here reads this flag on each call. If nothing assigns it, it stays at the
     * default false and all calls are silent.
     */
    public  static boolean ALLOW_LOG;

    public static void e(String tag, String msg){
        if(ALLOW_LOG){

            Log.e(tag,msg);
        }

    }

    public static void d(String tag, String msg){
        if(ALLOW_LOG){
            Log.d(tag,msg);
        }

    }

    public static void v(String tag, String msg){
        if(ALLOW_LOG){
            Log.v(tag,msg);
        }

    }

    public static void i(String tag, String msg){
        if(ALLOW_LOG){
            Log.i(tag,msg);

        }

    }

    public static void w(String tag, String msg){
        if(ALLOW_LOG){
            Log.w(tag,msg);
        }

    }

    public static void wtf(String tag, String msg){
        if(ALLOW_LOG){
            Log.wtf(tag,msg);
        }

    }

}
