/*
 * Hosts a full-screen WebView that runs the game page from a local loopback server and ties that
 * page to the activity lifecycle. onCreate reads endpoints from the bundled appsettings.json and
 * builds the asset store, update manager and local proxy server. It then creates the JS bridge,
 * the WebView and the overlay views, and loads index.html from the loopback port. Lifecycle
 * callbacks send pause, resume, background and memory events to the page through runJs and manage
 * screen-on, audio focus and a short wake lock. They hand work to a single-thread executor, the
 * main handler or daemon threads, and they share flags such as webReady, stopped, pendingLoad and
 * webPaused, so their order matters.
 */
package online.welmemex.app

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import app.web.BackCallback
import androidx.activity.ComponentActivity
import base.ContextListener
import app.web.ActivityBridgeHandler
import app.web.ActivityTask
import app.web.AssetStore
import app.web.AudioFocusListener
import app.web.DownloadProgressView
import app.web.GameChromeClient
import app.web.GameWebViewClient
import app.web.JsBridge
import app.web.LoadingScreen
import app.web.LocalProxyServer
import app.web.NamedThreadFactory
import app.web.ServerEndpoints
import app.web.ServerUtils
import app.web.UpdateManager
import app.web.ValueSupplier
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.web.StringMapper
import state.AssetSync
import helpers.WebVerifyUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/** Main Activity — hosts the WebView game client. */
class MainActivity : ComponentActivity() {

