/*
 * Immutable pairing of a port location with a boolean measure flag.
 */
package ralmeLor.clientDataModels

import ralmeLor.common.NameId

data class PortMeasure(val Location: NameId.PortId, val Measure : Boolean)
