package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class SourcesCategoryPhysicalOffsetClosure(receiver: SourcesCategory) : KMutableProperty0<String> by receiver::PhysicalOffset