    /**
     * Legacy system UI bits for releases before API 30 that let the layout extend under the status
     * and navigation bars; onCreate clears exactly these bits and then sets them again.
     */
    companion object {
        const val defaultFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Runs during construction, before onCreate, so both registrations exist before saved state is
     * restored and before a context is available.
     */
    init {
        savedStateRegistry.registerSavedStateProvider("androidx:appcompat", AssetSync(this))
        addOnContextAvailableListener(ContextListener(this))
    }

    lateinit var loadingScreen: LoadingScreen
    lateinit var downloadView: DownloadProgressView
    var wakeLock: PowerManager.WakeLock? = null
    var audioFocusRequest: AudioFocusRequest? = null
    @JvmField var lastEventTime = 0L
    @JvmField var retryCount = 0
    /**
     * Opened on first use; it holds the returnToSelect flag and the debug update origin, and both
     * are written with commit.
     */
    val prefs by lazy {
        getSharedPreferences("welmemex", Context.MODE_PRIVATE)
    }
    /**
     * Main-looper handler used for UI posts and for the delayed idle timeout, which onResume and
     * onDestroy remove again.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single worker thread, so tasks queued from onCreate and onStop run one after another in
     * submission order; onDestroy stops it with shutdownNow.
     */
    val backgroundExecutor =
        Executors.newSingleThreadExecutor(
            NamedThreadFactory(2)
        )
    /**
     * Cleared in onDestroy; startBackgroundDownload and onSession return early once it is false,
     * even when called from other threads.
     */
    @JvmField val running = AtomicBoolean(true)

    lateinit var dataStore: AssetStore
    lateinit var localHost: LocalProxyServer
    lateinit var webView: WebView
    /**
     * Set true by createWebView and false in onDestroy; runJs, pauseWebView and isLoopbackPage
     * check it before touching webView.
     */
    @JvmField var webReady = false
    @JvmField var initialLoadDone = false
    /**
     * Set when the first load is requested while the activity is stopped; onResume then performs
     * the deferred loadIndexPage.
     */
    @JvmField var pendingLoad = false
    @JvmField var stopped = false
    /**
     * Holds the last value passed to onSession; when true, onStop persists returnToSelect and
     * takes a wake lock.
     */
    @JvmField var returnToSelectOnStop = false
    var webPaused = false
    /**
     * A single shared instance, so removeCallbacks can cancel the posting made in onStop.
     */
    val idleTimeoutTask = ActivityTask(this, 5)
    lateinit var updater: UpdateManager
    /**
     * Set once by startUpdateThread and never cleared in this class, so the update thread starts
     * at most once per activity instance.
     */
    val updateStarted = AtomicBoolean(false)
    @JvmField val downloadStarted = AtomicBoolean(false)
    lateinit var nativeBridge: JsBridge
    lateinit var rootLayout: FrameLayout

    /**
     * Uses the same lookup as readPackaged under a second name, which is the one the local server
     * handler is given.
     */
    fun readWww(resourcePath: String): ByteArray? = readPackaged(resourcePath)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remote WebView debugging is turned on only in debuggable builds.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val window = window
        // From API 30 the decor no longer fits system windows, so content draws behind the bars;
        // older releases get the same effect from the legacy flags.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            // Clears the three flag bits and ORs them back in, which leaves every other system UI
            // bit as it was.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (window.decorView.systemUiVisibility and defaultFlags.inv()) or defaultFlags
        }
        // Short-edges cutout mode lets the window extend into display cutout areas on API 28 and
        // above.
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes = getWindow().attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // A missing or unreadable appsettings.json yields null, and null selects the default
        // endpoints.
        val json: String? = try {
            assets.open("appsettings.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            null
        }
        val endpoints = if (json == null) {
            ServerUtils.DEFAULT_ENDPOINTS
        } else {
            // Whitespace and then trailing slashes are removed, so " x/ " becomes "x". A blank
            // result or a missing key falls back to the built-in origin.
            val webOrigin = ServerUtils.extractJsonString(json, "WebOrigin")
                ?.trim()?.trimEnd('/')?.ifEmpty { null }
                ?: "https://ws.game.example"
            val gameServer = ServerUtils.extractJsonString(json, "GameServer")?.trim()?.ifEmpty { null }
                ?: "wss://ws.game.example/gs"
            if (webOrigin.startsWith("https://"))
                ServerEndpoints(webOrigin, gameServer) else ServerUtils.DEFAULT_ENDPOINTS
        }
        val webOrigin = endpoints.webOrigin
        val gameServer = endpoints.gameServer
        dataStore = AssetStore(this, webOrigin)

        val debugUpdateOrigin: String? = if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // commit writes synchronously, and the stored value outlives this launch, so later
            // debug starts without the extra still use it. It is only used if isTrustedOrigin
            // accepts it.
            intent?.getStringExtra("updateOrigin")?.let { prefs.edit().putString("debug.updateOrigin", it).commit() }
            // The stored origin is read back even when no extra was passed this launch; it is kept
            // only if isTrustedOrigin accepts it, otherwise it is null.
            val raw = prefs.getString("debug.updateOrigin", null)
            if (raw != null && WebVerifyUtils.isTrustedOrigin(raw, true)) raw else null
        } else {
            null
        }
        // The updater receives the web origin, the shell version code, a handler naming
        // readPackaged with its signature, and the optional debug origin.
        this.updater = UpdateManager(this, webOrigin, appVersionCode(), ActivityBridgeHandler(1, this, MainActivity::class.java, "readPackaged", "readPackaged(Ljava/lang/String;)[B", 0), debugUpdateOrigin)
        // Loading, caching and pruning happen under updater.lock as one step. A failed load leaves
        // cache null, pruning then receives null, and pruning failures are ignored.
        synchronized(updater.lock) {
            val loaded = try {
                updater.loadReadyBuild()
            } catch (_: Exception) {
                null
            }
            updater.cache = loaded
            try {
                updater.pruneBuilds(loaded?.first)
            } catch (_: Exception) {}
        }
        val current = updater.cache
        // Build id for the log: the first element of the cached ready build, else the buildId of
        // currentBuild, else "packaged".
        val buildId = if (current != null) {
            current.first
        } else {
            updater.currentBuild.value?.buildId ?: "packaged"
        }
        Log.i("WelmemexUpdate", "client build $buildId (shell ${appVersionCode()})")

