package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class SourcesCategoryNClosure(receiver: SourcesCategory) : KMutableProperty0<String> by receiver::n
