/*
 * Checks the scooter protocol at byte level without Bluetooth. Status frames fed to
 * App.onNotifyData must fill DeviceInfo, PedestriainInfo, SpeedInfo and CacheData. Commands from
 * DeviceMgr are caught by a BleMgr subclass whose write only records into mSent. command() and
 * status() build frames by their documented layouts, so expected bytes are computed rather than
 * written out.
 */
package com.sylario.kcqscooter;

import com.sylario.kcqscooter.constant.CacheData;
import com.sylario.kcqscooter.device.DeviceMgr;
import com.sylario.kcqscooter.entry.DeviceInfo;
import com.sylario.kcqscooter.entry.FaultInfo;
import com.sylario.kcqscooter.entry.PedestriainInfo;
import com.sylario.kcqscooter.entry.SettingInfo;
import com.sylario.kcqscooter.entry.SpeedInfo;
import com.sylario.kcqscooter.utils.Utils;
import com.wm.bluetooth.library.Constants.UUIDConstant;
import com.wm.bluetooth.library.ble.BleMgr;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The scooter protocol: status frames in (App.onNotifyData), command frames out (DeviceMgr). */
public class ProtocolTest extends AppTestBase {

    /** What DeviceMgr hands the Bluetooth layer for the command characteristic. */
    private final List<byte[]> mSent = new ArrayList<>();

    /**
     * Each call wraps a new recording BleMgr and passes it to getInstance. Every test calls this
     * once.
     */
    private DeviceMgr deviceMgr() {
        return DeviceMgr.getInstance(new BleMgr(app()) {
            @Override
            public void write(UUID uuid, byte[] content) {
                // A write to any other characteristic fails the test inside the write itself.
                assertEquals(UUIDConstant.WRITE, uuid);
                mSent.add(content);
            }
        });
    }

    private byte[] lastSent() {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return mSent.get(mSent.size() - 1);
    }

    /** AA CC sig d1 d2 check sum EE: check = d1 ^ sig, sum = d1 + sig + check. */
    private static byte[] command(int sig, int d1, int d2) {
        // Example: command(0xA5, 0x1A, 0x08) gives check 0x1A ^ 0xA5 = 0xBF and sum 0x1A + 0xA5 +
        // 0xBF = 0x17E, which truncates to 0x7E. The frame is AA CC A5 1A 08 BF 7E EE.
        int check = (d1 ^ sig) & 0xFF;
        return new byte[]{(byte) 0xAA, (byte) 0xCC, (byte) sig, (byte) d1, (byte) d2, (byte) check,
                (byte) (d1 + sig + check), (byte) 0xEE};
    }

    /** AA55: speed 0.1 km/h (low byte first), mileages, battery, faults, state, settings, seconds. */
    private static byte[] status(int speed, int total, int trip, int battery, int faults, int state,
                                 int settings, int seconds) {
        // Speed is low byte first, while the mileages and seconds are high byte first. So -15
        // becomes F1 FF, 40000 becomes 9C 40, and 3600 becomes 0E 10.
        return new byte[]{(byte) 0xAA, 0x55, (byte) speed, (byte) (speed >> 8), (byte) (total >> 8),
                (byte) total, (byte) (trip >> 8), (byte) trip, (byte) battery, (byte) faults, (byte) state,
                (byte) settings, (byte) (seconds >> 8), (byte) seconds};
    }

    @Test
    public void utilsBitsAndNumbers() {
        // Every byte value survives byteToBit and bitToByte, as eight characters.
        for (int i = 0; i < 256; i++) {
            String bits = Utils.byteToBit((byte) i);
            assertEquals(8, bits.length());
            assertEquals((byte) i, Utils.bitToByte(bits));
        }
        // The most significant bit comes first in the string.
        assertEquals("10000001", Utils.byteToBit((byte) 0x81));
        // slot i of the settings string becomes bit i of the byte
        assertEquals((byte) 0x1A, Utils.getSettingData("01001000", 3, 4, "1"));
        // byteToInt reads the two bytes as unsigned, first byte high. byteToSpeed reads them as
        // signed: 0xFFFE is -2, and 0x00FD is 253.
        assertEquals(65534, Utils.byteToInt((byte) 0xFF, (byte) 0xFE));
        assertEquals(-2, Utils.byteToSpeed((byte) 0xFF, (byte) 0xFE));
        assertEquals(253, Utils.byteToSpeed((byte) 0x00, (byte) 0xFD));
        Locale locale = Locale.getDefault();
        try {
            // The German default locale writes decimals with a comma. The expected "25.3" shows
            // getUnitData always uses a dot.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("25.3", Utils.getUnitData(253, 1, 10, false));
            // With the last flag set, the value is also scaled: 160 gives "10.0", where 253
            // unscaled gives "25.3".
            assertEquals("10.0", Utils.getUnitData(160, 1, 10, true));
            assertEquals("1234", Utils.getUnitData(1234, 0, 1, false));
        } finally {
            Locale.setDefault(locale);
        }
        // 3723 s is 1 h 2 min 3 s. Below an hour the hours are left out, and zero still prints
        // "0M0S".
        assertEquals("1H2M3S", Utils.getCyclingTime(3723));
        assertEquals("2M3S", Utils.getCyclingTime(123));
        assertEquals("0M0S", Utils.getCyclingTime(0));
    }

