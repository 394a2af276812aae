/*
 * Immutable pairing of a port location with an on/off flag.
 */
package ralmeLor.clientDataModels

import ralmeLor.common.NameId

data class Led (val Location: NameId.PortId, val IsTurnedOn : Boolean)
