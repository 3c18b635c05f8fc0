/*
 * Checks with Robolectric that DisabledApps keeps an ordered list of package names with no
 * duplicates, stored in a file that goes away when the list empties. It also checks that
 * BootCompleteReceiver disables only listed packages that are installed, and only for the intent
 * action it answers.
 */
package com.symbol.mxmf.csp.appmgr;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The disabled list that the service keeps, and the receiver that applies it after boot. */
@RunWith(RobolectricTestRunner.class)
public class DisabledAppsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final DisabledApps disabledApps = new DisabledApps(app);
  /**
   * This is the file the list is expected to live in; its absence after the last removal shows
   * that the file was deleted.
   */
  private final File file = new File(app.getFilesDir(), "disabledAppList");

  @Test
  public void namesAreStoredOnceAndTheLastRemovalDeletesTheFile() {
    disabledApps.addDisabledApp("a.b");
    disabledApps.addDisabledApp("c.d");
    // Adding a.b a second time must not create a second entry, and the order stays that of first
    // addition.
    disabledApps.addDisabledApp("a.b");
    assertEquals(Arrays.asList("a.b", "c.d"), disabledApps.getDisabledAppList());
    disabledApps.removeDisabledApp("a.b");
    // Removing a name that is not on the list leaves the list unchanged and must not fail.
    disabledApps.removeDisabledApp("x.y");
    assertEquals(Collections.singletonList("c.d"), disabledApps.getDisabledAppList());
    disabledApps.removeDisabledApp("c.d");
    assertFalse(file.exists());
    // Reading the list after its file is gone gives an empty list rather than an error.
    assertTrue(disabledApps.getDisabledAppList().isEmpty());
  }

  @Test
  public void receiverDisablesInstalledAppsOnlyAndOnItsActionsOnly() {
    PackageManager pm = app.getPackageManager();
    PackageInfo info = new PackageInfo();
    info.packageName = "a.b";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = "a.b";
    shadowOf(pm).installPackage(info);
    // gone.app is listed but never installed, so the receiver must pass over it.
    disabledApps.addDisabledApp("gone.app");
    disabledApps.addDisabledApp("a.b");

    // SCREEN_ON is not an action the receiver acts on, so a.b must stay in its default state.
    new BootCompleteReceiver().onReceive(app, new Intent("android.intent.action.SCREEN_ON"));
    assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, pm.getApplicationEnabledSetting("a.b"));
    new BootCompleteReceiver().onReceive(app, new Intent("com.symbol.appmgr"));
    assertEquals(COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("a.b"));
    // The receiver must not log anything under the AppMgr tag that names the uninstalled package.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMgr")) {
      assertFalse(item.msg, item.msg.contains("gone.app"));
    }
  }
}
