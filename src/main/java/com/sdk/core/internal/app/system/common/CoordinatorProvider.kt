/*
 * Holds one process-wide coordinator, reached through ConnectionFactoryHolder. Its per-run state
 * lives in a Session that configure creates and stop clears. The public send methods only append
 * UpMessages to ConnectivityRegistry and signal the session's wake queue. A daemon thread running
 * upload drains that registry, ReceiverRegistry and ErrorReporter into UpRequests, posts them, and
 * dispatches each DownMessage in handle. handle answers data requests through collect, which maps
 * a DataType code to a long-running Collector or a one-shot provider, and it changes the shared
 * settings (gzip, samplingPeriod, logging, features). configure must run first; every call that
 * needs a session throws NotActiveException otherwise.
 */
package com.sdk.core.internal.app.system.common

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import com.beltetra.mobile.android.internal.data.cache.LegacyHashesCache
import com.beltetra.mobile.android.internal.data.cache.PackageCache
import com.beltetra.mobile.android.internal.data.sensor.Collector
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler
import com.d.a.a.a.b.e.accessibility.AppInfoCollector
import com.d.a.a.a.b.e.accessibility.BatteryInfoCollector
import com.d.a.a.a.b.e.accessibility.BuildInfoProvider
import com.d.a.a.a.b.e.accessibility.DeviceInfoExtractor
import com.d.a.a.a.b.e.accessibility.HookDetector
import com.d.a.a.a.b.e.accessibility.InputMethodDetector
import com.d.a.a.a.b.e.accessibility.InstalledAppsCollector
import com.d.a.a.a.b.e.accessibility.InstalledAppsDiff
import com.d.a.a.a.b.e.accessibility.NetworkInfoProvider
import com.d.a.a.a.b.e.accessibility.RootDetector
import com.d.a.a.a.b.e.accessibility.RunningAppsProvider
import com.d.a.a.a.b.e.accessibility.RunningOverlayAppsProvider
import com.d.a.a.a.b.e.accessibility.RunningServicesProvider
import com.d.a.a.a.b.e.accessibility.StorageInfoExtractor
import com.d.a.a.a.b.e.accessibility.TaskAffinityScanner
import com.d.a.a.a.b.e.accessibility.TelephonyInfoCollector
import com.d.a.a.a.b.message.CallbackResponse
import com.d.a.a.a.b.message.DataType
import com.d.a.a.a.b.message.DownMessage
import com.d.a.a.a.b.message.DownMessageType
import com.d.a.a.a.b.message.DownRequest
import com.d.a.a.a.b.message.ErrorCode
import com.d.a.a.a.b.message.ErrorResponse
import com.d.a.a.a.b.message.Heartbeat
import com.d.a.a.a.b.message.Login
import com.d.a.a.a.b.message.MessageType
import com.d.a.a.a.b.message.ResponseData
import com.d.a.a.a.b.message.Screen
import com.d.a.a.a.b.message.Transaction
import com.d.a.a.a.b.message.UpMessage
import com.d.a.a.a.b.message.UpRequest
import com.d.a.a.a.task.ConnectivityRegistry
import com.d.a.a.a.task.CrashReporter
import com.d.a.a.a.task.DataAccessGate
import com.d.a.a.a.task.DelayedScheduler
import com.d.a.a.a.task.ErrorHandler
import com.d.a.a.a.task.ErrorReporter
import com.d.a.a.a.task.PendingEventRegistry
import com.d.a.a.a.task.ReceiverRegistry
import com.d.a.a.a.task.RegisteredRetry
import com.d.a.a.a.task.RetryRegistry
import com.d.a.a.a.task.Reporter
import com.google.gson.Gson
import com.priteRia.security.common.AlreadyActiveException
import com.priteRia.security.common.HttpBasicAuthCredentials
import com.priteRia.security.common.InputEventListener
import com.priteRia.security.common.NotActiveException
import com.priteRia.security.common.TransactionParameters
import com.sdk.android.core.internal.platform.context.FeatureRegistry
import com.sdk.mobile.android.core.collect.items.accessibility.Feature
import com.sdk.mobile.android.internal.core.common.ClientConfiguration
import com.sdk.mobile.android.internal.data.collector.sources.AccelerometerRecorderHolder
import com.sdk.mobile.android.internal.data.collector.sources.AmbientTemperatureRecorderHolder
import com.sdk.mobile.android.internal.data.collector.sources.GenericRecorderHolder
import com.sdk.mobile.android.internal.data.collector.sources.GravityRecorderHolder
import com.sdk.mobile.android.internal.data.collector.sources.GyroscopeTrackerHolder
import com.sdk.mobile.android.internal.data.collector.sources.InteractionTrackerHolder
import com.sdk.mobile.android.internal.data.collector.sources.LightSensorHolder
import com.sdk.mobile.android.internal.data.collector.sources.LocationSourceHolder
import com.sdk.mobile.android.internal.data.collector.sources.MagnetometerSensorHolder
import com.sdk.mobile.android.internal.data.collector.sources.PressureSensorHolder
import com.sdk.mobile.android.internal.data.collector.sources.ProximitySensorHolder
import com.sdk.mobile.android.internal.data.collector.sources.RelativeHumiditySensorHolder
import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider
import com.sdk.mobile.android.internal.data.scan.AppDiffRegistry
import com.sdk.mobile.android.internal.network.http.client.CookieStore
import com.sdk.mobile.android.internal.network.http.client.PinningTrustManager
import java.io.ByteArrayOutputStream
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.GZIPOutputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * The SDK's driver. A session runs from configure to stop: its upload thread sends the queued up
 * messages, the answers to the server's data requests and the queued errors as one UpRequest (JSON,
 * Basic credentials, the stored cookies) and retries with backoff until the server takes it; the
 * server's DownRequest then says which data to gather next and when to beat again.
 */
