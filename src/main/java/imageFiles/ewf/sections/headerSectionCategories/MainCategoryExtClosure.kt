package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryExtClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::ext
