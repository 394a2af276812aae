package ralmeLor.progress.log

class LogRowWithSubItems(Message: String, val SubLogContainer: SubLogContainer) : LogRow(Message, LogType.Info)
