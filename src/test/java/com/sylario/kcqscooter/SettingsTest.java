package com.sylario.kcqscooter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sylario.kcqscooter.activity.AboutActivity;
import com.sylario.kcqscooter.activity.AgreeActivity;
import com.sylario.kcqscooter.activity.App;
import com.sylario.kcqscooter.activity.CuserManuallActivity;
import com.sylario.kcqscooter.activity.HomeActivity;
import com.sylario.kcqscooter.activity.MapActivity;
import com.sylario.kcqscooter.activity.PersonalActivity;
import com.sylario.kcqscooter.activity.SearchActivity;
import com.sylario.kcqscooter.activity.SettingActivity;
import com.sylario.kcqscooter.activity.SpeedSettingActivity;
import com.sylario.kcqscooter.activity.StartModeActivity;
import com.sylario.kcqscooter.activity.TroubleshootingActivity;
import com.sylario.kcqscooter.activity.UserAgreActivity;
import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.dialog.InputDialog;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.SPUtils;
import com.wm.bluetooth.library.ble.bean.BleDevice;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sylario.kcqscooter.standin.ScooterStandIn.FACTORY_PASSWORD;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_BRAKE;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_COMM;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_HALL;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_MOS;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_OVERVOLTAGE;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_TURN;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_UNDERVOLTAGE;
import static com.sylario.kcqscooter.standin.ScooterStandIn.FAULT_ZERO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page and the screens behind it, each from the app's start with the scooter connected. */
public class SettingsTest extends AppTestBase {

    /**
     * The gear icon on the dashboard opens the settings page, and next returns the started
     * activity.
     */
    private SettingActivity settings(HomeActivity home) {
        tap(home.findViewById(R.id.iv_setting));
        return next(SettingActivity.class);
    }

    /**
     * Each settings row holds its value text in a child item_setting_msg, so item names the row
     * and the text is found inside it.
     */
    private static String msg(Activity page, int item) {
        return ((TextView) page.findViewById(item).findViewById(R.id.item_setting_msg)).getText().toString();
    }