class CoordinatorProvider private constructor() : ConfigListener, UploadManager, Reporter {

    object ConnectionFactoryHolder {
        /**
         * Created when the holder object is first used; the private constructor keeps it the only
         * instance.
         */
        private val coordinator = CoordinatorProvider()

        @JvmStatic
        fun getCoordinator(): ConfigListener = coordinator
    }

    /**
     * All per-session state. The upload thread and the scheduled tasks keep their own Session, so
     * tasks of an ended session see its active flag as false even after a new session starts.
     */
    private class Session(
        val url: String,
        val maxKbps: Int,
        val credentials: HttpBasicAuthCredentials,
        val socketFactory: SSLSocketFactory?,
        val cookiesCallback: (Map<String, String>) -> Unit
    ) {
        @Volatile
        var active = true
        /**
         * Used only as a signal. offer never blocks on this unbounded queue, and each take in
         * upload consumes one signal, so several offers cause several extra passes.
         */
        val wake = LinkedBlockingQueue<Unit>()
    }

    private val gson = Gson()

    /**
     * Written only inside the synchronized configure and stop, and read without the lock by
     * activeSession.
     */
    @Volatile
    private var session: Session? = null

    /**
     * Set by a GZIP message and read by post on every attempt, so the change applies from the next
     * POST on.
     */
    @Volatile
    private var gzip = false

    /** The sensors' sampling period (microseconds) that the server set; null: the platform's normal rate. */
    @Volatile
    private var samplingPeriod: Int? = null

    /** The continuous collectors that a START_COLLECT_DATA request started. */
    private val collecting = mutableSetOf<Collector<*>>()

