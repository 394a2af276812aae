/*
 * Port model that takes its power and power-fault flags from the IDE GPIO state, while the base
 * class receives the main GPIO state and current meter.
 */
package ralmeLor.clientDataModels

import ATADevices.GPIO.IdeUnitState
import ATADevices.GPIO.UnitState
import gpio.measure.ICurrentMeter
import ralmeLor.common.NameId

class IdeCtlPortModel( location: NameId.PortId
                       ,mainGpioState : UnitState
                       ,ideGpioState : IdeUnitState
                       , currentMeter: ICurrentMeter):CtlPortModelBase(location, mainGpioState, currentMeter){

   /**
    * Read once at construction, so the value is a snapshot and does not track later GPIO changes.
    */
   @Suppress("unused")
   override val Power : Boolean = ideGpioState.GetPower()

   @Suppress("unused")
   override val IsPowerFault : Boolean = ideGpioState.GetPowerFault()
}
