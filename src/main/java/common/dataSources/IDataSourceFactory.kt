package common.dataSources

import java.io.IOException

/**
 * Opens and creates the files of one image by extension (E01, E02...).
 */
interface IDataSourceFactory : AutoCloseable {
    @Throws(IOException::class)
    fun Open(extension: String): IDataSource

    @Throws(IOException::class)
    fun Create(extension: String): IDataSource

    fun Delete()

    fun FileName(): String
}