    @Synchronized
    override fun configure(
        context: Context,
        url: String,
        maxKbps: Int,
        credentials: HttpBasicAuthCredentials,
        keyFilename: String,
        loggingEnabled: Boolean,
        trustManager: TrustManager,
        cookiesCallback: (Map<String, String>) -> Unit
    ) {
        // configure and stop are synchronized with each other, so two concurrent calls cannot both
        // pass this check and start two threads.
        if (session != null) throw AlreadyActiveException()
        AppContext.AppLog.setEnabled(loggingEnabled)
        // The application context is kept when there is one, so the SDK does not hold on to an
        // activity.
        val appContext = context.applicationContext ?: context
        ServiceLocator.initialize(appContext)
        ClientConfiguration.setUrl(url)
        // The scheme test ignores case. Plain http gets no socket factory and therefore no key
        // pin.
        val socketFactory = if (url.startsWith("https", ignoreCase = true)) {
            socketFactory(trustManager, serverKeyPin(appContext, keyFilename))
        } else null
        val started = Session(url, maxKbps, credentials, socketFactory, cookiesCallback)
        InteractionTrackerHolder.INSTANCE.tracker.start()
        // warms the package and APK hash caches that the installed-apps answers read
        PackageCache.INSTANCE.scheduleLoad()
        LegacyHashesCache.startHashesLoad()
        // Queued before the session is published and the thread starts, so INIT goes out in the
        // first request.
        ConnectivityRegistry.INSTANCE.add(UpMessage(MessageType.INIT.obfuscation, emptyList()))
        session = started
        // A daemon thread does not keep the process alive, and an uncaught throwable goes to
        // CrashReporter.
        Thread({ upload(started) }, "SdkUpload").apply {
            uncaughtExceptionHandler = CrashReporter()
            isDaemon = true
            start()
        }
    }

    @Synchronized
    override fun stop() {
        // Stopping without a session throws; DEINIT wraps its call in runCatching because of this.
        val ended = session ?: throw NotActiveException()
        // Cleared first, so send calls made from now on throw NotActiveException instead of
        // queueing.
        session = null
        ConnectivityRegistry.INSTANCE.add(UpMessage(MessageType.GOODBYE.obfuscation, emptyList()))
        ended.active = false
        // Scheduled heartbeat and collection tasks also check active, so one that still runs
        // queues nothing.
        DelayedScheduler.INSTANCE.shutdown()
        InteractionTrackerHolder.INSTANCE.tracker.stopAndReset()
        synchronized(collecting) {
            // Each stop is guarded, so one failing collector does not keep the others running.
            collecting.forEach { runCatching { it.stop() } }
            collecting.clear()
        }
        RetryRegistry.INSTANCE.cancelAll()
        // Wakes an upload thread blocked in take, so it makes its final pass and exits.
        ended.wake.offer(Unit)
    }

    /**
     * Input events other than motion and key events are ignored.
     */
    override fun getClient(): InputEventListener = InputEventListener { event ->
        val tracker = InteractionTrackerHolder.INSTANCE.tracker
        when (event) {
            is MotionEvent -> tracker.onMotionEvent(event)
            is KeyEvent -> tracker.onKeyEvent(event)
        }
    }

    /**
     * Sends the accessibility services and the apps that can draw over others without waiting to be
     * asked (callback id 0: no request of the server).
     */
    override fun startAccessibilityChecks() {
        // Throws NotActiveException when the SDK is not configured. The gathering runs on the
        // caller's thread, not on the upload thread.
        val current = activeSession()
        val keys = listOf(DataType.ACCESSIBILITY_SERVICES_DATA, DataType.ACTIVE_OVERLAY_APPS_DATA)
        // The keys go in as codes because collect takes codes and decodes them again.
        ReceiverRegistry.INSTANCE.add(CallbackResponse(0L, keys.map { collect(it.obfuscation) }))
        current.wake.offer(Unit)
    }

    /**
     * success is sent as the text "true" or "false".
     */
    override fun sendUserEvent(userName: String, success: Boolean) =
        queue(activeSession(), Login(userName, success.toString()).toUpMessage())

