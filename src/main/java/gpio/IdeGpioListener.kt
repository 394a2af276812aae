package gpio

import ATADevices.GPIO.GPIOMediator
import ATADevices.GPIO.IUnitState

/**
 * Singleton listener that gets the IDE unit state, readiness and initialization from the shared
 * GPIOMediator instance.
 */
object IdeGpioListener : GpioListener("IDE GPIO Unit State monitor") {
    override fun GetUnitStateInternal(): IUnitState {
        return GPIOMediator.Instance().IdeUnitState()
    }

    /**
     * Readiness comes from the mediator's GPIO device, not from the IDE unit state.
     */
    override fun IsInitialized(): Boolean = GPIOMediator.Instance().GetGpioDevice(false).IsInitialized()

    override fun Initialize() = GPIOMediator.Instance().TryInitializeGpioIde()
}
