package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryCaseNumberClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::CaseNumber
