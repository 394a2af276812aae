/*
 * Declares the source fields of a header category as string properties, each tagged with a header
 * id, a MaxLength, Unknown and SinceVersion(6). Category reflects over these tags: FromLines fills
 * the backing fields by id without length checks, while assigning a property in code goes through
 * its setter and CheckMaxLength, which throws past the limit. Because every property here is
 * Unknown, ToLines writes none of them.
 */
package imageFiles.ewf.sections.headerSectionCategories

class SourcesCategory : Category<SourcesCategory>(SourcesCategory::class) {

    @CategoryId("p")
    @MaxLength(20)
    @Unknown
    @SinceVersion(6)
    var p = ""
        set(value) {
            // CheckMaxLength reads MaxLength from the annotations of the property object passed
            // here; if it finds none, the value is stored unchecked.
            field = CheckMaxLength(value, SourcesCategoryPClosure(this))
        }

    @CategoryId("n")
    @MaxLength(32)
    @Unknown
    @SinceVersion(6)
    var n = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryNClosure(this))
        }

    @CategoryId("id")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var Identifier = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryIdentifierClosure(this))
        }

    @CategoryId("ev")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var EvidenceNumber = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryEvidenceNumberClosure(this))
        }

    @CategoryId("tb")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var TotalBytes = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryTotalBytesClosure(this))
        }

    @CategoryId("lo")
    @MaxLength(20)
    @Unknown
    @SinceVersion(6)
    var LogicalOffset = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryLogicalOffsetClosure(this))
        }

    @CategoryId("po")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var PhysicalOffset = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryPhysicalOffsetClosure(this))
        }

    @CategoryId("ah")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var AcquireHash = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryAcquireHashClosure(this))
        }

    @CategoryId("sh")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var sh = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryShClosure(this))
        }

    @CategoryId("gu")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var Guid = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryGuidClosure(this))
        }

    @CategoryId("pgu")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var pgu = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryPguClosure(this))
        }

    /**
     * Like p and LogicalOffset, m is capped at 20 characters by MaxLength, against 256 on most
     * other fields.
     */
    @CategoryId("m")
    @MaxLength(20)
    @Unknown
    @SinceVersion(6)
    var AcquiredDate = ""
        set(value) {
            field = CheckMaxLength(value, SourcesCategoryAcquiredDateClosure(this))
        }
}
