package ralmeLor.octopus

// one byte: bits 0-6 switch the board's ports, bit 7 asks for the test reply (a zero byte)
class OctoCommand private constructor(val Bits: Byte) {
    companion object {
        fun FromBits(bits: Byte) = OctoCommand(bits)

        val AllPorts = FromBits(0b01111111)

        val ClearState = FromBits(0)
    }

    // the board answers with the port state it has set
    fun Validate(reply: OctoCommand) = reply.Bits == Bits
}
