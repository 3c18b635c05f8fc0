/*
 * Clears entries from the recent-tasks list by calling ActivityManager.removeTask through
 * reflection. The constructor resolves the system ActivityManager and the removeTask(int, int)
 * method once, and later calls reuse both. clearRecentTasks walks the recent tasks and passes each
 * task's persistentId to removeTask, skipping the launcher and any package in the ignore list. A
 * failed lookup in the constructor is only logged.
 */
package com.symbol.mxmf.csp.appmgr;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class ActivityManagerHelper {
    public static final int REMOVE_TASK_KILL_PROCESS = 1;

    private static String TAG = "ActivityManagerHelper";
    private ActivityManager mActivityManager = null;
    private Method mRemoveTask;

    public ActivityManagerHelper(Context context){
        try{
            Class<?> amClass = Class.forName("android.app.ActivityManager");
            mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // getMethod resolves only a public removeTask taking two ints; setAccessible lets
            // invoke skip the language access check.
            mRemoveTask = amClass.getMethod("removeTask", int.class, int.class);
            mRemoveTask.setAccessible(true);
        }catch(ClassNotFoundException e) {
            Log.e(TAG,"No Such Class Found Exception",e);
        }catch(Exception e) {
            Log.e(TAG,"General Exception occurred",e);
        }
    }

    public void clearRecentTasks(List<String> ignoreList) {
        // Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE leaves out
        // tasks whose base activity is not available.
        List<ActivityManager.RecentTaskInfo> recentTasksList =
            mActivityManager.getRecentTasks(Integer.MAX_VALUE,
                                            ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        int taskCount = recentTasksList.size();
        for(int index = 0; index < taskCount; index++){
            String appName =
                recentTasksList.get(index).baseIntent.getComponent().getPackageName();
            // Ignore Launcher
            if(appName.compareToIgnoreCase("com.android.launcher") == 0) {
                continue;
            }
            // Remove Task if ignore list is not specified or if appName is not present in ignoreList
            if((ignoreList == null) || !ignoreList.contains(appName)){
                // Flags of 0 are passed, so REMOVE_TASK_KILL_PROCESS is not requested here.
                removeTask(recentTasksList.get(index).persistentId,0);
            }
        }
    }

    public boolean removeTask(int taskId, int flags){
        boolean result = false;
        try {
            // The boxed return value is cast to Boolean; any exception from the call, including a
            // null method left by a failed constructor lookup, is logged and yields false.
            result = (Boolean)mRemoveTask.invoke(mActivityManager, taskId,flags);
        }catch(Exception e){
            Log.e(TAG, "Task removal failed", e);
            result = false;
        }
        return result;
    }
}
