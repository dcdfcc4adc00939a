package com.sylario.kcqscooter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.activity.App;
import com.sylario.kcqscooter.activity.GuideActivity;
import com.sylario.kcqscooter.activity.HomeActivity;
import com.sylario.kcqscooter.activity.SearchActivity;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.device.DeviceMgr;
import com.sylario.kcqscooter.device.RequestPackage;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.standin.ScooterStandIn;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.Utils;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric host for the tests: the App comes from the manifest; screens are followed as the app
 * starts them. The app's singletons outlive a test in the sandbox, so they are reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The scooter next to the phone, once a test has placed it there. */
    protected ScooterStandIn scooter;

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Lets queued main-thread work run. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the app's clock (delayed work runs). */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap, after a pause long enough for Utils.isFastClick. */
    protected static void tap(View view) {
        pass(Utils.FAST_CLICK_INTERVAL + 100);
        view.performClick();
        idle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The back key on from: it closes, and to, the screen under it, comes to the front again. */
    protected void back(Activity from, Activity to) {
        from.onBackPressed();
        assertTrue(from.isFinishing());
        controllers.get(from).pause();
        controllers.get(to).pause().resume();
        controllers.get(from).stop().destroy();
        idle();
    }

    /** The system destroys a screen that has finished. */
    protected void destroy(Activity finished) {
        assertTrue(finished.isFinishing());
        controllers.get(finished).pause().stop().destroy();
        idle();
    }

    /** The screen the app started last opens, as the system would open it. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return app().getString(id);
    }

    /** Waits (real time, looper idled) until condition holds. */
    protected static void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue(what, ScooterStandIn.await(condition, 10000));
    }

    /** A phone with Bluetooth on and the permissions granted, its user logged in and agreed. */
    protected void phoneReady() {
        SPUtils.put(app(), "SP_IS_ARGEEMENT", true);
        SPUtils.put(app(), "SP_USER", JSON.toJSONString(new UserInfo("rider@example.com", "secret1", "86", true)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    /** From the app's start to the search screen, with the scooter advertising nearby. */
    protected SearchActivity searchFromStart() {
        phoneReady();
        scooter = new ScooterStandIn().install(app());
        launch(GuideActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        pass(1000);
        return next(SearchActivity.class);
    }

    /** From the app's start: the scan lists the scooter, a tap connects it, the dashboard shows its status. */
    protected HomeActivity homeFromStart() {
        return connect(searchFromStart());
    }

    protected HomeActivity connect(SearchActivity search) {
        return connect(search, scooter);
    }

    /** The search screen's row of target tapped: connected, the dashboard opened with the first status. */
    protected HomeActivity connect(SearchActivity search, ScooterStandIn target) {
        ListView list = search.findViewById(R.id.listview_devices);
        int[] row = {-1};
        await(target.getAddress() + " listed", () -> {
            for (row[0] = list.getAdapter().getCount() - 1; row[0] >= 0; row[0]--) {
                if (target.getAddress().equals(((BleDevice) list.getAdapter().getItem(row[0])).getAddress())) {
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
        await("connected", () -> target.isNotifying() && shadowOf(app()).peekNextStartedActivity() != null);
        HomeActivity home = next(HomeActivity.class);
        await("status shown", () -> app().deviceInfo != null && app().pedInfos != null);
        return home;
    }

    @After
    public void resetSingletons() throws Exception {
        if (scooter != null) {
            scooter.uninstall();
        }
        BleMgr ble = (BleMgr) get(BleMgr.class, null, "mInstance");
        if (ble != null) {
            ble.stopSearch();
        }
        set(BleMgr.class, null, "mInstance", null);
        set(EventBus.class, null, "defaultInstance", null);
        Constructor<CacheData> cache = CacheData.class.getDeclaredConstructor();
        cache.setAccessible(true);
        set(CacheData.class, null, "data", cache.newInstance());
        DeviceMgr deviceMgr = DeviceMgr.getInstance(app().getmBle());
        set(DeviceMgr.class, deviceMgr, "setting", null);
        set(DeviceMgr.class, deviceMgr, "gear", 0);
        set(DeviceMgr.class, deviceMgr, "isThirdGearView", false);
        set(DeviceMgr.class, deviceMgr, "isPedestrainView", false);
        set(DeviceMgr.class, deviceMgr, "requestPackage", new RequestPackage());
        set(Utils.class, null, "sClicked", false);
        App.connectPwd = "";
        App.serialNumber = "";
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
