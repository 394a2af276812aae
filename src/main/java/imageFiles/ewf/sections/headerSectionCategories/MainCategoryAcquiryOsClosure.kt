package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryAcquiryOsClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::AcquiryOs
