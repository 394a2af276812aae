package ralmeLor

import java.util.Properties

private val __Strings = Properties().apply {
    RalmeLor::class.java.getResourceAsStream("Strings.properties")?.reader(Charsets.UTF_8)?.use { load(it) }
}

// a key that is not in the resource comes back as itself
fun GetString(key: String, vararg params: Any): String = key.GetString(*params)

@JvmName("GetStringOf")
fun String.GetString(vararg params: Any): String = __Strings.getProperty(this)?.format(*params) ?: this
