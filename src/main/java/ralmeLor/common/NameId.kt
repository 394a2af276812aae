package ralmeLor.common

import ATADevices.ATAChannel

sealed class NameId {
    data class PortId(val name: String, val gpioIndex: Int) : NameId() {
        val isPowerSupported get() = gpioIndex >= 0

        fun ToStringUI() = name

        companion object {
            fun FromATAChannel(channel: ATAChannel) = PortId(channel.Name(), channel.GpioIndex())
        }
    }

    data class DeviceId(val model: String, val serial: String, val firmware: String) : NameId()

    companion object {
        val UNKNOWN_DEVICE_NAME_ID = DeviceId("", "", "")
    }
}
