/*
 * Pairs the clicked dialog button with the selected ports, for module-internal use.
 */
package ralmeLor.progress.dialog

import ralmeLor.common.NameId

internal data class PortsSelectionAnswer(val ClickedButton: DialogButton, val SelectedPorts: Iterable<NameId.PortId>)
