package imageFiles.ewf.data

data class CompressedWriteResult(val writtenLength: Int, val isCompressed: Boolean)
