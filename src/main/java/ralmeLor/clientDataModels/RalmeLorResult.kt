package ralmeLor.clientDataModels

import ralmeLor.progress.CheckResult
import ralmeLor.progress.CheckType

data class RalmeLorResult(val Results: Map<CheckType, CheckResult>)
