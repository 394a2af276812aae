/*
 * Groups fixed maximum lengths as compile-time constants, one for each header text field.
 */
package common

object EwfHeaderLengthLimits {
        const val Model = 50
        const val Serial = 50
        const val Notes = 800
        const val Description = 950
        const val ExaminerName = 50
        const val EvidenceNumber = 100
        const val CaseNumber = 100
}
