package app.model;

import java.io.Serializable;

/**
 * One saving plan (a row of save_mode_table). Serializable record whose fields are all public and
 * also exposed through getters and setters, so either path changes the same value. Toggle fields
 * hold "1" for on and "0" for off. The table has no gps, rotate, cpuGpu or wifiAutoOn columns, so
 * those keep their non-null defaults.
 */
public class PowerMode implements Serializable {

    public int id;
    public String name, wifi, mobileData, sync, bluetooth, sound, haptic, screenTimeout, brightness;
    public String gps = "0", rotate = "0", cpuGpu = "", wifiAutoOn = "0";
    /**
     * selected and expanded are list state; running marks the plan that is applied now.
     */
    public boolean selected, expanded, running;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWifi() {
        return wifi;
    }

    public String getMobileData() {
        return mobileData;
    }

    public String getSync() {
        return sync;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getSound() {
        return sound;
    }

    public String getHaptic() {
        return haptic;
    }

    public String getScreenTimeout() {
        return screenTimeout;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setHaptic(String haptic) {
        this.haptic = haptic;
    }

    public void setScreenTimeout(String screenTimeout) {
        this.screenTimeout = screenTimeout;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
