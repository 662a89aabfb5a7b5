/*
 * Checks that a native WebView can be created and run JavaScript, and reports the outcome as a
 * diagnostic event. invoke launches runProbe on the main dispatcher, where the throwaway WebView
 * is built. Its page script signals success through a JavaScript bridge, and the client's error
 * hooks fail the same deferred. The time or failure reason is sent on the IO dispatcher.
 */
package com.unity3d.ads.adplayer.probe

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.extensions.elapsedMillis

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.time.TimeSource

/** Android-only implementation of the [WebViewProbe] contract. */
internal class AndroidWebViewProbe(
    private val context: Context,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val sdkScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : WebViewProbe {

    /**
     * The outcome is a race on success. The bridge completes it normally and a load error
     * completes it exceptionally; the first completion wins and later ones are ignored.
     */
    private suspend fun runProbe() {
        val success = CompletableDeferred<Unit>()
        // Holds the client's error description so the failure tag prefers it over a generic
        // exception message.
        val error = AtomicReference<String?>(null)
        val probeTimeSource = TimeSource.Monotonic.markNow()

        var webView: WebView? = null
        try {
            webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                addJavascriptInterface(object {
                    @JavascriptInterface
                    fun onSuccess() {
                        success.complete(Unit)
                    }
                }, "WVProbe")

                webViewClient = object : WebViewClient() {
                    @Suppress("OVERRIDE_DEPRECATION")
                    override fun onReceivedError(
                        view: WebView,
                        errorCode: Int,
                        description: String,
                        failingUrl: String
                    ) {
                        error.set(description)
                        success.completeExceptionally(RuntimeException(description))
                    }

                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        receivedError: WebResourceError
                    ) {
                        // Only main frame errors count as a probe failure.
                        if (request.isForMainFrame) {
                            val description = receivedError.description.toString()
                            error.set(description)
                            success.completeExceptionally(RuntimeException(description))
                        }
                    }
                }
                // The script only calls WVProbe.onSuccess, which reaches the bridge object
                // registered above under that name.
                loadData("<html><script>if(1+1===2){WVProbe.onSuccess();}</script></html>", "text/html", "UTF-8")
            }

            // Wait for the probe to complete.
            val successfulProbe = withTimeoutOrNull(5_000) { success.await() }
            // A timeout gives null here, so it is reported as a time of -1.0 rather than as a
            // failure. A callback after 120 ms reports about 120.
            val probeTime = successfulProbe?.let { probeTimeSource.elapsedNow().elapsedMillis() } ?: -1.0
            withContext(ioDispatcher) {
                sendDiagnosticEvent("native_webview_probe_time", probeTime)
            }
        } catch (e: Exception) {
            // Reached when await rethrows a load error or WebView setup throws. A main-frame error
            // fills both error and the exception message, and error is taken first.
            val reason = error.get() ?: e.message ?: "unknown"
            withContext(ioDispatcher) {
                sendDiagnosticEvent(
                    "native_webview_probe_failure",
                    tags = mapOf("reason" to reason)
                )
            }
        } finally {
            // Runs after success, timeout and failure alike. webView is still null only if the
            // constructor threw.
            webView?.removeJavascriptInterface("WVProbe")
            webView?.destroy()
        }
    }

    override fun invoke() {
        sdkScope.launch(mainDispatcher) {
            runProbe()
        }
    }
}
