package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class SourcesCategoryShClosure(receiver: SourcesCategory) : KMutableProperty0<String> by receiver::sh
