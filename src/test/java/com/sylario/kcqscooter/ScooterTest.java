package com.sylario.kcqscooter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.activity.App;
import com.sylario.kcqscooter.activity.BleDeviceActivity;
import com.sylario.kcqscooter.activity.GuideActivity;
import com.sylario.kcqscooter.activity.HomeActivity;
import com.sylario.kcqscooter.activity.SearchActivity;
import com.sylario.kcqscooter.dialog.InputDialog;
import com.sylario.kcqscooter.standin.ScooterStandIn;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.view.DashboardViews;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.ble.bean.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scooter through the app: search, connect and password, saved devices, dashboard, home controls. */
public class ScooterTest extends AppTestBase {

    private static final String OTHER_ADDRESS = "C4:7F:51:0A:3B:6E";

    /** A second scooter, for the saved devices. */
    private ScooterStandIn mSecond;

    /**
     * Runs after every test; mSecond stays null in tests that never install a second scooter, and
     * the null check keeps those from failing here.
     */
    @After
    public void removeSecond() {
        if (mSecond != null) {
            mSecond.uninstall();
        }
    }

    /**
     * Shorthand for the app's Bluetooth manager, from which connection state and the connected
     * address are read.
     */
    private BleMgr ble() {
        return app().getmBle();
    }

    /** Search screen from the start with no scooter near and Bluetooth on or off. */
    private SearchActivity searchAlone(boolean bluetooth) {
        // The adapter state is set before launch so the search screen meets it on entry; tests
        // that need a scooter install one afterwards.
        phoneReady();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        launch(GuideActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Advances simulated time so the guide screen has moved on before next looks for the
        // started SearchActivity.
        pass(1000);
        return next(SearchActivity.class);
    }

    /**
     * Reads a view's current text as a String; the cast fails if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resource id the ImageView's drawable was created from, read through Robolectric's drawable
     * shadow, so icons can be compared with R.mipmap ids.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Same as image but for the view's background, used for the gear buttons whose selection shows
     * there.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The gauge's value once its animation has ended, and its unit title. */
    private static String gauge(Activity home) throws Exception {
        // Simulated time passes first, so the gauge has reached its target before its fields are
        // read; speed 253 in km gives "25.3 km".
        pass(300);
        DashboardViews dashboard = home.findViewById(R.id.dashboard_view);
        return field(dashboard, "mRealTimeValue") + " " + field(dashboard, "mHeaderTitle");
    }

    /** The scooter sends one more status (battery percent) and the dashboard has drawn it. */
    private void nextStatus(Activity home, int percent) {
        // The battery value acts as a marker: once its percent is drawn, the frame that carried
        // the other status fields has been drawn too, so later assertions see that frame.
        scooter.setBattery(percent);
        await("status " + percent + "%", () -> (percent + "%").equals(text(home, R.id.tv_electricity)));
    }

    /** What would show a change stays false for a short while (real time). */
    private static void stays(String what, BooleanSupplier changed) {
        // Polls for 300 ms of real time; a true result means the change happened, and the
        // assertion fails with what as its message.
        assertFalse(what, ScooterStandIn.await(changed, 300));
    }

    private static void tapItem(ListView list, int position) {
        // The row view is built from the adapter with no recycled view, and position doubles as
        // the row id; idle then runs what the click posted on the main looper.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    // ---------------------------------------------------------------- search and connect

    @Test
    public void scanListsOnlyTheScooterAndTapConnectsSavesAndOpensDashboard() {
        SearchActivity search = searchFromStart();
        // A second, non-scooter device advertises next to the scooter; the list must keep only the
        // scooter.
        scooter.advertiseOther("10:20:30:40:50:60", "Band-7");
        ListView list = search.findViewById(R.id.listview_devices);
        await("scooter listed", () -> list.getAdapter().getCount() > 0);
        // The condition never holds, so this is a plain 600 ms real-time wait that gives the other
        // device's advertisements time to be listed if the filter let them through.
        ScooterStandIn.await(() -> false, 600);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(scooter.getAddress(), ((BleDevice) list.getAdapter().getItem(0)).getAddress());

        HomeActivity home = connect(search);
        // Connecting stores saved devices as a fastjson array under SP_BLE_DEVICE and the name
        // under SP_BLE_NAME; one connect gives exactly one entry.
        List<BleDevice> saved = JSON.parseArray((String) SPUtils.get(app(), "SP_BLE_DEVICE", ""), BleDevice.class);
        assertEquals(1, saved.size());
        assertEquals(scooter.getAddress(), saved.get(0).getAddress());
        assertEquals(ScooterStandIn.DEFAULT_NAME, saved.get(0).getName());
        assertEquals(ScooterStandIn.DEFAULT_NAME, SPUtils.get(app(), "SP_BLE_NAME", ""));
        assertEquals(scooter.getAddress(), ble().getConnectAddress());
        // on connect: password status, password and serial number read; no password asked
        await("password and serial read", () -> ScooterStandIn.FACTORY_PASSWORD.equals(App.connectPwd)
                && scooter.getSerialNumber().equals(App.serialNumber));
        assertFalse(app().isPwdStatus);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof InputDialog && dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void nothingFoundThenReconnectScansAgain() {
        SearchActivity search = searchAlone(true);
        assertTrue(shown(search, R.id.rel_searching));
        // Forty simulated seconds let the search run out with nothing found, so the not-found
        // panel replaces the searching one.
        pass(40_000);
        assertTrue(shown(search, R.id.rel_not_found));
        assertFalse(shown(search, R.id.rel_searching));

        // The scooter only appears now, so the one row that reconnect lists can only come from the
        // second scan.
        scooter = new ScooterStandIn().install(app());
        tap(search.findViewById(R.id.btn_reconnect));
        assertTrue(shown(search, R.id.rel_searching));
        ListView list = search.findViewById(R.id.listview_devices);
        await("scooter listed", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void bluetoothOffWarnsAtSearchAndReconnect() {
        SearchActivity search = searchAlone(false);
        assertEquals(str(R.string.no_enable_ble), toast());
        assertTrue(shown(search, R.id.rel_not_found));
        // No LE scan callbacks registered shows that no scan was started while Bluetooth is off.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Cleared so the reconnect check sees a fresh toast, not the one left from entering the
        // screen.
        ShadowToast.reset();
        tap(search.findViewById(R.id.btn_reconnect));
        assertEquals(str(R.string.no_enable_ble), toast());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scooterAdvertisingNoNameIsListedOnceAndTheNextScooterToo() {
        SearchActivity search = searchAlone(true);
        // Installed after the search began and advertising no name, the scooter must still be
        // listed, and only once however often it advertises.
        scooter = new ScooterStandIn().withoutAdvertisedName().install(app());
        ListView list = search.findViewById(R.id.listview_devices);
        await("nameless scooter listed", () -> list.getAdapter().getCount() == 1);
        mSecond = new ScooterStandIn(OTHER_ADDRESS, "SCOOTER-3B6E").install(app());
        await("second scooter listed", () -> list.getAdapter().getCount() == 2);
        // A fixed real-time wait gives a duplicate row room to appear if one would; the count must
        // stay at two.
        ScooterStandIn.await(() -> false, 600);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void permissionsRefusedWarnAndLeavingEndsTheWaveAnimation() {
        // Snapshot of live threads before the app starts, so the check below counts only threads
        // created later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // True while a new thread runs code of a nested or anonymous class of SearchActivity,
        // judged by a stack frame whose class name starts with SearchActivity$.
        BooleanSupplier waving = () -> Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(thread -> !before.contains(thread.getKey()) && Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith(SearchActivity.class.getName() + "$")));
        phoneReady();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE};
        // All five listed permissions are denied before the search screen asks for them.
        shadowOf(app()).denyPermissions(asked);
        for (String permission : asked) {
            // refused once: the system may ask again
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        launch(GuideActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        pass(1000);
        SearchActivity search = next(SearchActivity.class);
        // The result is delivered by hand: the last request's code and permissions come back with
        // every entry PERMISSION_DENIED, and idle runs what the handler posts.
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        assertEquals(str(R.string.get_location_permissions), toast());
        assertTrue(shown(search, R.id.rel_not_found));
        assertFalse(shown(search, R.id.rel_searching));

        // The wave animation thread must be running while the not-found panel shows, and must end
        // once back is pressed and the activity destroyed.
        assertTrue(waving.getAsBoolean());
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        destroy(search);
        await("wave animation thread ended", () -> !waving.getAsBoolean());
    }

    // ---------------------------------------------------------------- connect password

    private InputDialog passwordDialog(String password) {
        SearchActivity search = searchFromStart();
        scooter.setPassword(password, true);
        HomeActivity home = connect(search);
        await("password dialog", () -> ShadowDialog.getLatestDialog() instanceof InputDialog
                && ShadowDialog.getLatestDialog().isShowing());
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertSame(home, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(app().isPwdStatus);
        return dialog;
    }

    @Test
    public void passwordOnAsksOnDashboardWrongRefusedRightCloses() {
        InputDialog dialog = passwordDialog("246810");
        // Waiting for the connect reads means App.connectPwd already holds the scooter's password
        // before any entry is typed.
        await("password and serial read", () -> "246810".equals(App.connectPwd)
                && scooter.getSerialNumber().equals(App.serialNumber));
        // A wrong six-digit entry leaves the dialog up with a check_input_pwd toast; the right one
        // closes it while both ends stay connected.
        EditText input = dialog.findViewById(R.id.et_input_pwd);
        input.setText("135790");
        tap(dialog.findViewById(R.id.btn_input_confirm));
        assertEquals(str(R.string.check_input_pwd), toast());
        assertTrue(dialog.isShowing());

        input.setText("246810");
        tap(dialog.findViewById(R.id.btn_input_confirm));
        assertFalse(dialog.isShowing());
        assertTrue(ble().isConnect());
        assertTrue(scooter.isConnected());
    }

    @Test
    public void passwordCancelDisconnects() {
        InputDialog dialog = passwordDialog("246810");
        // Cancel closes the dialog and drops the link on both ends; the disconnect toast comes
        // later, so all three are polled together.
        tap(dialog.findViewById(R.id.btn_input_cancel));
        assertFalse(dialog.isShowing());
        await("disconnected", () -> !scooter.isConnected() && !ble().isConnect()
                && str(R.string.show_disconnect_text).equals(toast()));
    }

    // ---------------------------------------------------------------- saved devices

    @Test
    public void savedDevicesKeepEachScooterConnectedAndTapDisconnectsOrConnects() {
        mSecond = new ScooterStandIn(OTHER_ADDRESS, "SCOOTER-3B6E").install(app());
        SearchActivity search = searchFromStart();
        back(connect(search), search);
        HomeActivity home = connect(search, mSecond);
        assertFalse(scooter.isConnected());
        List<BleDevice> saved = JSON.parseArray((String) SPUtils.get(app(), "SP_BLE_DEVICE", ""), BleDevice.class);
        assertEquals(2, saved.size());
        assertEquals(scooter.getAddress(), saved.get(0).getAddress());
        assertEquals(OTHER_ADDRESS, saved.get(1).getAddress());

        // The Bluetooth icon opens the saved devices list, one row per saved device in the same
        // order.
        tap(home.findViewById(R.id.iv_ble));
        BleDeviceActivity devices = next(BleDeviceActivity.class);
        ListView list = devices.findViewById(R.id.listview_ble_devices);
        assertEquals(2, list.getAdapter().getCount());
        String[] state = new String[2];
        // Rebuilds both rows from the adapter on each run, so every read reflects the connection
        // state at that moment.
        Runnable read = () -> {
            for (int i = 0; i < 2; i++) {
                state[i] = ((TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.item_setting_msg)).getText().toString();
            }
        };
        read.run();
        assertEquals(str(R.string.not_connected_text), state[0]);
        assertEquals(str(R.string.connected_text), state[1]);

        // Tapping the connected row disconnects it and leaves no connect address.
        tapItem(list, 1);
        await("disconnected", () -> !mSecond.isConnected() && ble().getConnectAddress() == null);
        read.run();
        assertEquals(str(R.string.not_connected_text), state[1]);

        // Tapping the other row connects it and saves its name, while the second scooter stays
        // disconnected.
        tapItem(list, 0);
        await("first connected, its name saved", () -> scooter.isNotifying() && ble().isConnect()
                && ScooterStandIn.DEFAULT_NAME.equals(SPUtils.get(app(), "SP_BLE_NAME", "")));
        read.run();
        assertEquals(str(R.string.connected_text), state[0]);
        assertEquals(str(R.string.not_connected_text), state[1]);
        assertFalse(mSecond.isConnected());
    }

    // ---------------------------------------------------------------- dashboard

    @Test
    public void dashboardShowsStatusFrames() throws Exception {
        HomeActivity home = homeFromStart();
        // A first status shows headlight and lock both off.
        nextStatus(home, 79);
        assertEquals(R.mipmap.home_icon_3_unselect, image(home, R.id.iv_headlights));
        assertEquals(R.mipmap.home_icon_6_unselect, image(home, R.id.iv_lock));

        // AA56 again first: the first one may have come before the dashboard listened
        scooter.setPedestrianFeature(true, true);
        // Traced values: speed 253 shows as 25.3, riding time 3723 s as 1H2M3S (3600 + 120 + 3),
        // trip 45 as 4.50 and total 5678 as 567.80, so distances are read as tenths.
        scooter.setSpeed(253);
        scooter.setBattery(57);
        scooter.setRidingTime(3723);
        scooter.setTripMileage(45);
        scooter.setTotalMileage(5678);
        scooter.setHeadlight(true);
        scooter.setLocked(true);
        // The lock icon is the value awaited; the other assertions rely on the same frame having
        // been drawn.
        await("status", () -> image(home, R.id.iv_lock) == R.mipmap.home_icon_6_select);
        assertEquals("25.3 km", gauge(home));
        assertEquals(str(R.string.km_h), text(home, R.id.tv_speed_unit));
        assertEquals("57%", text(home, R.id.tv_electricity));
        assertEquals("1H2M3S", text(home, R.id.tv_cycling_time));
        assertEquals("4.50", text(home, R.id.tv_current_mileage));
        assertEquals("567.80", text(home, R.id.tv_total_mileage));
        assertEquals(str(R.string.Km), text(home, R.id.tv_current_mileage_unit));
        assertEquals(str(R.string.Km), text(home, R.id.tv_total_mileage_unit));
        assertEquals(R.mipmap.home_icon_3_select, image(home, R.id.iv_headlights));
        assertEquals(R.mipmap.home_icon_6_select, image(home, R.id.iv_lock));
        // Three gears show the three-gear row with gear one selected; with both pedestrian flags
        // true, the pedestrian button shows in its off picture.
        assertTrue(shown(home, R.id.ll_gear_third));
        assertFalse(shown(home, R.id.ll_gear_two));
        assertEquals(R.mipmap.slider_a_1, background(home, R.id.rb_one));
        assertTrue(shown(home, R.id.iv_pedestriain));
        assertEquals(R.mipmap.icon_unpedestriain, image(home, R.id.iv_pedestriain));

        // miles, a two-gear model without the pedestrian button, moved while locked
        scooter.setMiles(true);
        scooter.setGearCount(2);
        scooter.setPedestrianFeature(true, false);
        scooter.setDrive(true);
        // Driving while locked raises the car_lock toast, and the pedestrian button is hidden once
        // the second flag is false.
        await("status in miles, drive warned", () -> str(R.string.car_lock).equals(toast())
                && !shown(home, R.id.iv_pedestriain));
        // In miles the expected values match dividing km by 1.6: 25.3 / 1.6 ≈ 15.8, 4.5 / 1.6 ≈
        // 2.8, and 567.8 / 1.6 ≈ 354.9.
        assertEquals("15.8 mph", gauge(home));
        assertEquals(str(R.string.mph), text(home, R.id.tv_speed_unit));
        assertEquals("2.8", text(home, R.id.tv_current_mileage));
        assertEquals("354.9", text(home, R.id.tv_total_mileage));
        assertEquals(str(R.string.Mile), text(home, R.id.tv_current_mileage_unit));
        assertEquals(str(R.string.Mile), text(home, R.id.tv_total_mileage_unit));
        // Two gears switch to the two-gear row, with gear one again selected, now through rb_one2.
        assertTrue(shown(home, R.id.ll_gear_two));
        assertFalse(shown(home, R.id.ll_gear_third));
        assertEquals(R.mipmap.slider_a_1, background(home, R.id.rb_one2));
    }

    @Test
    public void dashboardOpenedOnTheConnectedRowShowsTheGearHeld() {
        // After connecting and going back, tapping the already connected row opens the dashboard,
        // and the gear row must already show gear one of three.
        SearchActivity search = searchFromStart();
        back(connect(search), search);
        tapItem(search.findViewById(R.id.listview_devices), 0);
        HomeActivity home = next(HomeActivity.class);
        assertTrue(shown(home, R.id.ll_gear_third));
        assertEquals(R.mipmap.slider_a_1, background(home, R.id.rb_one));
    }

    // ---------------------------------------------------------------- home controls

    @Test
    public void homeControlsSendFramesAndNextStatusShowsThem() {
        HomeActivity home = homeFromStart();
        tap(home.findViewById(R.id.iv_headlights));
        await("headlight on", () -> scooter.isHeadlight()
                && image(home, R.id.iv_headlights) == R.mipmap.home_icon_3_select);

        tap(home.findViewById(R.id.iv_lock));
        await("locked", scooter::isLocked);
        // The lock icon only changes with a status frame, so a fresh battery value is sent and
        // awaited before the icon is checked.
        nextStatus(home, 61);
        assertEquals(R.mipmap.home_icon_6_select, image(home, R.id.iv_lock));
        tap(home.findViewById(R.id.iv_lock));
        await("unlocked", () -> !scooter.isLocked());
        nextStatus(home, 62);
        assertEquals(R.mipmap.home_icon_6_unselect, image(home, R.id.iv_lock));

        // Selected gears show gear_c_1 for two and slider_a_2 for three; going back to gear one
        // must reset them to slider_b_1 and gear_c_2, update the app's setting info and leave the
        // headlight on.
        tap(home.findViewById(R.id.rb_two));
        await("gear two", () -> scooter.getGear() == 2 && background(home, R.id.rb_two) == R.mipmap.gear_c_1);
        tap(home.findViewById(R.id.rb_third));
        await("gear three", () -> scooter.getGear() == 3 && background(home, R.id.rb_third) == R.mipmap.slider_a_2);
        tap(home.findViewById(R.id.rb_one));
        await("gear one", () -> scooter.getGear() == 1 && app().deviceInfo.getSettingInfo().getGears() == 1
                && background(home, R.id.rb_third) == R.mipmap.slider_b_1
                && background(home, R.id.rb_two) == R.mipmap.gear_c_2);
        assertTrue(scooter.isHeadlight());

        tap(home.findViewById(R.id.iv_pedestriain));
        await("pedestrian", () -> scooter.isPedestrianOn() && app().pedInfos.isPedBit2());
        nextStatus(home, 64);
        assertEquals(R.mipmap.icon_pedestriain, image(home, R.id.iv_pedestriain));

        // The close icon powers the scooter off, which also drops the app's link.
        tap(home.findViewById(R.id.iv_close));
        await("powered off", () -> !scooter.isPoweredOn() && !ble().isConnect());
    }

    @Test
    public void lockAndPowerOffRefusedWhileRiding() {
        HomeActivity home = homeFromStart();
        scooter.setCycling(true);
        nextStatus(home, 63);
        tap(home.findViewById(R.id.iv_lock));
        assertEquals(str(R.string.cycling), toast());
        tap(home.findViewById(R.id.iv_close));
        assertEquals(str(R.string.cycling_off), toast());
        stays("scooter changed", () -> scooter.isLocked() || !scooter.isPoweredOn() || !scooter.isConnected());
    }

    @Test
    public void everyControlWarnsWithoutConnection() {
        // Powering off drops the link, and powering on again does not bring the app back, so each
        // control below meets a disconnected app.
        HomeActivity home = homeFromStart();
        scooter.powerOff();
        await("disconnected", () -> !ble().isConnect() && str(R.string.show_disconnect_text).equals(toast()));
        scooter.powerOn();
        // the headlight and pedestrian buttons check on their own, the others through BaseActivity.onClick
        int[] controls = {R.id.iv_headlights, R.id.rb_one, R.id.iv_pedestriain};
        for (int id : controls) {
            ShadowToast.reset();
            tap(home.findViewById(id));
            // The resource entry name labels a failure with the control that did not warn;
            // resetting toasts before each tap keeps one control's toast from passing for the
            // next.
            assertEquals(home.getResources().getResourceEntryName(id), str(R.string.show_disconnect), toast());
        }
        // Nothing may reach the scooter within 300 ms: no headlight, gear or pedestrian change and
        // no new connection.
        stays("scooter changed", () -> scooter.isHeadlight() || scooter.getGear() != 1
                || scooter.isPedestrianOn() || scooter.isConnected());
    }
}