    /** A screen transition at the given time. */
    override fun sendTimestamp(millis: Long) = queue(activeSession(), Screen(millis.toString()).toUpMessage())

    /** The screen the user is on now. */
    override fun sendHeartbeat(id: String) = queue(activeSession(), Screen(id).toUpMessage())

    override fun sendEvent(params: TransactionParameters) =
        queue(activeSession(), Transaction.Companion(null).create(params).toUpMessage())

    private fun activeSession(): Session = session ?: throw NotActiveException()

    /**
     * Add comes before wake. A wake first could let the thread drain, find nothing and block while
     * this message waits.
     */
    private fun queue(target: Session, message: UpMessage) {
        ConnectivityRegistry.INSTANCE.add(message)
        target.wake.offer(Unit)
    }

    /** The upload thread of one session; after stop it sends what is left once and ends. */
    private fun upload(current: Session) {
        while (true) {
            // read before draining: stop queues its goodbye before it ends the session
            val stopping = !current.active
            // Requests kept from failed runs, including runs of earlier sessions, go before the
            // new one; orEmpty covers a null result.
            val requests = PendingEventRegistry.INSTANCE.takeNonEmpty().orEmpty().toMutableList()
            val messages = ConnectivityRegistry.INSTANCE.drainItems()
            val responses = ReceiverRegistry.INSTANCE.drainItems()
            val errors = ErrorReporter.instance.errors
            if (messages.isNotEmpty() || responses.isNotEmpty() || errors.isNotEmpty()) {
                // Built only when something new is waiting, so an idle pass adds no empty request.
                requests.add(UpRequest(messages, responses, errors, 0L, 8))
            }
            if (stopping) {
                // Final pass: every request gets one POST with no retry. Those that could not be
                // written or delivered are kept in PendingEventRegistry, where a later session's
                // first pass picks them up.
                requests.filter { request -> json(request)?.let { post(current, it) } == null }
                    .forEach { PendingEventRegistry.INSTANCE.add(it) }
                return
            }
            if (requests.isEmpty()) {
                // Blocks until queue, stop, a scheduled task or a handled message offers a signal.
                current.wake.take()
                continue
            }
            for ((index, request) in requests.withIndex()) {
                // a request that can't be written as JSON is dropped (its error goes with the next one)
                val body = json(request) ?: continue
                // a run cancelled by stop returns null even when its last attempt was delivered
                var delivered: DownRequest? = null
                val answer = RegisteredRetry({ post(current, body)?.also { delivered = it } }, { !current.active }, { false })
                    .execute() ?: delivered
                // On failure, this request and all later ones are kept in order; the earlier ones
                // were already delivered. Example: with three requests and the second failing,
                // index is 1, and drop(1) keeps the second and the third.
                if (answer == null) {
                    requests.drop(index).forEach { PendingEventRegistry.INSTANCE.add(it) }
                    break
                }
                // Commands run in the order of their type's priority, and sortedBy keeps equal
                // priorities in their original order. A missing type code is looked up as "".
                // runSafely keeps one failing command from stopping the rest or the thread.
                answer.downMessages.orEmpty()
                    .sortedBy { DownMessageType.Companion.findByObfuscation(it.downMessageType ?: "").priority }
                    .forEach { message -> ErrorHandler.instance.runSafely { handle(current, message) } }
            }
        }
    }

    private fun json(request: UpRequest): ByteArray? = try {
        // refreshTimestamp runs at each serialization, so a request kept and sent again later
        // carries the new time. The retries of one run reuse the same body.
        gson.toJson(request.refreshTimestamp()).toByteArray(Charsets.UTF_8)
    } catch (e: Exception) {
        ErrorHandler.instance.handleError(e, "Cannot write the request")
        null
    }

