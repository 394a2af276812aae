package common

import Common.ShellHelper

class BashCommandResult(val text: String) {
    val isBlank: Boolean get() = text.isBlank()
}

fun RunBashCommandBlocking(command: String) = BashCommandResult(ShellHelper.RunShellCommandStdOut(command))
