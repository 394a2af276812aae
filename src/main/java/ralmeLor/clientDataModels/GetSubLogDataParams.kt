/*
 * Bundles a start index with the parent log row it applies to.
 */
package ralmeLor.clientDataModels

import ralmeLor.progress.log.LogRow

data class GetSubLogDataParams (val StartIndex: Int, val ParentRow: LogRow)