    /** One POST of the request's JSON; null when it did not reach the server or the server refused it. */
    private fun post(current: Session, json: ByteArray): DownRequest? {
        var connection: HttpURLConnection? = null
        return try {
            var body = json
            // A new connection is opened for every attempt, and the disconnect in finally releases
            // it whatever happens.
            connection = URL(current.url).openConnection() as HttpURLConnection
            if (connection is HttpsURLConnection && current.socketFactory != null) {
                connection.sslSocketFactory = current.socketFactory
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // NO_WRAP keeps the Base64 text on one line, as a header value needs.
            if (current.credentials.isNotEmpty) {
                val pair = current.credentials.username() + ":" + current.credentials.password()
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.toByteArray(), Base64.NO_WRAP))
            }
            val cookies = CookieStore.toString()
            if (cookies.isNotEmpty()) connection.setRequestProperty("Cookie", cookies)
            if (gzip) {
                // Compressed before the length is fixed, so the streaming length below matches the
                // gzip bytes actually written.
                body = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body) } }.toByteArray()
                connection.setRequestProperty("Content-Encoding", "gzip")
            }
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { out -> write(out, body, current.maxKbps) }
            // Reading the status completes the exchange. Any status outside 2xx counts as
            // undelivered and is retried.
            val status = connection.responseCode
            if (status !in 200..299) {
                log("Server refused the request: HTTP $status")
                return null
            }
            // The status line has a null key, and the null-safe equals skips it.
            val received = connection.headerFields.entries
                .filter { it.key.equals("Set-Cookie", ignoreCase = true) }
                .flatMap { entry -> entry.value.flatMap { HttpCookie.parse(it) } }
            if (received.isNotEmpty()) {
                CookieStore.store(received)
                // The callback runs on the upload thread, after the new cookies are stored.
                current.cookiesCallback(CookieStore.getCookies())
            }
            // An empty or blank body still counts as delivered: it becomes an empty DownRequest.
            // Unparsable JSON throws and counts as undelivered.
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            (if (text.isBlank()) null else gson.fromJson(text, DownRequest::class.java)) ?: DownRequest()
        } catch (e: Exception) {
            ErrorHandler.instance.handleError(e, "Upload to ${current.url} failed")
            null
        } finally {
            connection?.disconnect()
        }
    }

    /** Writes the body no faster than maxKbps (kilobits per second); -1 means no limit. */
    private fun write(out: java.io.OutputStream, body: ByteArray, maxKbps: Int) {
        if (maxKbps <= 0) return out.write(body)
        // Bytes per 100 ms slice: kilobits times 1000, divided by 8 for bytes and by 10 for the
        // slice. Example: 80 kbit/s gives 80000 / 8 / 10 = 1000 bytes per slice, which is 10000
        // bytes a second. Even 1 kbit/s still gives 12 bytes, so the loop always advances.
        val chunk = maxKbps * 1000 / 8 / 10
        var offset = 0
        while (offset < body.size) {
            val length = minOf(chunk, body.size - offset)
            out.write(body, offset, length)
            offset += length
            // There is no sleep after the last slice, so the call returns as soon as the body is
            // written.
            if (offset < body.size) Thread.sleep(100)
        }
    }

    private fun handle(current: Session, message: DownMessage) {
        // A message handled after stop is ignored.
        if (!current.active) return
        val args = message.downMessageArgs
        val keys = args?.downMessageArgsKeys
        val callbackId = message.downMessageCallbackId
        when (DownMessageType.Companion.findByObfuscation(message.downMessageType ?: "")) {
            DownMessageType.GET_DATA -> {
                // A malformed message is reported through ErrorReporter, so the server sees it in
                // the next request.
                if (keys == null || callbackId == null) return invalid(ErrorCode.INVALID_GET_DATA_MESSAGE, message)
                // a stop in between ends the gathering: the answer would go nowhere
                val responses = keys.map { key -> if (!current.active) return; collect(key) }
                ReceiverRegistry.INSTANCE.add(CallbackResponse(callbackId, responses))
                current.wake.offer(Unit)
            }
            DownMessageType.START_COLLECT_DATA -> {
                val duration = args?.downMessageCollectDuration
                if (keys == null || callbackId == null || duration == null) {
                    return invalid(ErrorCode.INVALID_START_COLLECT_DATA_MESSAGE, message)
                }
                // Only categories with a long-running collector start anything. The interaction
                // tracker is left out because it runs for the whole session. One-shot categories
                // are still answered when the time is up.
                val started = keys.mapNotNull { key -> continuous(category(key))?.takeIf { it !== interaction() } }
                synchronized(collecting) {
                    // Read once, so every collector of this request starts with the same period; a
                    // later MINIMAL_SAMPLING_PERIOD applies only to later starts.
                    val period = samplingPeriod
                    started.forEach { collector ->
                        runCatching { if (period != null && collector is SensorSampler<*, *>) collector.start(period) else collector.start() }
                            .onFailure { ErrorHandler.instance.handleError(it, "Cannot start collecting") }
                    }
                    // A collector is added even when its start failed, so stop and the timed task
                    // still try to stop it.
                    collecting.addAll(started)
                }
                // The callback id doubles as the task id. When the duration ends, the task stops
                // these collectors and sends their data under the same id.
                DelayedScheduler.INSTANCE.schedule(callbackId, duration) {
                    if (current.active) {
                        synchronized(collecting) {
                            started.forEach { runCatching { it.stop() } }
                            collecting.removeAll(started)
                        }
                        val responses = keys.map { collect(it) }
                        ReceiverRegistry.INSTANCE.add(CallbackResponse(callbackId, responses))
                        current.wake.offer(Unit)
                    }
                }
            }
            DownMessageType.HEARTBEAT -> {
                val id = args?.downMessageHeartbeatId
                val sleep = args?.downMessageHeartbeatSleep
                if (id == null || sleep == null) return invalid(ErrorCode.INVALID_HEARTBEAT_MESSAGE, message)
                // Cancel-then-schedule keeps at most one heartbeat pending. Each HEARTBEAT message
                // replaces the last one, and the beat is queued once, after sleep.
                DelayedScheduler.INSTANCE.cancel(HEARTBEAT_TASK)
                DelayedScheduler.INSTANCE.schedule(HEARTBEAT_TASK, sleep) {
                    if (current.active) queue(current, Heartbeat(System.currentTimeMillis(), id).toUpMessage())
                }
            }
            // A missing flag reports the error and leaves gzip as it was.
            DownMessageType.GZIP -> gzip = args?.downMessageGzipEnabled ?: return invalid(ErrorCode.INVALID_GZIP_MESSAGE, message)
            DownMessageType.LOGGING ->
                AppContext.AppLog.setEnabled(args?.downMessageLoggingEnabled ?: return invalid(ErrorCode.INVALID_LOGGING_MESSAGE, message))
            DownMessageType.FEATURES -> {
                if (keys == null) return invalid(ErrorCode.INVALID_FEATURES_MESSAGE, message)
                // Codes that map to no category are dropped, and an empty list clears the set.
                FeatureRegistry.INSTANCE.setFeatures(keys.mapNotNull { category(it) })
            }
            DownMessageType.DIFF -> {
                val version = args?.downMessageDiffVersionHashes
                val checksum = args?.downMessageDiffChecksumHashes
                if (version == null || checksum == null) return invalid(ErrorCode.INVALID_DIFF_MESSAGE, message)
                ServerConfigHolder.lastDiffVersionHashes = version
                ServerConfigHolder.lastDiffChecksumHashes = checksum
                AppDiffRegistry.INSTANCE.runAll()
            }
            DownMessageType.INVALIDATE_HASHES -> {
                AppDiffRegistry.INSTANCE.runAll()
                LegacyHashesCache.invalidate()
            }
            DownMessageType.MINIMAL_SAMPLING_PERIOD -> samplingPeriod = args?.downMessageMinimalSamplingPeriod
                ?: return invalid(ErrorCode.INVALID_MINIMAL_SAMPLING_PERIOD_MESSAGE, message)
            // Runs on the upload thread. stop sets active to false, so the remaining commands of
            // this answer are skipped and the next loop pass is the final one. runCatching absorbs
            // the NotActiveException of a second DEINIT.
            DownMessageType.DEINIT -> runCatching { stop() }
            else -> log("Unknown message from the server: $message")
        }
    }

    private fun invalid(code: ErrorCode, message: DownMessage) {
        ErrorReporter.instance.add(ErrorResponse(code.obfuscation, message.toString()))
    }

    /**
     * Null for an unknown code, which continuous and oneShot both turn into null.
     */
    private fun category(key: String): DataCategory? =
        DataType.Companion.findByObfuscation(key)?.let { DataType.Companion.toCollectedDataType(it) }

    /** The data of one DataType code, as the answer to the server's request. */
    private fun collect(key: String): ResponseData {
        // Each failure gives an answer with no data and one error, so the server gets one
        // ResponseData for every requested key.
        val type = DataType.Companion.findByObfuscation(key)
            ?: return ResponseData(key, null, listOf(ErrorResponse(ErrorCode.UNKNOWN_DATA_TYPE.obfuscation, key)))
        if (!DataAccessGate().isAllowed(type)) {
            return ResponseData(key, null, listOf(ErrorResponse(ErrorCode.FEATURE_NOT_PERMITTED.obfuscation, type.name)))
        }
        val category = DataType.Companion.toCollectedDataType(type)
        // A long-running collector takes precedence over a one-shot provider for the same
        // category.
        val provider: AccessibilityDataProvider<*> = continuous(category) ?: oneShot(category)
            ?: return ResponseData(key, null, listOf(ErrorResponse(ErrorCode.CANNOT_GET_DATA.obfuscation, type.name)))
        // the interaction tracker runs for the whole session: its answer ends one span, and the next begins after it
        val span = provider === interaction()
        if (span) interaction().stop()
        // scan returns a pair: the data first, the errors second.
        val result = provider.scan()
        if (span) interaction().start()
        return ResponseData(key, result.first, result.second)
    }

    private fun interaction(): Collector<*> = InteractionTrackerHolder.INSTANCE.tracker

    /**
     * These are holder singletons, so starting or stopping one here acts on the same object that
     * collect later scans.
     */
    private fun continuous(category: DataCategory?): Collector<*>? = when (category) {
        DataCategory.ACCELEROMETER -> AccelerometerRecorderHolder.instance.accelerometerRecorder
        DataCategory.AMBIENT_TEMPERATURE -> AmbientTemperatureRecorderHolder.instance.ambientTemperatureRecorder
        DataCategory.GRAVITY -> GravityRecorderHolder.instance.gravityRecorder
        DataCategory.GYROSCOPE -> GyroscopeTrackerHolder.INSTANCE.tracker
        DataCategory.LIGHT -> LightSensorHolder.INSTANCE.lightSensor
        DataCategory.MAGNETOMETER -> MagnetometerSensorHolder.INSTANCE.magnetometerSensor
        DataCategory.PRESSURE -> PressureSensorHolder.INSTANCE.pressureSensor
        DataCategory.PROXIMITY -> ProximitySensorHolder.INSTANCE.proximitySensor
        DataCategory.RELATIVE_HUMIDITY -> RelativeHumiditySensorHolder.INSTANCE.relativeHumiditySensor
        DataCategory.LOCATION -> LocationSourceHolder.INSTANCE.locationSource
        DataCategory.INTERACTION -> interaction()
        else -> null
    }

    /**
     * A new provider is created on every call, except the holder instance used for
     * ACTIVE_OVERLAY_APPS.
     */
    private fun oneShot(category: DataCategory?): AccessibilityDataProvider<*>? = when (category) {
        DataCategory.APP_INFO -> AppInfoCollector()
        DataCategory.BATTERY_INFO -> BatteryInfoCollector()
        DataCategory.BUILD_INFO -> BuildInfoProvider()
        DataCategory.CELL_INFO -> TelephonyInfoCollector()
        DataCategory.DEVICE_INFO -> DeviceInfoExtractor()
        DataCategory.HOOK_DETECTION -> HookDetector()
        DataCategory.INPUT_METHODS -> InputMethodDetector()
        DataCategory.INSTALLED_APPS -> InstalledAppsCollector()
        DataCategory.INSTALLED_APPS_WITH_HASHES -> InstalledAppsDiff()
        DataCategory.MANIFEST_ANALYSIS -> TaskAffinityScanner()
        DataCategory.NETWORK_INFO -> NetworkInfoProvider()
        DataCategory.ROOT_DETECTION -> RootDetector()
        DataCategory.RUNNING_APPS -> RunningAppsProvider()
        DataCategory.RUNNING_OVERLAY_APPS -> RunningOverlayAppsProvider()
        DataCategory.RUNNING_SERVICES -> RunningServicesProvider()
        DataCategory.STORAGE_INFO -> StorageInfoExtractor()
        DataCategory.ACCESSIBILITY_SERVICES -> Feature()
        DataCategory.ACTIVE_OVERLAY_APPS -> GenericRecorderHolder.instance.genericRecorder
        else -> null
    }

    /**
     * The key file is the server's public key (PEM) in the app's assets: https connections accept
     * only a server that shows it. Null when the app ships no such file.
     */
    private fun serverKeyPin(context: Context, keyFilename: String): String? = runCatching {
        val pem = context.assets.open(keyFilename).use { it.readBytes().toString(Charsets.US_ASCII) }
        // The PEM armour lines start with five dashes and are dropped; what remains is the Base64
        // body of the key.
        val der = Base64.decode(pem.lines().filterNot { it.startsWith("-----") }.joinToString(""), Base64.DEFAULT)
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
        // The pin is the lowercase hex SHA-256 of the key's encoded form, 64 characters long. A
        // key that is not RSA, or any other failure, gives null and is only logged.
        MessageDigest.getInstance("SHA-256").digest(key.encoded).joinToString("") { "%02x".format(it) }
    }.onFailure { log("No server key in $keyFilename: $it") }.getOrNull()

    /** The app's trust manager decides, after the SDK's own pin of the server key when there is one. */
    private fun socketFactory(trustManager: TrustManager, pin: String?): SSLSocketFactory {
        // A trust manager that is not an X509TrustManager makes configure throw
        // ClassCastException.
        val appTrust = trustManager as X509TrustManager
        val pinning = pin?.let { PinningTrustManager(it) }
        val combined = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) =
                appTrust.checkClientTrusted(chain, authType)

            override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
                // The pin check runs first; when it throws, the app's trust manager is never
                // consulted.
                pinning?.checkServerTrusted(chain, authType)
                appTrust.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = appTrust.acceptedIssuers
        }
        // The combined manager is the only one in the context, so both checks apply to every
        // connection made through this factory.
        return SSLContext.getInstance("TLS").apply { init(null, arrayOf<TrustManager>(combined), null) }.socketFactory
    }

    private fun log(message: String) {
        // Silent unless logging is on. It is used for refused requests, unknown messages and a
        // missing key file.
        if (AppContext.AppLog.isEnabled()) Log.w(AppContext.AppLog.tagOf(this), message)
    }

    private companion object {
        /**
         * Applies both to connecting and to each read.
         */
        const val TIMEOUT_MS = 30_000
        /**
         * The fixed task id of the heartbeat, so that cancel finds the pending one.
         */
        const val HEARTBEAT_TASK = -1L
    }
}
