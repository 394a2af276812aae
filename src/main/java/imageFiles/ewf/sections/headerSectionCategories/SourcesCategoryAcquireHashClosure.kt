package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class SourcesCategoryAcquireHashClosure(receiver: SourcesCategory) : KMutableProperty0<String> by receiver::AcquireHash
