package ralmeLor.common

import ATADevices.GPIO.IdeUnitState
import ATADevices.GPIO.UnitState
import gpio.display.IDisplay
import gpio.measure.ICurrentMeter

interface IGpio {
    val display: IDisplay
    val isWriteProtectionEnabled: Boolean
    val currentMeter: ICurrentMeter
    val isLedTaskEnabled: Boolean

    fun SwitchCurrentMeasure(id: NameId.PortId, newValue: Boolean)
    fun GetMainGpioState(): UnitState
    fun GetIdeGpioState(): IdeUnitState
    fun SwitchLedTask(enable: Boolean)
    fun SetLedState(id: NameId.PortId, isTurnedOn: Boolean)
    fun GetLedState(id: NameId.PortId): Boolean
    fun GetPowerFault(id: NameId.PortId): Boolean
    fun GetPower(id: NameId.PortId): Boolean
    fun SetPower(id: NameId.PortId, power: Boolean)
    fun SwitchPowerFaultMonitoring(enable: Boolean)
}
