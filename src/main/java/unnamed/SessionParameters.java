package unnamed;

import com.onesignal.core.internal.device.IDeviceService;

/**
 * What an in-app message request carries about the device: PlaybackJson reads the device type
 * from its device service.
 */
public final class SessionParameters {
    public final IDeviceService deviceService;

    public SessionParameters(IDeviceService deviceService) {
        this.deviceService = deviceService;
    }
}
