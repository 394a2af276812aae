/*
 * Singleton listener that reports unit state and initialization by delegating to the shared
 * GPIOMediator instance, with no setup of its own.
 */
package gpio

import ATADevices.GPIO.GPIOMediator
import ATADevices.GPIO.UnitState

object MainGpioListener : GpioListener("GPIO Unit State monitor") {
    override fun GetUnitStateInternal(): UnitState {
        return GPIOMediator.Instance().UnitState()
    }

    override fun IsInitialized(): Boolean {
        return GPIOMediator.Instance().GetGpioDevice(true).IsInitialized()
    }

    override fun Initialize() {
        // Nothing to initialize
    }
}
