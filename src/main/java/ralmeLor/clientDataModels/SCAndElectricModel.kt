package ralmeLor.clientDataModels

data class SCAndElectricModel(val WaitStatus: SCAndElectricWaitStatus = SCAndElectricWaitStatus.default)
