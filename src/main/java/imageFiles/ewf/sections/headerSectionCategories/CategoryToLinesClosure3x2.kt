package imageFiles.ewf.sections.headerSectionCategories

internal object CategoryToLinesClosure3x2 : (String) -> CharSequence {
	override fun invoke(value: String): CharSequence = value
}
