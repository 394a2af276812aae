/*
 * Flattens every channel of every given controller into one port list, built once at construction.
 */
package fenroBex

import ATADevices.ATAController
import ralmeLor.common.IControllersContainer
import ralmeLor.common.IPort
import ralmeLor.common.NameId

class ControllersContainer(__Controllers: Array<ATAController>) : IControllersContainer {
    override val ports = __Controllers.flatMap { controller -> controller.Channels().map { channel -> Port(channel) as IPort } }

    /**
     * Returns null when no port matches; with duplicate ids the first in controller order wins.
     */
    override fun GetPort(portLocation: NameId.PortId) = ports.firstOrNull { it.id == portLocation }
}
