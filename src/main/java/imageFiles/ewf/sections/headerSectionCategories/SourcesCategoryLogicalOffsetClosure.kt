package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class SourcesCategoryLogicalOffsetClosure(receiver: SourcesCategory) : KMutableProperty0<String> by receiver::LogicalOffset
