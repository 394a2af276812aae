package imageFiles.ewf

data class EWFMetadataArgs(
    val caseId: String,
    val description: String,
    val evidenceNumber: String,
    val investigator: String,
    val notes: String,
    val model: String,
    val serial: String
)
