package imageFiles.ewf.sections.headerSectionCategories

/** The identifier of a header value in its category's identifiers line. */
@Target(AnnotationTarget.PROPERTY)
annotation class CategoryId(val id: String)

@Target(AnnotationTarget.PROPERTY)
annotation class MaxLength(val len: Int)

/** A value whose meaning is not known; read, not written. */
@Target(AnnotationTarget.PROPERTY)
annotation class Unknown

@Target(AnnotationTarget.PROPERTY)
annotation class SinceVersion(val version: Int)
