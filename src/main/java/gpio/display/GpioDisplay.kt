/*
 * Adapts a GPIOMediator to IDisplay, forwarding each display call to the matching mediator method.
 */
package gpio.display

import ATADevices.GPIO.GPIOMediator

internal class GpioDisplay(private val __Gpio: GPIOMediator) : IDisplay {
    override fun Clear() = __Gpio.DisplayClear()

    override fun Home() = __Gpio.DisplaySetHome()
    override fun SetPosition(position: Byte) = __Gpio.DisplaySetPosition(position)

    override fun WriteChar(value: Char) = __Gpio.DisplayWriteChar(value)

    override fun WriteText(text: String) = __Gpio.DisplayWriteText(text)

    /**
     * Row n starts at position 64 * n, so row 0 starts at 0 and row 1 at 64. Sixteen spaces blank
     * the row and leave the cursor after them.
     */
    override fun ClearLine(rowNumber: Int) {
        // 16 columns
        val absolutePosition = (64 * rowNumber).toByte()

        SetPosition(absolutePosition)
        WriteText(" ".repeat(16))
    }

    override fun WriteBytes(bytes: ByteArray) {
        __Gpio.DisplayWriteBytes(bytes)
    }

    override fun ConfigureForTest() {
        this.Clear()
    }

    /**
     * Display monitoring is toggled by showing or hiding the unit IP.
     */
    override fun SwitchDisplayMonitoring(value: Boolean) {
        __Gpio.ShowUnitIP(value)
    }
}
