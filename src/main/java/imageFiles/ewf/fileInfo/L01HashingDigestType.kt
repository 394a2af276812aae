package imageFiles.ewf.fileInfo

enum class L01HashingDigestType {
    Md5,
    Sha1,
    Md5Sha1
}
