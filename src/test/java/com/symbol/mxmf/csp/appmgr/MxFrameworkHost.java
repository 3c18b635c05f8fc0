package com.symbol.mxmf.csp.appmgr;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.symbol.osx.multiuser.MultiUserManagerStandIn;
import com.symbol.osx.mxaddonservice.MxAddonServiceStandIn;
import com.symbol.osx.proxyframework.AppInstallerStandIn;
import com.symbol.osx.proxyframework.HomeScreenStandIn;
import com.symbol.osx.proxyframework.SettingsStandIn;
import com.symbol.osx.proxyframework.SystemInformationStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * The start: plays the Mx framework and the device under Robolectric. It makes the stand-in device
 * (the proxy services of stubs/, the packages, the caller's name), binds the real service, sends each
 * request file through its binder and prints the reply and the device's state. Run by the README's
 * start command; the tests reuse its set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MxFrameworkHost {
  private static final String PROXY = "com.symbol.osx.proxyframework";

  public final AppInstallerStandIn installer = new AppInstallerStandIn();
  public final HomeScreenStandIn homeScreen = new HomeScreenStandIn();
  public final MultiUserManagerStandIn multiUser = new MultiUserManagerStandIn();
  public final MxAddonServiceStandIn addonService = new MxAddonServiceStandIn();
  public final SettingsStandIn settings = new SettingsStandIn();
  public SystemInformationStandIn systemInformation;

  public final Application app = RuntimeEnvironment.getApplication();
  public final PackageManager pm = app.getPackageManager();
  private final List<String> packages = new ArrayList<>();
  private ServiceController<MxAppMngrCSPService> controller;
  private IBinder binder;

  /** Makes the stand-in device: proxy services, installed packages as recent tasks, caller's name. */
  public void device(String osx, String... names) {
    systemInformation = new SystemInformationStandIn(osx);
    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    register(PROXY + ".IAppInstallerService", installer);
    register(PROXY + ".IHomeScreenDefaultService", homeScreen);
    register(PROXY + ".IMultiUserManager", multiUser);
    register(PROXY + ".IMxAddonServiceManager", addonService);
    register(PROXY + ".ISettingsService", settings);
    register(PROXY + ".ISystemInformationReporting", systemInformation);

    List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
    for (String name : names) {
      PackageInfo info = new PackageInfo();
      info.packageName = name;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = name;
      info.applicationInfo.nonLocalizedLabel = name;
      shadowOf(pm).installPackage(info);
      ComponentName main = new ComponentName(name, name + ".Main");
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      shadowOf(pm).addActivityIfNotPresent(main);
      shadowOf(pm).addIntentFilterForActivity(main, launcher);
      ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
      task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(main);
      task.persistentId = tasks.size() + 1;
      tasks.add(task);
      packages.add(name);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    shadowOf(pm).setNameForUid(Binder.getCallingUid(), "com.symbol.mxmf");
  }

  private void register(String action, IBinder service) {
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(action).setPackage(PROXY), new ComponentName(PROXY, action), service);
  }

  /** Creates and binds the real service and keeps the binder that onBind returns. */
  public void bind() {
    Intent intent = new Intent(app, MxAppMngrCSPService.class);
    controller = Robolectric.buildService(MxAppMngrCSPService.class, intent).create();
    binder = controller.get().onBind(intent);
  }

  /**
   * Sends a request with transaction 1, or with transaction 2 when params is not null, from a
   * worker thread as a binder thread would, idling the main looper until the reply comes.
   */
  public String send(String xml, Map<String, String> params) throws Exception {
    FutureTask<String> call = new FutureTask<>(() -> {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      data.writeInterfaceToken("com.symbol.mxmf.IMxFrameworkService");
      data.writeString(xml);
      if (params != null) {
        data.writeMap(params);
      }
      binder.transact(params == null ? 1 : 2, data, reply, 0);
      reply.readException();
      return reply.readString();
    });
    new Thread(call).start();
    while (!call.isDone()) {
      shadowOf(getMainLooper()).idle();
      Thread.sleep(10);
    }
    return call.get();
  }

  /** Each stand-in's line, each package's enabled state and any activity started. */
  public String state() {
    StringBuilder state = new StringBuilder();
    for (Object standIn : new Object[] {installer, homeScreen, multiUser, addonService, settings,
        systemInformation}) {
      state.append(standIn).append('\n');
    }
    for (String name : packages) {
      state.append(name).append(": enabled state ").append(pm.getApplicationEnabledSetting(name))
          .append('\n');
    }
    for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
      state.append("started: ").append(started.getComponent().flattenToShortString()).append('\n');
    }
    return state.toString();
  }

  /** Resets the packages' enabled states as a reboot would and sends BOOT_COMPLETED. */
  public void boot() {
    for (String name : packages) {
      pm.setApplicationEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(getMainLooper()).idle();
  }

  /** Unbinds and destroys the service; the proxy connections are released on the main looper. */
  public void stop() {
    controller.unbind().destroy();
    shadowOf(getMainLooper()).idle();
  }

  private static String[] list(String property) {
    String value = System.getProperty(property, "");
    return value.isEmpty() ? new String[0] : value.split(",");
  }

  @Test
  public void run() throws Exception {
    device(System.getProperty("osx", "X_OSX_8.4"), list("packages"));
    bind();
    Map<String, String> params = null;
    if (list("params").length > 0) {
      params = new HashMap<>();
      for (String pair : list("params")) {
        String[] keyValue = pair.split("=", 2);
        params.put(keyValue[0], keyValue[1]);
      }
    }
    for (String file : list("requests")) {
      System.out.println("== " + file);
      System.out.println(send(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"), params));
      System.out.print(state());
    }
    if (Boolean.getBoolean("boot")) {
      boot();
      System.out.println("== after boot");
      System.out.print(state());
    }
    stop();
  }
}
