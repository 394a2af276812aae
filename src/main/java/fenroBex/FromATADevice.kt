package fenroBex

import ATADevices.ATADevice
import ATADevices.ATADisk
import ralmeLor.common.IDevice

internal fun FromATADevice(port: Port, device: ATADevice?): IDevice = if (device is ATADisk) Device(port, device) else UnknownDevice()