    /** The image the row's switch shows (its on or off picture). */
    private static int switchImage(Activity page, int item) {
        // Resource id the switch picture was created from. Below, the unit row uses slider_c_1 and
        // slider_c_2 for its two states, and on/off rows use slider_d_1 for on and slider_d_2 for
        // off.
        ImageView image = page.findViewById(item).findViewById(R.id.item_setting_switch);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Dialog dialog() {
        // Takes the latest dialog and requires it to be showing, so a dialog that already closed
        // fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int edit, String text) {
        ((EditText) dialog.findViewById(edit)).setText(text);
    }

    /** Real time for a write the app might still send (its writes run on threads of their own). */
    private void quiet() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed, so a cut-short wait cannot
            // pass unnoticed.
            throw new AssertionError(e);
        }
        scooter.awaitIdle(2000);
        idle();
    }

    /** A finger put down, moved and lifted on the bar at fraction of its width, delivered as the system does (to the screen). */
    private static void drag(Activity screen, View bar, float fraction) {
        // Window coordinates: fraction 0 is the bar's first pixel and 1 its last (width - 1), at
        // half its height; a bar at x 20 and 300 px wide gets x 319 for fraction 1.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + fraction * (bar.getWidth() - 1);
        float y = at[1] + bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down, move and up share one time and point, so the bar sees a press released on that
        // spot; each event goes through the activity to the view under it and is recycled after.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs work posted on the main looper by the release.
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesSetTheScooterAndShowItsState() {
        HomeActivity home = homeFromStart();
        SettingActivity page = settings(home);

        // The unit row switches the scooter to miles; the dashboard units follow, and the row's
        // switch shows slider_c_1.
        tap(page.findViewById(R.id.setting_company));
        await("miles", () -> scooter.isMiles() && text(home, R.id.tv_speed_unit).equals(str(R.string.mph)));
        assertEquals(str(R.string.Mile), text(home, R.id.tv_total_mileage_unit));
        assertEquals(R.mipmap.slider_c_1, switchImage(page, R.id.setting_company));

        tap(page.findViewById(R.id.setting_taillight));
        await("taillight", () -> scooter.isTaillight() && app().deviceInfo.getSettingInfo().isTaillight());
        tap(page.findViewById(R.id.setting_cruise_control_));
        await("cruise", () -> scooter.isSteadyCruise() && app().deviceInfo.getSettingInfo().isSteadyCruise());
        assertTrue(scooter.isMiles() && scooter.isTaillight());
        for (int item : new int[]{R.id.setting_taillight, R.id.setting_cruise_control_}) {
            assertEquals(R.mipmap.slider_d_1, switchImage(page, item));
        }

        // Back to km shows slider_c_2, while the taillight switch stays on.
        tap(page.findViewById(R.id.setting_company));
        await("km", () -> !scooter.isMiles() && text(home, R.id.tv_speed_unit).equals(str(R.string.km_h)));
        assertEquals(R.mipmap.slider_c_2, switchImage(page, R.id.setting_company));
        assertEquals(R.mipmap.slider_d_1, switchImage(page, R.id.setting_taillight));

        // Powering off drops the link, so the taps below may only warn.
        scooter.powerOff();
        await("link lost", () -> !app().getmBle().isConnect());
        // the unit switches on, the taillight off: on() and off() each warn
        for (int item : new int[]{R.id.setting_company, R.id.setting_taillight}) {
            ShadowToast.reset();
            tap(page.findViewById(item));
            assertEquals(str(R.string.show_disconnect), toast());
        }
    }

    @Test
    public void connectPasswordOnOffWrongAndCancel() {
        HomeActivity home = homeFromStart();
        // the password the app reads on connect (last read: the serial number) is in before the change
        await("connect reads done", () -> !App.serialNumber.isEmpty());
        SettingActivity page = settings(home);
        View item = page.findViewById(R.id.setting_tconnect_pwd);

        tap(item);
        Dialog ask = dialog();
        assertTrue(ask instanceof InputDialog);
        type(ask, R.id.et_input_pwd, "654321");
        tap(ask.findViewById(R.id.btn_input_confirm));
        await("password on", () -> scooter.isPasswordOn() && "654321".equals(scooter.getPassword()));
        assertFalse(ask.isShowing());
        assertTrue((boolean) SPUtils.get(app(), "SP_PWD_STATUS", false));

        // Cancelling leaves the switch showing on (slider_d_1).
        tap(item);
        tap(dialog().findViewById(R.id.btn_input_cancel));
        assertEquals(R.mipmap.slider_d_1, switchImage(page, R.id.setting_tconnect_pwd));

        // Turning it off asks for the current password; a wrong one toasts check_input_pwd and
        // keeps the dialog, and after quiet the password is still on.
        tap(item);
        Dialog off = dialog();
        type(off, R.id.et_input_pwd, "111111");
        tap(off.findViewById(R.id.btn_input_confirm));
        assertEquals(str(R.string.check_input_pwd), toast());
        assertTrue(off.isShowing());
        quiet();
        assertTrue(scooter.isPasswordOn());

        // The right password turns it off: switch slider_d_2 and SP_PWD_STATUS false, read with
        // true as the default so a missing key would fail.
        type(off, R.id.et_input_pwd, "654321");
        tap(off.findViewById(R.id.btn_input_confirm));
        await("password off", () -> !scooter.isPasswordOn());
        assertFalse(off.isShowing());
        assertEquals(R.mipmap.slider_d_2, switchImage(page, R.id.setting_tconnect_pwd));
        assertFalse((boolean) SPUtils.get(app(), "SP_PWD_STATUS", true));
    }

    @Test
    public void bluetoothNameGoesToScooterStorageAndSearchList() {
        // Starts from search so that the same SearchActivity can be checked for the new name at
        // the end.
        SearchActivity search = searchFromStart();
        SettingActivity page = settings(connect(search));

        tap(page.findViewById(R.id.setting_ble_name));
        Dialog edit = dialog();
        // Confirming with an empty field toasts dialog_ble_name_empty and keeps the dialog open.
        tap(edit.findViewById(R.id.btn_pos));
        assertEquals(str(R.string.dialog_ble_name_empty), toast());
        assertTrue(edit.isShowing());

        type(edit, R.id.txt_edit, "Blue Rider");
        tap(edit.findViewById(R.id.btn_pos));
        await("renamed", () -> "Blue Rider".equals(scooter.getName()));
        assertEquals("Blue Rider", SPUtils.get(app(), "SP_BLE_NAME", ""));
        assertEquals("Blue Rider", msg(page, R.id.setting_ble_name));
        BleDevice saved = JSON.parseArray((String) SPUtils.get(app(), "SP_BLE_DEVICE", ""), BleDevice.class).get(0);
        assertEquals(scooter.getAddress(), saved.getAddress());
        assertEquals("Blue Rider", saved.getName());
        ListView list = search.findViewById(R.id.listview_devices);
        assertEquals("Blue Rider", ((BleDevice) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void startModeIsSentAndItsLabelShown() {
        SettingActivity page = settings(homeFromStart());
        // The mode two label shows before any change.
        assertEquals(str(R.string.start_mode_two_text), msg(page, R.id.setting_initiating_mode));

        tap(page.findViewById(R.id.setting_initiating_mode));
        StartModeActivity mode = next(StartModeActivity.class);
        tap(mode.findViewById(R.id.mode_one));
        await("start mode one", () -> scooter.isStartMode());
        assertTrue(mode.isFinishing());
        // The result is handed back by hand: the finished mode screen's result code and intent go
        // to the settings page, whose label then shows mode one.
        shadowOf(page).receiveResult(mode.getIntent(), shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
        assertEquals(str(R.string.start_mode_one_text), msg(page, R.id.setting_initiating_mode));
    }

    /** On a phone tall enough to show all three bars. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void speedLimitsInKmhWrittenOnReleaseNotWhileRiding() {
        SettingActivity page = settings(homeFromStart());
        View advanced = page.findViewById(R.id.setting_advanced);
        // Without the pedestrian feature the advanced row only toasts tip_not_setting_speed; a
        // null next started activity proves nothing opened.
        scooter.setPedestrianFeature(false, false);
        await("no speed settings", () -> !app().getmDeviceMgr().isPedestrainView());
        tap(advanced);
        assertEquals(str(R.string.tip_not_setting_speed), toast());
        assertNull(shadowOf(app()).peekNextStartedActivity());

        scooter.setPedestrianFeature(true, true);
        await("speed settings", () -> app().getmDeviceMgr().isPedestrainView());
        tap(advanced);
        SpeedSettingActivity speed = next(SpeedSettingActivity.class);
        // Labels give the ranges in km/h, and the bars start at 12, 18 and 25.
        assertEquals("6KM/H", text(speed, R.id.tv_speed_one_min));
        assertEquals("15KM/H", text(speed, R.id.tv_speed_one_max));
        assertEquals("10KM/H", text(speed, R.id.tv_speed_two_min));
        assertEquals("25KM/H", text(speed, R.id.tv_speed_three_max));
        BubbleSeekBar one = speed.findViewById(R.id.seek_bar_speed_1);
        BubbleSeekBar two = speed.findViewById(R.id.seek_bar_speed_2);
        BubbleSeekBar three = speed.findViewById(R.id.seek_bar_speed_3);
        assertEquals(12, one.getProgress());
        assertEquals(18, two.getProgress());
        assertEquals(25, three.getProgress());

        // Dragged to its right end, gear one is written at its maximum 15; gear three at its left
        // end is written as 15 too, and gear two keeps 18.
        drag(speed, one, 1f);
        await("gear one at its maximum", () -> scooter.getOneSpeed() == 15);
        drag(speed, three, 0f);
        await("gear three at its minimum", () -> scooter.getThreeSpeed() == 15);
        assertEquals(18, scooter.getTwoSpeed());

        // While riding, a drag on gear two writes nothing and the bar is disabled; quiet gives any
        // write time to arrive before the check.
        scooter.setCycling(true);
        await("riding", () -> CacheData.shared().isCycling);
        drag(speed, two, 0f);
        quiet();
        assertEquals(18, scooter.getTwoSpeed());
        assertFalse(two.isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void speedLimitsInMph() {
        // In miles the ranges are km/h divided by 1.6 and rounded: 6 → 4 (3.75), 15 → 9 (9.375),
        // 25 → 16 (15.625), and the starting 12 → 8 (7.5).
        SettingActivity page = settings(homeFromStart());
        tap(page.findViewById(R.id.setting_company));
        await("miles", () -> scooter.isMiles() && CacheData.shared().unit == 1);
        tap(page.findViewById(R.id.setting_advanced));
        SpeedSettingActivity speed = next(SpeedSettingActivity.class);
        assertEquals("4MPH", text(speed, R.id.tv_speed_one_min));
        assertEquals("9MPH", text(speed, R.id.tv_speed_one_max));
        assertEquals("16MPH", text(speed, R.id.tv_speed_three_max));
        assertEquals(8, ((BubbleSeekBar) speed.findViewById(R.id.seek_bar_speed_1)).getProgress());
        assertEquals(16, ((BubbleSeekBar) speed.findViewById(R.id.seek_bar_speed_3)).getProgress());

        // The write goes out in km/h, times 1.6 and rounded: 9 mph becomes 14 (14.4).
        drag(speed, speed.findViewById(R.id.seek_bar_speed_1), 1f);
        quiet();
        assertEquals("9 mph in km/h", 14, scooter.getOneSpeed());
        // released where it stands: the same status comes back and is dropped, gear one stays in km/h
        drag(speed, speed.findViewById(R.id.seek_bar_speed_1), 1f);
        quiet();
        // Gear two at its left end, 6 mph, is written as 10 km/h (9.6), and gear one keeps 14.
        drag(speed, speed.findViewById(R.id.seek_bar_speed_2), 0f);
        await("6 mph in km/h", () -> scooter.getTwoSpeed() == 10);
        assertEquals(14, scooter.getOneSpeed());
        // gear three released at 16 mph: 26 km/h is asked for, the scooter keeps its limit of 25
        drag(speed, speed.findViewById(R.id.seek_bar_speed_3), 1f);
        quiet();
        assertEquals(25, scooter.getThreeSpeed());
    }

    @Test
    public void troubleshootingShowsEachFaultOfTheLatestStatus() {
        SettingActivity page = settings(homeFromStart());
        // Ten rows in a fixed order; expected marks the even rows as faulty for the first status.
        int[] rows = {R.id.fault_motor_hall, R.id.fault_mos, R.id.fault_brake, R.id.fault_turn,
                R.id.fault_under_voltage, R.id.fault_instrument, R.id.fault_over_voltage, R.id.fault_sampling,
                R.id.fault_locked_rotor, R.id.fault_temperature_state};
        // Hall, brake, under- and overvoltage plus the block fault set rows 0, 2, 4, 6 and 8 to
        // fault_text, with the block fault landing on the locked-rotor row.
        scooter.setBlockFault(true);
        scooter.setFaults(FAULT_HALL | FAULT_BRAKE | FAULT_UNDERVOLTAGE | FAULT_OVERVOLTAGE);
        // Overvoltage in the app's fault info shows the status arrived before the page opens.
        await("faults read", () -> app().deviceInfo.getFaultInfo().isOvervoltageFault());
        tap(page.findViewById(R.id.setting_troubleshooting));
        TroubleshootingActivity faults = next(TroubleshootingActivity.class);
        boolean[] expected = {true, false, true, false, true, false, true, false, true, false};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, str(expected[i] ? R.string.fault_text : R.string.normal_text), msg(faults, rows[i]));
        }

        // The second status flips every flag: MOS, turn, communication, zero and temperature mark
        // the odd rows, and the first set clears, so each row expects the opposite of expected.
        scooter.setBlockFault(false);
        scooter.setTemperatureFault(true);
        scooter.setFaults(FAULT_MOS | FAULT_TURN | FAULT_COMM | FAULT_ZERO);
        // The open page updates in place, so three rows of the new set are polled before all ten
        // are checked.
        await("new faults shown", () -> msg(faults, R.id.fault_sampling).equals(str(R.string.fault_text))
                && msg(faults, R.id.fault_temperature_state).equals(str(R.string.fault_text))
                && msg(faults, R.id.fault_locked_rotor).equals(str(R.string.normal_text)));
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, str(expected[i] ? R.string.normal_text : R.string.fault_text), msg(faults, rows[i]));
        }
    }

    @Test
    public void factoryResetOnlyAfterConfirm() {
        SettingActivity page = settings(homeFromStart());
        View item = page.findViewById(R.id.setting_ccrepair_factory_settings_text);
        // A non-factory password is set first, so a reset shows as a change back to
        // FACTORY_PASSWORD.
        scooter.setPassword("999999", false);

        tap(item);
        Dialog ask = dialog();
        // Cancel closes the dialog, and after quiet the password is unchanged.
        tap(ask.findViewById(R.id.btn_neg));
        assertFalse(ask.isShowing());
        quiet();
        assertEquals("999999", scooter.getPassword());

        tap(item);
        // Confirm resets the password, and a dialog showing dialog_crepair_factory_info follows.
        tap(dialog().findViewById(R.id.btn_pos));
        await("factory reset", () -> FACTORY_PASSWORD.equals(scooter.getPassword()));
        assertEquals(str(R.string.dialog_crepair_factory_info), ((TextView) dialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void serialNumberAboutManualAndAgreementPages() {
        HomeActivity home = homeFromStart();
        // The serial number is read on connect; waiting for it keeps the row from being checked
        // before it arrives.
        await("serial number read", () -> !App.serialNumber.isEmpty());
        SettingActivity page = settings(home);
        assertEquals(scooter.getSerialNumber(), msg(page, R.id.setting_serial_number));

        // About shows 1.0.0, and the manual only has to open.
        tap(page.findViewById(R.id.setting_cabout_us));
        assertEquals("1.0.0", text(next(AboutActivity.class), R.id.about_text));
        tap(page.findViewById(R.id.setting_cuser_manual));
        next(CuserManuallActivity.class);
        // Both agreement rows load the same bundled privacy page into their WebView.
        String privacy = "file:///android_asset/kcqscooterprivacy.html";
        tap(page.findViewById(R.id.setting_user_agre_settings_text));
        WebView agreement = next(UserAgreActivity.class).findViewById(R.id.webview);
        assertEquals(privacy, shadowOf(agreement).getLastLoadedUrl());
        tap(page.findViewById(R.id.setting_agree_text));
        WebView policy = next(AgreeActivity.class).findViewById(R.id.webview);
        assertEquals(privacy, shadowOf(policy).getLastLoadedUrl());
    }

    @Test
    public void personalPageOnlyWhenLoggedIn() {
        // With no user stored, the row opens PersonalActivity; once a user is stored under SP_USER
        // as fastjson, the row toasts not_login_text and starts nothing.
        HomeActivity home = homeFromStart();
        tap(settings(home).findViewById(R.id.setting_personal));
        next(PersonalActivity.class);

        SPUtils.put(app(), "SP_USER", JSON.toJSONString(new UserInfo("rider@example.com", "secret1", "86", false)));
        tap(settings(home).findViewById(R.id.setting_personal));
        assertEquals(str(R.string.not_login_text), toast());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    private Location at(double latitude, double longitude) {
        // A GPS fix stamped with the current time is fed through the shadow location manager, and
        // the same Location is returned.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return location;
    }

    @Test
    public void mapCentresOnThePhone() {
        // The map opens centred on the phone's last fix to within 1e-9 degrees; after a new fix,
        // the locate button centres on that one.
        HomeActivity home = homeFromStart();
        at(48.2082, 16.3738);
        tap(home.findViewById(R.id.iv_map));
        MapActivity map = next(MapActivity.class);
        LatLng centre = ((MapView) map.findViewById(R.id.mapview)).getMap().getMapStatus().target;
        assertEquals(48.2082, centre.latitude, 1e-9);
        assertEquals(16.3738, centre.longitude, 1e-9);

        at(47.0707, 15.4395);
        tap(map.findViewById(R.id.map_location));
        centre = ((MapView) map.findViewById(R.id.mapview)).getMap().getMapStatus().target;
        assertEquals(47.0707, centre.latitude, 1e-9);
        assertEquals(15.4395, centre.longitude, 1e-9);
    }
}
