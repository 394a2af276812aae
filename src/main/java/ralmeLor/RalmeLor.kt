package ralmeLor

import ATADevices.GPIO.GPIOMediator
import Common.Block
import Common.Enums.DiskResult
import Common.Helper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fenroBex.UnitImplementation
import io.vertx.core.Vertx
import io.vertx.core.http.HttpHeaders
import io.vertx.ext.web.Router
import io.vertx.ext.web.RoutingContext
import kotlinx.coroutines.DelicateCoroutinesApi
import ralmeLor.clientDataModels.CtlPortModelBase
import ralmeLor.clientDataModels.CtlPortModelJsonSerializer
import ralmeLor.clientDataModels.DisplayCommand
import ralmeLor.clientDataModels.GetSubLogDataParams
import ralmeLor.clientDataModels.IdeCtlPortModel
import ralmeLor.clientDataModels.Led
import ralmeLor.clientDataModels.LogRowWithSubItemsJsonSerializer
import ralmeLor.clientDataModels.PortMeasure
import ralmeLor.clientDataModels.PortPower
import ralmeLor.clientDataModels.ReadSectorModel
import ralmeLor.octopus.OctoBoard
import ralmeLor.progress.RalmeLorContext
import ralmeLor.progress.dialog.DialogAnswer
import ralmeLor.progress.log.LogRowWithSubItems
import ralmeLor.settings.RalmeLorSettings

class RalmeLor(private val __Unit: UnitImplementation) {
    companion object {
        private const val OCTOPUS_COMMAND_TIMEOUT = 10
        private const val READ_TIMEOUT = 5000
    }

    internal val __Gson: Gson = GsonBuilder()
        .registerTypeAdapter(LogRowWithSubItems::class.java, LogRowWithSubItemsJsonSerializer())
        .registerTypeHierarchyAdapter(CtlPortModelBase::class.java, CtlPortModelJsonSerializer())
        .create()

    private var __Octopus: OctoBoard? = null

    @Volatile
    private var __Context = CreateContext(RalmeLorSettings())

    private fun CreateContext(settings: RalmeLorSettings) = RalmeLorContext(settings, __Unit.GPIO, __Unit.Controllers, __Octopus)

    fun CreateRalmeLorRouter(vertx: Vertx): Router {
        val router = Router.router(vertx)
        router.post("/start").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure1x1(this, it, this)) }
        router.post("/sub-log").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure2x1(this, it, this)) }
        router.post("/led").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure3x1(this, it, this)) }
        router.post("/dialog-answer").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure4x1(this, it, this)) }
        router.post("/port-power").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure5x1(this, it, this)) }
        router.post("/current-measure").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure6x1(this, it, this)) }
        router.post("/read-sector").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure7x1(this, it, this)) }
        router.post("/display").handler { it.request().bodyHandler(RalmeLorCreateRalmeLorRouterInlinedRegisterPostRequestClosure8x1(this, it, this)) }
        router.post("/stop").handler { SendResponse(it, __Context.StopRalmeLor()) }
        router.post("/stop-check").handler { SendResponse(it, __Context.StopCurrentCheck()) }
        router.get("/progress").handler { SendResponse(it, __Context.GetProgressData()) }
        router.get("/log/:startIndex").handler { SendResponse(it, __Context.GetLogItems(it.pathParam("startIndex").toInt())) }
        router.get("/sc-and-electric").handler { SendResponse(it, __Context.GetSCAndElectricData()) }
        router.get("/ports").handler { SendResponse(it, GetPortModels()) }
        return router
    }

    fun SendResponse(context: RoutingContext, response: Any) {
        context.response().putHeader(HttpHeaders.CONTENT_TYPE, "application/json").end(__Gson.toJson(response))
    }

    // a new run while one runs is refused
    @OptIn(DelicateCoroutinesApi::class)
    fun Start(settings: RalmeLorSettings): Boolean {
        if (__Context.GetProgressData().IsRunning)
            return false
        __Octopus?.close()
        __Octopus = runCatching { OctoBoard.Create(OCTOPUS_COMMAND_TIMEOUT) }.getOrNull()
        __Context = CreateContext(settings).also {
            it.__IsRunning.set(true)
            it.Start()
        }
        return true
    }

    fun GetSubLog(params: GetSubLogDataParams) = __Context.GetSubLog(params.ParentRow, params.StartIndex)

    // an answer when no dialog is shown is dropped
    fun SetDialogAnswer(answer: DialogAnswer) {
        if (__Context.GetProgressData().Dialog != null)
            __Context.SetDialogAnswer(answer)
    }

    fun SetLed(led: Led) = __Unit.GPIO.SetLedState(led.Location, led.IsTurnedOn)

    fun SetPortPower(power: PortPower) = __Unit.GPIO.SetPower(power.Location, power.Power)

    // GpioImpl.SwitchCurrentMeasure toggles: only call it for a change
    fun SwitchMeasure(measure: PortMeasure) {
        if (__Unit.GPIO.currentMeter.IsMeasureEnabled(measure.Location.gpioIndex) != measure.Measure)
            __Unit.GPIO.SwitchCurrentMeasure(measure.Location, measure.Measure)
    }

    // the IDE port has its own GPIO board
    fun GetPortModels() = __Unit.Controllers.ports.map {
        if (GPIOMediator.IsMainGpioIndex(it.id.gpioIndex))
            CtlPortModelBase(it.id, __Unit.GPIO.GetMainGpioState(), __Unit.GPIO.currentMeter)
        else
            IdeCtlPortModel(it.id, __Unit.GPIO.GetMainGpioState(), __Unit.GPIO.GetIdeGpioState(), __Unit.GPIO.currentMeter)
    }

    // powers the port on and identifies its drive first; null when there is no drive or the read fails
    fun ReadSector(model: ReadSectorModel): ByteArray? {
        val port = __Unit.Controllers.GetPort(model.PortId) ?: return null
        if (port.PowerOnAndIdentify(READ_TIMEOUT, false) != DiskResult.Ok)
            return null
        val buffer = port.ReadSectors(Block(model.SectorNumber, 1))
        return if (buffer.Result().DiskResult() == DiskResult.Ok) Helper.GetBytesFromByteBuffer(buffer.Buffer()) else null
    }

    fun WriteDisplay(command: DisplayCommand) = with(__Unit.GPIO.display) {
        ClearLine(command.Row)
        SetPosition((64 * command.Row).toByte())
        WriteText(command.Value)
    }
}
