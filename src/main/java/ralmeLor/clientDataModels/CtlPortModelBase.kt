package ralmeLor.clientDataModels

import ATADevices.GPIO.GPIOMediator
import ATADevices.GPIO.UnitState
import gpio.measure.ICurrentMeter
import ralmeLor.common.NameId

// a port's state for the client: power, power fault, LED and, while it is measured, its current
open class CtlPortModelBase(location: NameId.PortId, mainGpioState: UnitState, currentMeter: ICurrentMeter) {
    val Location = location

    open val Power: Boolean = GPIOMediator.Instance().DevicePower(location.gpioIndex)

    open val IsPowerFault: Boolean = location.gpioIndex in mainGpioState.GetPowerFaults()

    val IsLedOn = GPIOMediator.Instance().GetOperationLed(location.gpioIndex)

    val IsMeasure = currentMeter.IsMeasureEnabled(location.gpioIndex)

    val I5 = if (IsMeasure) currentMeter.AverageI5 else 0.0

    val I12 = if (IsMeasure) currentMeter.AverageI12 else 0.0
}
