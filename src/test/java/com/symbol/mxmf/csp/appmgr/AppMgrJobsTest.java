/*
 * Robolectric tests that drive the service the way the framework does, one job or error path per
 * test. Each test gets a fresh MxFrameworkHost set up with a device string and the packages ONE
 * and TWO, then bound. Requests are sent as text and checked two ways: against the reply string,
 * and against what the host's recorders (installer, settings, multiUser, homeScreen, addonService)
 * and the package manager hold afterwards. Tests that need another device or binding stop the host
 * and repeat the stop, new host, device, bind sequence.
 */
package com.symbol.mxmf.csp.appmgr;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** One test a job of the service, through its binder as the Mx framework sends requests. */
@RunWith(RobolectricTestRunner.class)
public class AppMgrJobsTest {
  /**
   * The two packages every host device is set up with; tests install further packages themselves
   * when needed.
   */
  private static final String ONE = "com.example.one";
  private static final String TWO = "com.example.two";
  /**
   * Replaced inside tests that need a different device or binding. tearDown stops whichever host
   * is current at the end.
   */
  private MxFrameworkHost host;

  @Before
  public void setUp() {
    host = new MxFrameworkHost();
    // Device setup comes before bind. Tests that change the binding, such as proxyServiceNotBound,
    // also make their shadow changes between these two calls.
    host.device("X_OSX_8.4", ONE, TWO);
    host.bind();
  }

  @After
  public void tearDown() {
    // Stopping unbinds the host's service connections; unbindReleasesTheProxyConnections checks
    // this directly.
    host.stop();
  }

  private String send(String parms) throws Exception {
    // Wraps the parms in an AppMgr characteristic with no version attribute and passes null for
    // the extra params.
    return host.send("<wap-provisioningdoc><characteristic type=\"AppMgr\">" + parms
        + "</characteristic></wap-provisioningdoc>", null);
  }

  private static String parm(String name, String value) {
    // Values go in unescaped, so they must not contain quotes, < or &.
    return "<parm name=\"" + name + "\" value=\"" + value + "\"/>";
  }

  private static void assertOk(String reply) {
    // Checks only the prefix: a success reply opens with a plain AppMgr characteristic stamped
    // version 7.0, not a characteristic-error. The reply itself is the failure message, so a
    // broken case shows what came back.
    assertTrue(reply, reply.startsWith("<wap-provisioningdoc><characteristic type=\"AppMgr\" version=\"7.0\">"));
  }

  @Test
  public void installAndUpgradeHandTheApkToTheInstaller() throws Exception {
    // A real temp file, so the APK path exists when the service checks for it.
    String apk = File.createTempFile("app", ".apk").getAbsolutePath();
    assertOk(send(parm("Action", "Install") + parm("APK", apk)));
    assertOk(send(parm("Action", "Upgrade") + parm("APK", apk)));
    // Each entry records the path and install flags: 0 for Install and 2 for Upgrade, in send
    // order.
    assertEquals(Arrays.asList(apk + " flags=0", apk + " flags=2"), host.installer.installed);
    // getInt defaults to 1, so this passes when the setting is unset or left at 1, and fails only
    // if it ends at another value.
    assertEquals(1, Settings.Global.getInt(host.app.getContentResolver(), "package_verifier_enable", 1));
  }

  @Test
  public void installOfAMissingApkIsAnError() throws Exception {
    String reply = send(parm("Action", "Install") + parm("APK", "/no/such.apk"));
    assertTrue(reply, reply.contains("desc=\"apk doesnot exist in the path\""));
    // The missing file is refused before anything reaches the installer.
    assertTrue(host.installer.installed.isEmpty());
  }

  @Test
  public void uninstallRemovesAnInstalledPackageOnly() throws Exception {
    // TWO is installed on the host device and is removed. The unknown package gets an error and is
    // never passed on, so removed holds TWO alone.
    assertOk(send(parm("Action", "Uninstall") + parm("Package", TWO)));
    String reply = send(parm("Action", "Uninstall") + parm("Package", "com.example.none"));
    assertTrue(reply, reply.contains("desc=\"Package does not exist\""));
    assertEquals(Collections.singletonList(TWO), host.installer.removed);
  }

