/*
 * Immutable pairing of a port location with a boolean power flag.
 */
package ralmeLor.clientDataModels

import ralmeLor.common.NameId

data class PortPower(val Location: NameId.PortId, val Power : Boolean)
