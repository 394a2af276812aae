/*
 * Identifies one sector by a Long number on a given port.
 */
package ralmeLor.clientDataModels

import ralmeLor.common.NameId

data class ReadSectorModel(val SectorNumber: Long
                           , val PortId : NameId.PortId)
