/*
 * Keeps disabled package names in a private app file named disabledAppList, as one line of names
 * joined by colons. getDisabledAppList reads and splits that line. addDisabledApp and
 * removeDisabledApp read the whole list, change it, and then rewrite the file through
 * putDisabledApplist or delete it through deleteDisabledAppListFile. A missing or empty file reads
 * as an empty list, so deleting the file is how the list is emptied.
 */
package com.symbol.mxmf.csp.appmgr;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DisabledApps {

    private static final String disabledAppListFileName = "disabledAppList";
    private Context mContext;
    private final static String TAG = "AppMgr";

    DisabledApps(Context context) {
        mContext = context;
    }

    private void deleteDisabledAppListFile(){
        mContext.deleteFile(disabledAppListFileName);
    }

    /**
     * Needs at least one entry, because get(0) on an empty list throws; each caller here passes
     * one or more names. For example, ["a.b", "c.d"] is joined to "a.b:c.d".
     */
    private void putDisabledApplist(ArrayList<String> disabledAppList) {
        String delim = ":";
        String appList = disabledAppList.get(0);
        for (int i=1; i < disabledAppList.size(); i++) {
            appList = appList + delim + disabledAppList.get(i);
        }
        FileOutputStream f = null;
        try {
            // If the joined text is empty, as with a single empty name, the file is deleted
            // instead of written.
            if(appList == null || appList.length() < 1 ) {
                deleteDisabledAppListFile();
            }else{
                // MODE_PRIVATE replaces any existing contents, and the finally block closes the
                // stream again if the write fails.
                f = mContext.openFileOutput(disabledAppListFileName, Context.MODE_PRIVATE);
                f.write(appList.getBytes());
                f.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to create "+disabledAppListFileName);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write "+disabledAppListFileName);
        } finally {
            if (f != null) try { f.close(); } catch (IOException e) {}
        }
     }

     public void addDisabledApp(String packageName) {
         ArrayList<String> disabledAppList = getDisabledAppList();
         // Both branches append only a name that is not already present, so the stored list holds
         // no duplicates added here.
         if(disabledAppList.size() == 0) {
             disabledAppList.add(packageName);
             putDisabledApplist(disabledAppList);
         }else {
             if(!disabledAppList.contains(packageName)) {
                 disabledAppList.add(packageName);
                 putDisabledApplist(disabledAppList);
             }
         }
     }

    public ArrayList<String> getDisabledAppList(){
        ArrayList<String> disabledAppList = new ArrayList<String>();
        DataInputStream in = null;
        try {
            FileInputStream fstream = mContext.openFileInput(disabledAppListFileName);
            BufferedInputStream bstream = new BufferedInputStream(fstream);
            in = new DataInputStream(bstream);
            // Only the first line is read. An empty file makes readLine return null, and the
            // resulting NullPointerException is handled below as an empty list; "a:b" gives ["a",
            // "b"].
            String[] tokens = in.readLine().split(":");
            for (int i = 0; i < tokens.length; i++) {
                disabledAppList.add(tokens[i]);
            }
            // Close the input stream
            in.close();
            bstream.close();
            fstream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, disabledAppListFileName+ " not found");
        } catch (IOException e2) {
            Log.e(TAG, "IO Exception reading "+disabledAppListFileName);
        } catch (NullPointerException e3){
            Log.e(TAG, "Empty "+disabledAppListFileName+" file found");
        } finally {
            // Closing the data stream closes the streams under it, on every path.
            if (in != null) try { in.close(); } catch (IOException e) {}
        }
        return disabledAppList;
    }

    public void removeDisabledApp(String packageName) {
        ArrayList<String> disabledAppList = getDisabledAppList();
        if(disabledAppList.size() == 0) {
            return;
        }else if (disabledAppList.size() == 1) {
            if(disabledAppList.get(0).equals(packageName)) {
                deleteDisabledAppListFile();
            }
        }else {
            if(disabledAppList.contains(packageName)) {
                disabledAppList.remove(packageName);
                // The old file is deleted before the rewrite; at least one name remains, so
                // putDisabledApplist always has an entry to write.
                deleteDisabledAppListFile();
                putDisabledApplist(disabledAppList);
            }
        }
    }

}
