package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryDcClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::dc
