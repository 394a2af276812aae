package imageFiles.ewf.sections.headerSectionCategories

import kotlin.reflect.KMutableProperty0

internal class MainCategoryPasswordHashClosure(receiver: MainCategory) : KMutableProperty0<String> by receiver::PasswordHash