        this.localHost = LocalProxyServer(
            ActivityBridgeHandler(1, this, MainActivity::class.java, "readWww", "readWww(Ljava/lang/String;)[B", 1),
            dataStore,
            webOrigin,
            // game server URL quoted as a script-safe JSON string literal
            buildString(gameServer.length + 2) {
                append('"')
                for (element in gameServer) {
                    when (element) {
                        '\"' -> append("\\\"")
                        '\\' -> append("\\\\")
                        '\n' -> append("\\n")
                        '\r' -> append("\\r")
                        '<' -> append("\\u003c")
                        '>' -> append("\\u003e")
                        '&' -> append("\\u0026")
                        else -> if (element < ' ') {
                            append(String.format("\\u%04x", element.code))
                        } else {
                            append(element)
                        }
                    }
                }
                append('"')
            }
        )

        // The bridge receives startBackgroundDownload and onPageReady as callbacks, plus a handler
        // naming onSession.
        this.nativeBridge = JsBridge(
            ValueSupplier(2, this),
            ActivityBridgeHandler(1, this, MainActivity::class.java, "onSession", "onSession(Z)V", 2),
            { startBackgroundDownload() },
            ::onPageReady
        )

        this.rootLayout = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        // This must run after nativeBridge is assigned, because createWebView registers it as
        // WelmemexNative. Reading the lateinit property any earlier would throw.
        this.webView = createWebView().also { rootLayout.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        // Added after the WebView, so the FrameLayout draws it on top.
        this.loadingScreen = LoadingScreen(this).also { rootLayout.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        // A full-width strip of wrap-content height pinned to the top with a 2 dp offset; at a
        // density of 3.0 that is a 6 px margin.
        this.downloadView = DownloadProgressView(this).also { dv ->
            val dp = resources.displayMetrics.density
            rootLayout.addView(dv, FrameLayout.LayoutParams(-1, -2, Gravity.TOP).apply { topMargin = (dp * 2.0f).toInt() })
        }
        setContentView(rootLayout)

        ViewCompat.setOnApplyWindowInsetsListener(webView, StringMapper(9))
        // Asks for insets to be dispatched now, so the listener sees the current values without
        // waiting for a layout change.
        ViewCompat.requestApplyInsets(webView)

        val window2 = window
        val insetsController = WindowInsetsControllerCompat(window2, getWindow().decorView)
        // Hides the status and navigation bars, and a swipe shows them for a moment. onResume
        // repeats the same steps.
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        onBackPressedDispatcher.addCallback(this, BackCallback(this))

        loadingScreen.visibility = View.GONE
        // initialLoadDone makes sure index.html is requested only once per activity; if the
        // activity is already stopped, the load waits for onResume through pendingLoad.
        if (!initialLoadDone) {
            initialLoadDone = true
            if (stopped) pendingLoad = true else loadIndexPage()
        }

        backgroundExecutor.execute(ActivityTask(this, 1))
        // Both delays count from the end of onCreate; these posts go through a new main-looper
        // Handler, not mainHandler.
        Handler(Looper.getMainLooper()).postDelayed(ActivityTask(this, 2), 10_000)
        Handler(Looper.getMainLooper()).postDelayed(ActivityTask(this, 3), 45_000)
    }

    fun loadIndexPage() {
        // A returnToSelect flag saved by an earlier onStop is passed to the local server before
        // the page loads; it is not cleared here.
        if (prefs.getBoolean("welmemex.returnToSelect", false)) {
            localHost.returnSelect.set(true)
        }
        // Served over plain HTTP on the loopback port of localHost; isLoopbackPage checks for this
        // same host and port.
        webView.loadUrl("http://localhost:${localHost.localPort}/index.html")
    }

    fun createWebView(): WebView {
        val wv = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
        }

        @Suppress("DEPRECATION")
        wv.settings.apply {
            // Script and DOM storage are on, file and content access are off, and mixed content is
            // never allowed.
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Media may start without a user gesture; script-opened windows are allowed and
            // multiple-window support is on.
            mediaPlaybackRequiresUserGesture = false
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            // Text zoom is fixed at 100 so the system font scale does not change the page layout.
            textZoom = 100
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT in 29..32) forceDark = WebSettings.FORCE_DARK_OFF
            if (Build.VERSION.SDK_INT >= 33) isAlgorithmicDarkeningAllowed = false
        }
        // Important renderer priority; false keeps that priority even while the WebView is not
        // visible.
        wv.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)

        // Visible to page script as window.WelmemexNative, so nativeBridge must already be
        // assigned here.
        wv.addJavascriptInterface(nativeBridge, "WelmemexNative")
        wv.webViewClient = GameWebViewClient(this, 1)
        wv.webChromeClient = GameChromeClient(this)
        webReady = true
        return wv
    }

    // Called through the JS bridge when the page reports ready.
    fun onPageReady() {
        // Posting makes the view change run on the main thread, whatever thread calls this.
        mainHandler.post {
            loadingScreen.visibility = View.GONE
        }
    }

    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The && guard makes this a no-op when the page has not defined the hook; the same pattern
        // is used for the resume and background hooks.
        runJs("window.__welmemexAppPause && window.__welmemexAppPause()")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The earlier stopped value tells the page whether this resume follows onStop or only
        // onPause.
        val wasStopped = stopped
        stopped = false
        mainHandler.removeCallbacks(idleTimeoutTask)
        // Undoes pauseWebView only if it actually paused; errors are ignored so the rest of resume
        // still runs.
        if (webReady && webPaused) {
            try { webView.onResume(); webView.resumeTimers(); webPaused = false } catch (_: Exception) {}
        }
        // A wake lock taken in onStop is released once the activity is in the foreground again.
        releaseWakeLock()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
        // A new focus request is built on each resume; onStop and onDestroy abandon it and clear
        // the field.
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(attrs)
            .setOnAudioFocusChangeListener(AudioFocusListener())
            .build()
        audioFocusRequest?.let { am.requestAudioFocus(it) }

        run {
            val w = window
            val ic = WindowInsetsControllerCompat(w, getWindow().decorView)
            ic.hide(WindowInsetsCompat.Type.systemBars())
            ic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        if (pendingLoad) { pendingLoad = false; loadIndexPage() }
        runJs("window.__welmemexAppResume && window.__welmemexAppResume($wasStopped)")
        // Scheduled 3 s after coming back from a stop, and only once the first load has been
        // requested.
        if (wasStopped && initialLoadDone) mainHandler.postDelayed(ActivityTask(this, 7), 3000)
    }

    override fun onStop() {
        stopped = true
        // During a session the preference is committed at once. The non-reference-counted partial
        // lock is created once and reused, and the 4000 ms timeout releases it even if
        // releaseWakeLock never runs.
        if (returnToSelectOnStop) {
            prefs.edit().putBoolean("welmemex.returnToSelect", true).commit()
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            var lock = wakeLock
            if (lock == null) {
                lock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "welmemex:leave"
                )
                lock.setReferenceCounted(false)
                wakeLock = lock
            }
            // The isHeld check skips acquiring again while an earlier 4 s hold is still active.
            if (!lock.isHeld) lock.acquire(4_000L)
        }
        runJs("window.__welmemexAppBackground && window.__welmemexAppBackground()")
        audioFocusRequest?.let { (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(it); audioFocusRequest = null }
        backgroundExecutor.execute(ActivityTask(this, 6))
        mainHandler.removeCallbacks(idleTimeoutTask)
        // The earlier timeout is removed before posting again, so only one is pending and it fires
        // 4000 ms after the latest stop.
        mainHandler.postDelayed(idleTimeoutTask, 4000)
        super.onStop()
    }

    override fun onDestroy() {
        // running is cleared first, so bridge callbacks that arrive during teardown return early.
        running.set(false)
        mainHandler.removeCallbacks(idleTimeoutTask)
        releaseWakeLock()
        audioFocusRequest?.let { (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(it); audioFocusRequest = null }
        // With webReady false, later runJs calls do nothing before the WebView is destroyed.
        webReady = false
        // stop the local server and close its listening sockets
        try {
            localHost.running = false
            // Each socket is closed on its own so one failure does not skip the rest; the outer
            // catch also covers a localHost that was never initialized.
            for (s in localHost.sockets) { try { s.close() } catch (_: IOException) {} }
            localHost.workers.shutdownNow()
        } catch (_: Exception) {}
        try { webView.destroy() } catch (_: Exception) {}
        backgroundExecutor.shutdownNow()
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the two running-low levels raise the page event; every other level goes only to
        // super.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            runJs("window.dispatchEvent(new Event('welmemex-memory-warning'))")
        }
    }

    fun pauseWebView() {
        // Returns when already paused, so onPause and pauseTimers are not repeated; pauseTimers
        // applies to all WebViews in the process.
        if (!webReady || webPaused) return
        try { webView.onPause(); webView.pauseTimers(); webPaused = true } catch (_: Exception) {}
    }

    fun startUpdateThread() {
        // compareAndSet lets only the first caller start the thread, which runs as a daemon at
        // minimum priority.
        if (!updateStarted.compareAndSet(false, true)) return
        Thread(ActivityTask(this, 0), "welmemex-client-update").apply {
            isDaemon = true; priority = Thread.MIN_PRIORITY; start()
        }
    }

    fun startBackgroundDownload() {
        if (!running.get()) return
        // Nothing is downloaded when the target file already exists. downloadStarted is reset
        // when a sync ends, so at most one download thread runs at a time.
        if (dataStore.fullFile.isFile) return
        // Only the caller that flips the flag from false to true starts a thread.
        if (!downloadStarted.compareAndSet(false, true)) return
        Thread(ActivityTask(this, 4), "welmemex-bg-download").apply {
            isDaemon = true; priority = Thread.MIN_PRIORITY; start()
        }
    }

    fun releaseWakeLock() {
        val lock = wakeLock ?: return
        // Returns when no lock was ever created; a RuntimeException from release is ignored.
        try { if (lock.isHeld) lock.release() } catch (_: RuntimeException) {}
    }

    // Reads a bundled file below assets/www; rejects traversal and absolute paths.
    fun readPackaged(filePath: String): ByteArray? {
        // Example: "img/a.png" opens www/img/a.png, while "../x", "a\b" or "/x" return null
        // without touching assets.
        if (".." in filePath || '\\' in filePath || '\u0000' in filePath || filePath.startsWith("/")) return null
        return try {
            assets.open("www/$filePath").use { input ->
                val buffer = ByteArrayOutputStream(maxOf(8192, input.available()))
                input.copyTo(buffer, 8192)
                buffer.toByteArray()
            }
        } catch (e: Exception) { null }
    }

    fun runJs(script: String) {
        if (!webReady) return
        // The result callback is null and exceptions are swallowed, so callers get no sign that
        // the script failed.
        try { webView.evaluateJavascript(script, null) } catch (_: Exception) {}
    }

    fun isLoopbackPage(): Boolean {
        if (!webReady) return false
        val url = webView.url ?: return false
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        if (host != "localhost" && host != "127.0.0.1") return false
        // A URL without an explicit port reports -1, which is treated as 80. The host match
        // ignores case, and the scheme is not checked.
        val port = if (uri.port == -1) 80 else uri.port
        return port == localHost.localPort
    }

    fun onSession(inSession: Boolean) {
        // Ignored after destroy; otherwise the value is read by the next onStop.
        if (!running.get()) return
        returnToSelectOnStop = inSession
    }

    fun appVersionCode(): Int {
        var code = 0
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            code = if (Build.VERSION.SDK_INT >= 28) {
                // longVersionCode is truncated to Int, which drops the high bits where the major
                // version code is kept.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (_: Exception) {}
        // Stays 0 when the package lookup fails.
        return code
    }
}