  @Test
  public void setDefaultLauncher() throws Exception {
    assertOk(send(parm("Action", "SetDefaultLauncher") + parm("Package", TWO)));
    assertEquals(TWO, host.homeScreen.launcher);
  }

  @Test
  public void enableThroughPackageDetailsLeavesTheDisabledList() throws Exception {
    // Both packages are disabled first, as one comma-separated value, so the enable below has
    // something to undo.
    send(parm("Action", "DisableApplication") + parm("Package", ONE + "," + TWO));
    // The package list arrives through the nested PackageDetails characteristic.
    // PackageDetailsCharacteristic stores Package-Detail into AppMgrCharacteristic.packageName, in
    // place of a Package parm.
    String reply = send(parm("Action", "EnableApplication")
        + "<characteristic type=\"PackageDetails\">" + parm("Package-Detail", ONE + "," + TWO)
        + "</characteristic>");
    assertOk(reply);
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, host.pm.getApplicationEnabledSetting(ONE));
    assertEquals(COMPONENT_ENABLED_STATE_ENABLED, host.pm.getApplicationEnabledSetting(TWO));
    // Enabling also takes the packages out of the stored disabled list, not only out of the
    // package manager state.
    assertTrue(new DisabledApps(host.app).getDisabledAppList().isEmpty());
  }

  @Test
  public void packageDetailsFromAnEarlierRequestDoNotDropALaterPackage() throws Exception {
    // Package-Detail is kept in the static AppMgrCharacteristic.packageName, which outlives a
    // request. This first request leaves ONE there, and the Uninstall below must still act on TWO.
    send(parm("Action", "EnableApplication")
        + "<characteristic type=\"PackageDetails\">" + parm("Package-Detail", ONE) + "</characteristic>");
    assertOk(send(parm("Action", "Uninstall") + parm("Package", TWO)));
    assertEquals(Collections.singletonList(TWO), host.installer.removed);
  }

  @Test
  public void disableJoinsTheDisabledList() throws Exception {
    assertOk(send(parm("Action", "DisableApplication") + parm("Package", ONE)));
    // A user-level disable, and the package is recorded in DisabledApps, the list that
    // bootDisablesStoredAppsAgain relies on.
    assertEquals(COMPONENT_ENABLED_STATE_DISABLED_USER, host.pm.getApplicationEnabledSetting(ONE));
    assertEquals(Collections.singletonList(ONE), new DisabledApps(host.app).getDisabledAppList());
  }

  @Test
  public void clearRecentAppsSparesTheProtectedList() throws Exception {
    // ONE is on the protected list, so only TWO may be cleared from recents.
    host.multiUser.protectedList.add(ONE);
    assertOk(send(parm("Action", "ClearRecentApps")));
    assertEquals(Collections.singleton(TWO), host.settings.clearedRecents);
  }

  @Test
  public void launchApplicationByLabel() throws Exception {
    // The value passed is TWO, and the started activity is TWO + ".Main".
    assertOk(send(parm("Action", "LaunchApplication") + parm("ApplicationName", TWO)));
    Intent started = shadowOf(host.app).getNextStartedActivity();
    assertEquals(TWO + ".Main", started.getComponent().getClassName());
    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // An installed package with no launcher activity, so that its launch fails with its own error
    // rather than the not-present one.
    PackageInfo noLauncher = new PackageInfo();
    noLauncher.packageName = "com.example.three";
    noLauncher.applicationInfo = new ApplicationInfo();
    noLauncher.applicationInfo.packageName = noLauncher.packageName;
    shadowOf(host.pm).installPackage(noLauncher);
    String reply = send(parm("Action", "LaunchApplication") + parm("ApplicationName", noLauncher.packageName));
    assertTrue(reply, reply.contains("desc=\"Application has no launcher activity\""));
    // Unknown name, then no name at all: each case has its own desc.
    reply = send(parm("Action", "LaunchApplication") + parm("ApplicationName", "Nothing"));
    assertTrue(reply, reply.contains("desc=\"Application name is not present in device\""));
    reply = send(parm("Action", "LaunchApplication"));
    assertTrue(reply, reply.contains("desc=\"Application Name is null, please provide application name\""));
  }

  @Test
  public void forceAppStop() throws Exception {
    // The list has a space after the comma, and the stopped entries still match ONE and TWO
    // exactly, so the parsed names have the space removed.
    assertOk(send(parm("Action", "ForceAppStop") + parm("Package", ONE + ", " + TWO)));
    assertEquals(Arrays.asList(ONE, TWO), host.settings.forceStopped);
    // Uninstall without a Package parm is refused and reaches no installer.
    String reply = send(parm("Action", "Uninstall"));
    assertTrue(reply, reply.contains("desc=\"package name is missing\""));
    assertTrue(host.installer.removed.isEmpty());
  }

  @Test
  public void closeSettingsActivity() throws Exception {
    assertOk(send(parm("Action", "CloseSettingsActivity")));
    // settingsClosed counts calls, so one request must close settings exactly once.
    assertEquals(1, host.settings.settingsClosed);
  }

  @Test
  public void batteryOptimizationMovesPackagesOnAndOffTheWhitelist() throws Exception {
    // RemovePackageNames puts both packages on the whitelist, and AddPackageNames then takes TWO
    // off. Trace: [ONE, TWO], then [ONE].
    assertOk(send(parm("Action", "BatteryOptimization") + parm("RemovePackageNames", ONE + "," + TWO)));
    assertOk(send(parm("Action", "BatteryOptimization") + parm("AddPackageNames", TWO)));
    assertEquals(Collections.singletonList(ONE), host.settings.whitelist);
    // An action with neither list parm is an error.
    String reply = send(parm("Action", "BatteryOptimization"));
    assertTrue(reply, reply.contains("desc=\"Application names are missing\""));
  }

  @Test
  public void protectedListAddRemoveAndClear() throws Exception {
    // One comma-separated value adds both packages in the order given.
    assertOk(send(parm("ProtectedListAction", "AddAppToProtectedList")
        + parm("ProtectedListPackage", ONE + "," + TWO)));
    assertEquals(Arrays.asList(ONE, TWO), host.multiUser.protectedList);
    // Removal takes its package from the nested ProtectedListDetails characteristic.
    // ProtectedListDetailsCharacteristic stores it in AppMgrCharacteristic.prtListPkg.
    assertOk(send(parm("ProtectedListAction", "RemoveAppFromProtectedList")
        + "<characteristic type=\"ProtectedListDetails\">" + parm("ProtectedListPackage-Detail", ONE)
        + "</characteristic>"));
    assertEquals(Collections.singletonList(TWO), host.multiUser.protectedList);
    assertOk(send(parm("ProtectedListAction", "ClearProtectedList")));
    assertTrue(host.multiUser.protectedList.isEmpty());
  }

  @Test
  public void accessToAppInfo() throws Exception {
    // The two actions set and clear one flag on the addon service.
    assertOk(send(parm("AccessAppInfoAction", "DisableAccessAllInfo")));
    assertTrue(host.addonService.appInfoBlocked);
    assertOk(send(parm("AccessAppInfoAction", "EnableAccessAllInfo")));
    assertFalse(host.addonService.appInfoBlocked);
  }

  @Test
  public void versionQueryAnswersTheManifestVersion() throws Exception {
    // The parm-query is answered in place: the reply holds a Version parm with value 1.0 right
    // after the echoed Action parm. The whole reply is compared exactly.
    String reply = send(parm("Action", "DoNothing") + "<parm-query name=\"Version\"/>");
    assertEquals("<wap-provisioningdoc><characteristic type=\"AppMgr\" version=\"7.0\">"
        + parm("Action", "DoNothing") + parm("Version", "1.0")
        + "</characteristic></wap-provisioningdoc>", reply);
  }

  @Test
  public void whitelistQuery() throws Exception {
    // The whitelist is filled directly, without a request.
    host.settings.whitelist.addAll(Arrays.asList(ONE, TWO));
    String reply = send("<parm-query name=\"RemovePackageNames\"/>");
    // The query answer joins the whitelist with commas and no spaces.
    assertTrue(reply, reply.contains(parm("RemovePackageNames", ONE + "," + TWO)));
    host.settings.whitelist.clear();
    reply = send("<parm-query name=\"RemovePackageNames\"/>");
    // An empty whitelist makes the query an error rather than an empty value.
    assertTrue(reply, reply.contains("desc=\"No application added in PowerSaveWhiteList\""));
  }

  @Test
  public void summaryOfEnabledAndDisabledApps() throws Exception {
    // ONE is disabled first, so the summary has an entry in each group.
    send(parm("Action", "DisableApplication") + parm("Package", ONE));
    // A top-level characteristic-query asks for the summary instead of a job.
    String reply = host.send(
        "<wap-provisioningdoc><characteristic-query type=\"AppMgr\"/></wap-provisioningdoc>", null);
    // Only the start of the enabled value is fixed. The device may hold other enabled packages, so
    // the test checks only that TWO ends the value.
    assertTrue(reply, reply.contains(parm("Action", "EnableApplication")
        + "<characteristic type=\"PackageDetails\"><parm name=\"Package-Detail\" value=\""));
    assertTrue(reply, reply.contains(TWO + "\"/>"));
    // The disabled group holds ONE alone.
    assertTrue(reply, reply.contains(parm("Action", "DisableApplication")
        + "<characteristic type=\"PackageDetails\">" + parm("Package-Detail", ONE)));
  }

  @Test
  public void requestWithParamsAnswersLikeTransactionOne() throws Exception {
    String request = "<wap-provisioningdoc><characteristic type=\"AppMgr\">"
        + parm("Action", "CloseSettingsActivity") + "</characteristic></wap-provisioningdoc>";
    // The request that carries a params map gets the same reply as the plain send. The action runs
    // both times, so the counter reaches 2.
    assertEquals(send(parm("Action", "CloseSettingsActivity")),
        host.send(request, Collections.singletonMap("key", "value")));
    assertEquals(2, host.settings.settingsClosed);
  }

  @Test
  public void errorReplies() throws Exception {
    // An empty value turns the whole AppMgr characteristic into a characteristic-error with desc
    // "missing".
    String reply = send(parm("Package", ""));
    assertEquals("<wap-provisioningdoc><characteristic-error type=\"AppMgr\" version=\"7.0\" desc=\"missing\">"
        + "<parm-error name=\"Package\" value=\"\" desc=\"Param value is null\"/>"
        + "</characteristic-error></wap-provisioningdoc>", reply);
    // An unknown parm name is reported with its own value.
    reply = send(parm("Uninstall", TWO));
    assertTrue(reply, reply.contains("<parm-error name=\"Uninstall\" value=\"" + TWO
        + "\" desc=\"Param type is not supported\"/>"));
    // A known parm with an unknown value is reported with desc "unsupported".
    reply = send(parm("Action", "Bogus") + parm("Package", TWO));
    assertTrue(reply, reply.contains("<parm-error name=\"Action\" value=\"Bogus\" desc=\"unsupported\"/>"));
    // A request version above 7.0 is refused.
    reply = host.send("<wap-provisioningdoc><characteristic type=\"AppMgr\" version=\"7.1\">"
        + parm("Action", "Uninstall") + "</characteristic></wap-provisioningdoc>", null);
    assertTrue(reply, reply.contains("desc=\"The DSD version is higher than current supported DSD 7.0\""));
    // A characteristic of another type comes back unchanged, and its Uninstall never runs.
    reply = host.send("<wap-provisioningdoc><characteristic type=\"Other\">" + parm("Action", "Uninstall")
        + "</characteristic></wap-provisioningdoc>", null);
    assertEquals("<wap-provisioningdoc><characteristic type=\"Other\">" + parm("Action", "Uninstall")
        + "</characteristic></wap-provisioningdoc>", reply);
    assertTrue(host.installer.removed.isEmpty());
    // PackageDetailsCharacteristic rejects the empty Package-Detail with reason "missing" and
    // message "Param value is null". Only the nested characteristic becomes an error; the outer
    // AppMgr characteristic still reads as success.
    reply = send(parm("Action", "EnableApplication")
        + "<characteristic type=\"PackageDetails\">" + parm("Package-Detail", "") + "</characteristic>");
    assertEquals("<wap-provisioningdoc><characteristic type=\"AppMgr\" version=\"7.0\">" + parm("Action", "EnableApplication")
        + "<characteristic-error type=\"PackageDetails\" desc=\"missing\">"
        + "<parm-error name=\"Package-Detail\" value=\"\" desc=\"Param value is null\"/>"
        + "</characteristic-error></characteristic></wap-provisioningdoc>", reply);
  }

  @Test
  public void olderOsxHasNoBatteryOptimizationAndClearsRecentsWithoutTheSettingsService() throws Exception {
    // Rebuilt with an older OS string so the version-dependent paths are taken.
    host.stop();
    host = new MxFrameworkHost();
    host.device("X_OSX_4.4", ONE, TWO);
    host.bind();
    String reply = send(parm("Action", "BatteryOptimization") + parm("RemovePackageNames", ONE));
    assertTrue(reply, reply.contains("<parm-error name=\"Action\" value=\"BatteryOptimization\" desc=\"unsupported\"/>"));
    assertTrue(host.settings.whitelist.isEmpty());
    // ClearRecentApps still succeeds on this device, but nothing is recorded by the settings
    // service, so recents are cleared another way.
    assertOk(send(parm("Action", "ClearRecentApps")));
    assertTrue(host.settings.clearedRecents.isEmpty());
  }

  @Test
  public void callerOtherThanTheMxFrameworkIsRefused() throws Exception {
    for (String caller : new String[] {"com.example.other", "com.symbol.MXMF"}) {
      // Sets the package name the service sees for the calling uid. In a same-process call that is
      // the test's own uid.
      shadowOf(host.pm).setNameForUid(Binder.getCallingUid(), caller);
      String reply = send(parm("Action", "CloseSettingsActivity"));
      assertTrue(reply, reply.contains("<characteristic-error type=\"AppMgr\" desc=\"Caller is Unauthorized\">"));
    }
    // Neither refused request closed settings.
    assertEquals(0, host.settings.settingsClosed);
  }

  @Test
  public void proxyServiceNotBound() throws Exception {
    for (String service : new String[] {"IAppInstallerService", "ISettingsService"}) {
      // Each pass builds a new host where one proxy action cannot be bound. The unbindable
      // declaration must come before bind to take effect.
      host.stop();
      host = new MxFrameworkHost();
      host.device("X_OSX_8.4", ONE, TWO);
      shadowOf(host.app).declareActionUnbindable("com.symbol.osx.proxyframework." + service);
      host.bind();
      String reply = send(parm("Action", "CloseSettingsActivity"));
      // Either binding failure gives the same exact reply, even for an action that only needs
      // settings.
      assertEquals("<wap-provisioningdoc><characteristic-error type=\"AppMgr\" version=\"7.0\" desc=\"Binding Error\">"
          + "<parm-error name=\"Reason\" value=\"Not Bind\" desc=\"not bind with Mx service\"/>"
          + "</characteristic-error></wap-provisioningdoc>", reply);
    }
  }

  @Test
  public void bootDisablesStoredAppsAgain() throws Exception {
    send(parm("Action", "DisableApplication") + parm("Package", ONE));
    // ONE is disabled after boot. TWO was never on the stored list and keeps its default state.
    host.boot();
    assertEquals(COMPONENT_ENABLED_STATE_DISABLED_USER, host.pm.getApplicationEnabledSetting(ONE));
    assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, host.pm.getApplicationEnabledSetting(TWO));
  }

  @Test
  public void unbindReleasesTheProxyConnections() throws Exception {
    // Connections are not cleared through onServiceDisconnected, so the checks below see only what
    // stop itself releases.
    shadowOf(host.app).setUnbindServiceCallsOnServiceDisconnected(false);
    send(parm("Action", "CloseSettingsActivity"));
    host.stop();
    // Stop unbinds six connections and clears the static mSettingsService.
    assertEquals(6, shadowOf(host.app).getUnboundServiceConnections().size());
    assertNull(MxAppMngrCSPService.mSettingsService);
    // Binding again restores six connections, and requests work again.
    host.bind();
    assertOk(send(parm("Action", "CloseSettingsActivity")));
    assertEquals(6, shadowOf(host.app).getBoundServiceConnections().size());
  }
}
