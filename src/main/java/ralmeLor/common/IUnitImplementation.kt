package ralmeLor.common

interface IUnitImplementation {
    val productVersion: String
}
