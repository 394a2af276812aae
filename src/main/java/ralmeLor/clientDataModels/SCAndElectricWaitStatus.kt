/*
 * Waiting flag with a status message; the default is not waiting, with an empty message.
 */
package ralmeLor.clientDataModels

data class SCAndElectricWaitStatus(
    val IsWaiting : Boolean = false,
    val StatusMessage : String = ""
){
    companion object{
        private val Default = SCAndElectricWaitStatus()
        /**
         * Returns the same shared default instance on every access.
         */
        val default get () = Default
    }
}
