package coroutines

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

val IOContext: CoroutineContext = Dispatchers.IO
