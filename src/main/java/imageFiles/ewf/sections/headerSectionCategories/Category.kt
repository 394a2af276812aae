/*
 * Maps header ids to a subclass's CategoryId-tagged mutable properties by reflection, in a bimap
 * built once at construction and shared by both directions: FromLines stores a split line of
 * values under a parallel line of ids, and ToLines rebuilds an id line and a value line. Subclass
 * setters call CheckMaxLength.
 */
package imageFiles.ewf.sections.headerSectionCategories

import com.google.common.collect.ImmutableBiMap
import imageFiles.ewf.exceptions.internal.EWFMetadataMaxLengthException
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField

@Suppress("UNCHECKED_CAST")
abstract class Category<T : Any>(cls: KClass<T>) {

    // header id -> mutable property annotated with that id
    private val __IdToPropertyMap = ImmutableBiMap.copyOf(
        cls.declaredMemberProperties
            .filterIsInstance<KMutableProperty1<*, *>>()
            .associateBy(
                { it.annotations.filterIsInstance<CategoryId>().first().id },
                { it as KMutableProperty1<Category<T>, String> }
            )
    )

    protected fun CheckMaxLength(value: String, property: KMutableProperty0<String>): String {
        // A property with no MaxLength has no limit; with MaxLength(20), a 21-character value
        // throws and a 20-character one is returned unchanged.
        val maxLen =
            property.annotations.filterIsInstance<MaxLength>().firstOrNull()?.len
                ?: return value

        if (value.length > maxLen)
            throw EWFMetadataMaxLengthException(property.name, maxLen)

        return value
    }

    fun FromLines(ids: String, values: String, splitAt: Char) {
        val idList = ids.split(splitAt)
        val vals = values.split(splitAt)

        // fields are written directly, bypassing the setters' length checks
        idList.zip(vals).forEach {
            // zip stops at the shorter list, so ids "p,n" with values "a,b,c" set two fields and
            // drop "c"; ids with no mapped property are skipped by the null-safe chain.
            val idString = it.first; val value = it.second
            (__IdToPropertyMap[idString])?.javaField?.apply { isAccessible = true }?.set(this, value)
        }
    }

    fun ToLines(separator: Char): List<String> {
        // Unknown-tagged properties are dropped, so when every property is Unknown the result is
        // two empty strings; CRLF is replaced before LF so that "a\r\nb" yields "a b" rather than
        // two spaces.
        return __IdToPropertyMap.values.filter { it.annotations.filterIsInstance<Unknown>().isEmpty() }
            .map { Pair(__IdToPropertyMap.inverse()[it]!!, it.get(this)) }.unzip().toList().map {
                it.map { kv -> kv.replace("\r\n", " ").replace("\n", " ") }
                    .joinToString(separator.toString(), transform = CategoryToLinesClosure3x2)
            }
    }
}
