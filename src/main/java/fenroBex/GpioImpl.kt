/*
 * Exposes the GPIO unit to the common layer: display, write-protect state, current meter, per-port
 * LEDs and power, and power-fault monitoring. Most calls turn a port id into its gpioIndex and
 * pass it to the GPIOMediator singleton, fetched anew on each call. State getters query the unit
 * on every access rather than caching. Power-fault monitoring starts or stops the main and IDE
 * listeners together.
 */
package fenroBex

import ATADevices.GPIO.GPIOMediator
import ATADevices.GPIO.IdeUnitState
import ATADevices.GPIO.UnitState
import gpio.IdeGpioListener
import gpio.MainGpioListener
import gpio.display.GpioDisplay
import gpio.display.IDisplay
import gpio.measure.CurrentMeterImpl
import gpio.measure.ICurrentMeter
import ralmeLor.common.IGpio
import ralmeLor.common.NameId

class GpioImpl : IGpio {
    override val display: IDisplay = GpioDisplay(GPIOMediator.Instance())

    /**
     * Computed on each read, so it reflects the switch's current position.
     */
    override val isWriteProtectionEnabled get() = GetMainGpioState().isWriteProtectionEnabled

    override val currentMeter: ICurrentMeter = CurrentMeterImpl

    /**
     * Acts as a toggle: if nothing is measured or another port is, the running measure stops and
     * this port's starts; if this port is already measured, measuring just stops.
     */
    override fun SwitchCurrentMeasure(id: NameId.PortId, newValue: Boolean) {
        if (currentMeter.CurrentGpioIndexForMeasure == null || currentMeter.CurrentGpioIndexForMeasure != id.gpioIndex) {
            CurrentMeterImpl.StopMeasure()
            val task = currentMeter.MeasurePortAsync(id.gpioIndex, 0, 0)
            var counter = 0
            // retry until the meter accepts the measurement, at most 10 times
            while (task == null) {
                // task keeps only the first attempt's result, so the loop ends only by a break.
                // Either a retry returns non-null, or the counter check fires; when every attempt
                // fails that is ten retries 100 ms apart, about one second.
                if (counter++ >= 10)
                    break
                Thread.sleep(100)
                currentMeter.MeasurePortAsync(id.gpioIndex, 0, 0)?.run { break }
            }
        } else
            CurrentMeterImpl.StopMeasure()
    }

    override fun GetMainGpioState(): UnitState = GPIOMediator.Instance().UnitState()

    override fun GetIdeGpioState(): IdeUnitState = GPIOMediator.Instance().IdeUnitState()

    override fun SwitchLedTask(enable: Boolean) = GPIOMediator.Instance().SwitchLedTask(enable)

    override val isLedTaskEnabled get() = GPIOMediator.Instance().IsLedTaskEnabled()

    override fun SetLedState(id: NameId.PortId, isTurnedOn: Boolean) = GPIOMediator.Instance().SetOperationLed(id.gpioIndex, isTurnedOn)

    override fun GetLedState(id: NameId.PortId) = GPIOMediator.Instance().GetOperationLed(id.gpioIndex)

    override fun GetPowerFault(id: NameId.PortId) = GPIOMediator.Instance().DevicePowerFault(id.gpioIndex)

    override fun GetPower(id: NameId.PortId) = GPIOMediator.Instance().DevicePower(id.gpioIndex)

    override fun SetPower(id: NameId.PortId, power: Boolean) = GPIOMediator.Instance().SetPower(id.gpioIndex, power)

    /**
     * Both listeners are always switched in the same direction, so they run or stop as a pair.
     */
    override fun SwitchPowerFaultMonitoring(enable: Boolean) {
        if (enable) {
            MainGpioListener.Start()
            IdeGpioListener.Start()
        } else {
            MainGpioListener.Stop()
            IdeGpioListener.Stop()
        }
    }


}
