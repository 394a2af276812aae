package ralmeLor.progress.dialog

import coroutines.IOContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// the answer is awaited at once; cancelling it closes the dialog before cancel returns
@OptIn(DelicateCoroutinesApi::class)
class ClientDialog(wait: suspend () -> DialogAnswer, close: () -> Unit) {
    private val __Answer = CompletableDeferred<DialogAnswer>()

    val answer: Deferred<DialogAnswer> = __Answer

    init {
        val waiting = GlobalScope.launch(IOContext) { __Answer.complete(wait()) }
        __Answer.invokeOnCompletion {
            if (it != null) {
                waiting.cancel()
                close()
            }
        }
    }

    suspend fun WaitAnswer(): DialogAnswer = answer.await()
}
