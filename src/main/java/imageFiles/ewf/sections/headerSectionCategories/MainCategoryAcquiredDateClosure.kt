package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryAcquiredDateClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::AcquiredDate
