package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryAcquisitionOsClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::AcquisitionOs
