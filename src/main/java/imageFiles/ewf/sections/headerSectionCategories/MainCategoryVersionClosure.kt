package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryVersionClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::Version
