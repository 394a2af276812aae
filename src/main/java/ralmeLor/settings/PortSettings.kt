/*
 * Holds one port's minimum read and write speeds and expected device name.
 */
package ralmeLor.settings

import ralmeLor.GetString

internal data class PortSettings(val MinReadSpeed: Int,
                                 val MinWriteSpeed: Int,
                                 val ExpectedName: String = GetString("UnknownDevice.Name"))
