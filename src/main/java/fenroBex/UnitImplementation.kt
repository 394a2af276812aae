/*
 * Exposes the given product version, a GPIO object and a ControllersContainer built from the
 * controllers the UnitCore mediator returns at construction.
 */
package fenroBex

import ATADevices.ATAController
import MeltaNix.UnitCore
import ralmeLor.common.IUnitImplementation

class UnitImplementation(private val ProductVersion : String) : IUnitImplementation
{
    override val productVersion: String
        get() = ProductVersion

    val GPIO = GpioImpl()

    val Controllers : ControllersContainer

    init
    {
        // Read once here; Controllers is a val, so the container is never rebuilt.
        val controllers : Array<ATAController> = UnitCore.Instance().Mediator().GetControllers()

        Controllers = ControllersContainer(controllers)
    }
}