    @Test
    public void notifyFramesBecomeDeviceState() {
        // reversing at 1.5 km/h, 4000.0 km, 25.8 km, 80 %; hall, brake and zero faults;
        // cruise, cycling, a three-gear model; gear 2, taillight, miles; 1 h riding
        app().onNotifyData("", status(-15, 40000, 258, 80, 0xA1, 0x54, 0x46, 3600));
        DeviceInfo info = app().deviceInfo;
        assertEquals(-15, info.getSpeed());
        assertEquals(40000, info.getTotalMileage());
        assertEquals(258, info.getCurrentMileage());
        assertEquals(80, info.getElectricity());
        assertEquals(3600, info.getCyclingTime());
        assertTrue(info.isCruise() && info.isThirdGear() && !info.isDrive() && !info.isAutoDown());
        FaultInfo faults = info.getFaultInfo();
        assertTrue(faults.isHallFault() && faults.isBrakeFault() && faults.isZeroFault());
        assertFalse(faults.isMosFault() || faults.isTurnFault() || faults.isUndervoltageFault()
                || faults.isCommFault() || faults.isOvervoltageFault() || faults.isBlockFault()
                || faults.isTemperatureState());
        // The cycling bit is also copied into CacheData.
        assertTrue(faults.isCyclingStatus() && CacheData.shared().isCycling);
        SettingInfo settings = info.getSettingInfo();
        assertEquals(2, settings.getGears());
        assertFalse(settings.isGear());
        assertTrue(settings.isTaillight() && settings.isUnit());
        assertFalse(settings.isSteadyCruise() || settings.isStartMode() || settings.isHeadlight()
                || settings.isLockCar());
        // The miles setting is stored in CacheData as unit 1.
        assertEquals(1, CacheData.shared().unit);

        // pedestrian view and mode on, icon off; gear speeds 12, 18, 200 (unsigned), 6
        app().onNotifyData("", new byte[]{(byte) 0xAA, 0x56, (byte) 0xA0, 0, 0, 12, 18, (byte) 200, 6});
        PedestriainInfo ped = app().pedInfos;
        assertTrue(ped.isPedBit0() && !ped.isPedBit1() && ped.isPedBit2());
        assertEquals(12, ped.getOneSpeed());
        assertEquals(18, ped.getTwoSpeed());
        // 200 arrives as a negative byte but is read unsigned.
        assertEquals(200, ped.getThreeSpeed());
        assertEquals(6, ped.getStartSpeed());
        assertSame(ped, CacheData.shared().pedestriainInfo);
        assertEquals(200, CacheData.shared().mThreeSpeed);
        // The pedestrian-view bit of the 0xAA56 frame also reaches DeviceMgr.
        assertTrue(deviceMgr().isPedestrainView());

        // Six limit bytes start at index 8, as min and max pairs for gears one to three. The 130
        // is read unsigned.
        byte[] limits = {(byte) 0xAA, 0x57, 0, 0, 0, 0, 0, 0, 6, 15, 10, 20, 15, (byte) 130};
        app().onNotifyData("", limits);
        SpeedInfo speeds = CacheData.shared().speedInfo;
        assertSame(speeds, app().speedInfo);
        assertEquals(6, speeds.getOneMinSpeed());
        assertEquals(15, speeds.getOneMaxSpeed());
        assertEquals(10, speeds.getTwoMinSpeed());
        assertEquals(20, speeds.getTwoMaxSpeed());
        assertEquals(15, speeds.getThreeMinSpeed());
        assertEquals(130, speeds.getThreeMaxSpeed());

        // frames shorter than their layout change nothing
        byte[] status = status(100, 1, 1, 50, 0, 0, 0x80, 1);
        // Each frame is one byte short of its layout, or just a header, or null. The assertSame
        // checks prove that no object was replaced.
        app().onNotifyData("", Arrays.copyOf(status, 13));
        app().onNotifyData("", new byte[]{(byte) 0xAA, 0x56, 0, 0, 0, 1, 1, 1});
        app().onNotifyData("", Arrays.copyOf(limits, 13));
        app().onNotifyData("", new byte[]{(byte) 0xAA});
        app().onNotifyData("", null);
        assertSame(info, app().deviceInfo);
        assertSame(ped, app().pedInfos);
        assertSame(speeds, CacheData.shared().speedInfo);
    }

