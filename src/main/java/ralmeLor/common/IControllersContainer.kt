package ralmeLor.common

interface IControllersContainer {
    val ports: List<IPort>

    fun GetPort(portLocation: NameId.PortId): IPort?
}
