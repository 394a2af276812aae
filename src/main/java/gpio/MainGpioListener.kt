package gpio

import ATADevices.GPIO.GPIOMediator
import ATADevices.GPIO.UnitState

object MainGpioListener : GpioListener("GPIO Unit State monitor") {
    override fun GetUnitStateInternal(): UnitState {
        return GPIOMediator.Instance().UnitState()
    }

    override fun IsInitialized(): Boolean {
        val gpio = GPIOMediator.Instance()
            .GetGpioDevice(true)

        return gpio.IsInitialized()
    }

    override fun Initialize() {
        // Nothing to initialize
    }
}