    @Test
    public void commandFramesFromTheStatusSetting() {
        DeviceMgr mgr = deviceMgr();
        mgr.setHeadlight(true);
        // Nothing is sent because no status frame has given DeviceMgr a setting string to change.
        assertTrue("nothing is sent before a status frame", mSent.isEmpty());

        // gear 1, steady cruise, taillight, three-gear model: setting string "01001000"
        app().onNotifyData("", status(0, 0, 0, 80, 0, 0x04, 0xA4, 0));
        mgr.setHeadlight(true);
        // The headlight sets bit 3: 0x12 | 0x08 = 0x1A.
        assertArrayEquals(command(0xA5, 0x1A, 0x08), lastSent());
        mgr.setPedestrain(true);
        // The headlight bit is gone again, and d1 is back to the status's 0x12, with 0x40 as d2.
        assertArrayEquals(command(0xA5, 0x12, 0x40), lastSent());
        mgr.restoreFactory();
        assertArrayEquals(command(0xA5, 0x12, 0x09), lastSent());
        mgr.disConnect();
        assertArrayEquals(command(0xA5, 0x12, 0x0A), lastSent());
        mgr.closeDevice(true);
        // closeDevice(true) sets the top bit: 0x12 | 0x80 = 0x92.
        assertArrayEquals(command(0xA5, 0x92, 0x08), lastSent());
        mgr.setThirdGear();
        // The third gear sets bit 0 of d1 and 0x04 in d2 (0x08 → 0x0C).
        assertArrayEquals(command(0xA5, 0x13, 0x0C), lastSent());
        // the third gear stays chosen in later settings frames
        mgr.setTaillight(false);
        // The taillight is bit 4 of d1 (0x12 → 0x02), and 0x0C keeps the third gear.
        assertArrayEquals(command(0xA5, 0x02, 0x0C), lastSent());

        mgr.setOneTwoSpeed(12, 18);
        assertArrayEquals(command(0xA7, 12, 18), lastSent());
        mgr.setThreeSpeed(25, 6);
        assertArrayEquals(command(0xA8, 25, 6), lastSent());
        // Nine frames: every call after the status frame sent exactly one, and the first headlight
        // call sent none.
        assertEquals(9, mSent.size());
    }

    /** A status frame read and written back by a command keeps every setting and the gear. */
    @Test
    public void statusWrittenBackKeepsGear() {
        DeviceMgr mgr = deviceMgr();
        // The gear sits in the top two bits of the settings byte: 0x80 is gear 1, 0x40 gear 2,
        // 0xC0 gear 3. OR-ing 0x3F turns on the six settings below them.
        int[] gearCodes = {0x80, 0x40, 0xC0};
        for (int gear = 1; gear <= 3; gear++) {
            // all six settings on
            app().onNotifyData("", status(0, 0, 0, 80, 0, 0x04, gearCodes[gear - 1] | 0x3F, 0));
            mgr.setSteadyCruise(true);
            byte[] frame = lastSent();
            // Bits 1 to 6 of d1 must all be set (0x7E). Bit 0 is masked because it belongs to the
            // gear.
            assertEquals(0x7E, frame[3] & 0xFE);
            boolean thirdGear = (frame[4] & 0x04) != 0;
            // Decodes the gear from the frame: 0x04 in d2 means 3, otherwise bit 0 of d1 means 2,
            // otherwise 1.
            int sent = thirdGear ? 3 : (frame[3] & 1) == 1 ? 2 : 1;
            assertEquals(gear, sent);
            // Also checks that the check and sum bytes match what command() computes from d1 and
            // d2.
            assertArrayEquals(command(0xA5, frame[3] & 0xFF, frame[4] & 0xFF), frame);
        }
    }
}
