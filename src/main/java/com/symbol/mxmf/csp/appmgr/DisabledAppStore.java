/*
 * Keeps a list of package names in the private app file disabledAppList, as a single line with the
 * names joined by colons. addDisabledApp and removeDisabledApp each reload the whole file with
 * loadDisabledList, change the list in memory, and then rewrite or delete the file. I/O failures
 * are logged under the AppMgr tag and are never thrown to callers.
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

public class DisabledAppStore {
	
	
	private Context context;

	DisabledAppStore(Context context) {
		this.context = context;
	}
	
	private void saveDisabledList(ArrayList<String> applist) {
		// Joins the entries in order with ':' between them; for example, ["a.b", "c.d"] becomes
		// "a.b:c.d".
		String strList = applist.get(0);
      
    	for (int i=1; i<applist.size(); i++) {
    		strList += ":"+applist.get(i);
    	}
    	
		FileOutputStream os = null;
		try {
			if(strList != null && strList.length() >= 1) {
				// MODE_PRIVATE replaces the file's earlier content, so the line written here is
				// the whole stored list.
				os = this.context.openFileOutput("disabledAppList", Context.MODE_PRIVATE);
				os.write(strList.getBytes());
				os.close();
			}
			else
				clearDisabledList();		
		} catch (FileNotFoundException e) {
			Log.e("AppMgr", "Failed to create disabledAppList");
		} catch (IOException e) {
			Log.e("AppMgr", "Failed to write disabledAppList");
		} finally {
			if (os != null) try { os.close(); } catch (IOException e) {}
		}
	}


	private void clearDisabledList() {
		this.context.deleteFile("disabledAppList");
	}

	
	public ArrayList<String> loadDisabledList() {
		ArrayList<String> disabledAppList = new ArrayList<String>();
		DataInputStream ds = null;
		try {
			FileInputStream fs = this.context.openFileInput("disabledAppList");
			BufferedInputStream bstream = new BufferedInputStream(fs);
			ds = new DataInputStream(bstream);
			// Only the first line is read. For an empty file readLine returns null, and the
			// NullPointerException from split is caught, so the caller gets an empty list.
			String line = ds.readLine();
			String[] apps = line.split(":");
			for (int i = 0; i < apps.length; i++) {
				disabledAppList.add(apps[i]);
			}
			ds.close();
			bstream.close();
			fs.close();
		} catch (FileNotFoundException e1) {
			Log.e("AppMgr", "disabledAppList not found");
		} catch (IOException e1) {
			Log.e("AppMgr", "IO Exception reading disabledAppList");
		} catch (NullPointerException e1) {
			Log.e("AppMgr", "Empty disabledAppList file found");
		} finally {
			// Closing the data stream closes the streams under it, on every path.
			if (ds != null) try { ds.close(); } catch (IOException e1) {}
		}
		
		return disabledAppList;
	}
	
	public void addDisabledApp(String packageName) {

		ArrayList<String> disabledAppList = loadDisabledList();
		if (disabledAppList.size() == 0) {
			disabledAppList.add(packageName);
			saveDisabledList(disabledAppList);
		}
		else {
			// A name already in the list is skipped, so adding it a second time leaves the file
			// unchanged.
			if (!(disabledAppList.contains(packageName))) {
				disabledAppList.add(packageName);
				saveDisabledList(disabledAppList);
			}
			else {
				// Entry already exists in the list. Ignore.
				return;
			}
		}	
	}

	public void removeDisabledApp(String packageName) {
		
		ArrayList<String> disabledAppList = loadDisabledList();
		if (disabledAppList.size() == 0) {
			return;
		}
		else if (disabledAppList.size() == 1) {
			if (disabledAppList.get(0).equals(packageName)) {
				clearDisabledList();
			}
		}
		else {
			if (disabledAppList.contains(packageName)) {
				disabledAppList.remove(packageName);
				// The file is deleted and then written anew from the shortened list.
				clearDisabledList();
				saveDisabledList(disabledAppList);
			}
			else {
				// Entry does not exist in the list. Ignore.
				return;
			}
		}		
	}
	
	

}
