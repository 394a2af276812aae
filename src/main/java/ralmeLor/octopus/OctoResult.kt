/*
 * Pairs a reply byte with its result type, decoding the command.
 */
package ralmeLor.octopus

data class OctoResult(val ReplyByte: Byte, val ResultType: OctoResultType) {
    val Reply = OctoCommand.FromBits(ReplyByte)

    val IsOk = ResultType == OctoResultType.Ok
}
