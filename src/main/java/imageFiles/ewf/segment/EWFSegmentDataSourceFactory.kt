package imageFiles.ewf.segment

import common.dataSources.IDataSource
import common.dataSources.IDataSourceFactory
import imageFiles.ewf.enums.EWFType

/**
 * Opens and creates segment files by index: E01..E99, then EAA..EZZ, FAA..ZZZ (L01 likewise from L).
 */
class EWFSegmentDataSourceFactory(private val __DataSourceFactory: IDataSourceFactory, val type: EWFType) : AutoCloseable {
    fun Open(index: Int): IDataSource = __DataSourceFactory.Open(Extension(index))

    fun Create(index: Int): IDataSource = __DataSourceFactory.Create(Extension(index))

    fun Extension(index: Int): String {
        val number = index + 1
        if (number <= 99) return type.letter + "%02d".format(number)
        val rest = number - 100
        return "" + (type.letter + rest / (26 * 26)) + ('A' + rest / 26 % 26) + ('A' + rest % 26)
    }

    override fun close() {
        __DataSourceFactory.close()
    }
}
