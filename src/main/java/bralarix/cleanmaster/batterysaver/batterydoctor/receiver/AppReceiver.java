/*
 * Handles two broadcast actions, one that toggles the flashlight and one that cycles the
 * screen-off timeout. Below Android M the torch is driven through the legacy Camera API, which
 * keeps an open Camera in a static field while the torch is lit. From M on, CameraManager is used,
 * with a static flag tracking the on/off state between broadcasts. Both paths then send the
 * toolbar update action with mode 0, and flashlight updates also carry the resulting flash state.
 * The timeout path first checks write-settings permission and opens a permission screen when it is
 * missing.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.receiver;

import device.flashlight.TorchController;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.provider.Settings;

import app.dialog.DeviceSettingsHelper;

import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRequestPermission;

/**
 * Receiver whose flashlight state lives in static fields, so it is shared by every instance of the
 * class.
 */
@SuppressWarnings("deprecation")
public class AppReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive. cycleScreenTimeout uses this field, not its parameter,
     * to start the activity and to read and write settings, so it must be assigned before that
     * call.
     */
    private Context context;
    /**
     * Open legacy camera while the torch is on. A null value means no camera is held, and the next
     * toggle opens one.
     */
    private static Camera flashCamera = null;
    /**
     * This receiver's own record of the torch state on M and later. It is flipped on each toggle
     * and is not read back from the device.
     */
    private static boolean torchOn = false;

    @SuppressLint("NewApi")
    private void toggleFlashlight(Context context) {
        try {
            // With the legacy API the torch needs preview running. Turning it off stops preview,
            // releases the camera and nulls the field, so the next toggle reopens the camera.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    if (flashCamera == null)
                        flashCamera = Camera.open();
                    Camera.Parameters parameter = flashCamera.getParameters();
                    if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashCamera.setParameters(parameter);
                        flashCamera.stopPreview();
                        flashCamera.release();
                        flashCamera = null;
                        Intent intent = new Intent();
                        intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", false);
                        context.sendBroadcast(intent);
                    } else {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashCamera.setParameters(parameter);
                        flashCamera.startPreview();
                        Intent intent = new Intent();
                        intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", true);
                        context.sendBroadcast(intent);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The first camera id is used for the torch. An empty list throws and lands in
                    // the catch below, so no broadcast is sent.
                    String cameraId = cameraManager.getCameraIdList()[0];
                    if (torchOn) {
                        torchOn = false;
                        TorchController.setTorch(cameraManager, cameraId, false);
                        Intent intent = new Intent();
                        intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", false);
                        context.sendBroadcast(intent);
                    } else {
                        torchOn = true;
                        TorchController.setTorch(cameraManager, cameraId, true);
                        Intent intent = new Intent();
                        intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", true);
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Failures that escape the inner handlers release any held camera and report the flash
            // as off, so the toolbar is never left showing a lit torch.
            e.printStackTrace();
            if (flashCamera != null)
                flashCamera.release();
            flashCamera = null;
            Intent intent = new Intent();
            intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
            intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
            intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", false);
            context.sendBroadcast(intent);
        }
    }

    @SuppressLint("NewApi")
    private void cycleScreenTimeout(Context context) {
        // On M and later, changing system settings needs Settings.System.canWrite. Without it, the
        // permission activity is started instead, and FLAG_ACTIVITY_NEW_TASK is required because a
        // receiver context is not an activity.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !(Settings.System.canWrite(context))) {
            Intent intent = new Intent(this.context, ActivityRequestPermission.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } else {
            int timeout = DeviceSettingsHelper.readScreenOffTimeout(this.context);
            // Steps through 15s → 30s → 1m → 2m → 5m → 10m. Any other reading, including 600000
            // (10m) or a custom value like 45000, wraps back to 15000.
            switch (timeout) {
                case 15000:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 30000);
                    break;
                case 30000:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 60000);
                    break;
                case 60000:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 120000);
                    break;
                case 120000:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 300000);
                    break;
                case 300000:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 600000);
                    break;
                default:
                    DeviceSettingsHelper.writeScreenOffTimeout(this.context, 15000);
                    break;
            }
        }
        // Sent on both branches, even after only showing the permission screen. It carries no
        // flash extra.
        Intent intent = new Intent();
        intent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        intent.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Only these two actions are acted on; any other action is ignored.
        switch (intent.getAction()) {
            case "BATTERY_DOCTOR_FLASHLIGHT":
                toggleFlashlight(context);
                break;
            case "BATTERY_DOCTOR_TIME_OUT":
                cycleScreenTimeout(context);
                break;
        }
    }

}
