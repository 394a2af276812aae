/*
 * Dialog request record whose Id defaults to a fresh random UUID.
 */
package ralmeLor.progress.dialog

import java.util.UUID

data class DialogData(
    val Type: DialogType,
    val Message: String = "",
    val SpecificData: Any = Any(),
    val Id: UUID = UUID.randomUUID()
)
