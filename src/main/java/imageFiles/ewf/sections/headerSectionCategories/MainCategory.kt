/*
 * Holds the main header category's text fields as mutable strings that all start empty, with
 * annotations pairing each field with a short id and a length limit. Every setter passes the
 * incoming value, plus a closure object built from this instance, to CheckMaxLength. It stores
 * what CheckMaxLength returns, not the raw value. No setter reads or changes another field, so the
 * fields can be assigned in any order.
 */
package imageFiles.ewf.sections.headerSectionCategories

class MainCategory : Category<MainCategory>(MainCategory::class) {

    @CategoryId("a")
    @MaxLength(256)
    var Description = ""
        set(value) {
            // A new closure wrapping this instance is built on each assignment, and the field
            // takes CheckMaxLength's return value rather than value itself.
            field = CheckMaxLength(value, MainCategoryDescriptionClosure(this))
        }

    @CategoryId("c")
    @MaxLength(32)
    var CaseNumber = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryCaseNumberClosure(this))
        }

    @CategoryId("n")
    @MaxLength(32)
    var EvidenceNumber = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryEvidenceNumberClosure(this))
        }

    @CategoryId("e")
    @MaxLength(64)
    var ExaminerName = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryExaminerNameClosure(this))
        }

    @CategoryId("t")
    @MaxLength(256)
    var Notes = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryNotesClosure(this))
        }

    @CategoryId("md")
    @MaxLength(32)
    var Model = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryModelClosure(this))
        }

    @CategoryId("sn")
    @MaxLength(32)
    var Serial = ""
        set(value) {
            field = CheckMaxLength(value, MainCategorySerialClosure(this))
        }

    @CategoryId("l")
    @MaxLength(32)
    var Label = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryLabelClosure(this))
        }

    @CategoryId("av")
    @MaxLength(32)
    var Version = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryVersionClosure(this))
        }

    /**
     * This field and the two date fields after it share the smallest limit here, 20.
     */
    @CategoryId("ov")
    @MaxLength(20)
    var AcquisitionOs = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryAcquisitionOsClosure(this))
        }

    @CategoryId("m")
    @MaxLength(20)
    var AcquiredDate = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryAcquiredDateClosure(this))
        }

    @CategoryId("u")
    @MaxLength(20)
    var SystemDate = ""
        set(value) {
            field = CheckMaxLength(value, MainCategorySystemDateClosure(this))
        }

    /**
     * This field and the three after it are the only ones marked Unknown and SinceVersion(6).
     */
    @CategoryId("p")
    @MaxLength(32)
    @Unknown
    @SinceVersion(6)
    var PasswordHash = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryPasswordHashClosure(this))
        }

    @CategoryId("pid")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var Pid = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryPidClosure(this))
        }

    @CategoryId("dc")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var dc = ""
        set(value) {
            field = CheckMaxLength(value, MainCategoryDcClosure(this))
        }

    @CategoryId("ext")
    @MaxLength(256)
    @Unknown
    @SinceVersion(6)
    var ext = ""
        set(value) {
            // As in every setter here, the field is assigned only after CheckMaxLength returns, so
            // if it throws, the previous value stays in place.
            field = CheckMaxLength(value, MainCategoryExtClosure(this))
        }
}
