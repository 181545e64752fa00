/*
 * Switches a camera's torch on or off through CameraManager and passes any CameraAccessException
 * back to the caller.
 */
package device.flashlight;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

public final class TorchController {
    public static void setTorch(CameraManager cameraManager, String cameraId, boolean enabled)
            throws CameraAccessException {
        cameraManager.setTorchMode(cameraId, enabled);
    }
}
