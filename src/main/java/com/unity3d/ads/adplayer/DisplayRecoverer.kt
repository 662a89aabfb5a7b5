/*
 * Builds the factory that creates a DisplayRecoverer for a fullscreen show, or null when the
 * session's feature flag is off.
 */
package com.unity3d.ads.adplayer

import android.content.Context

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal fun displayRecovererFactory(
    sessionRepository: SessionRepository,
    focusRepository: FocusRepository,
    sendDiagnosticEvent: SendDiagnosticEvent,
    context: Context,
    orientationRepository: OrientationRepository,
) = DisplayRecovererFactory { opportunityId, adObject, showOptions, scope ->
    if (!sessionRepository.featureFlags.recoverFullscreenDisplayEnabled) {
        // The flag is read on every factory call, so toggling it affects later shows without
        // rebuilding the factory.
        return@DisplayRecovererFactory null
    }
    // Each recoverer is started in the caller's scope before it is returned.
    DisplayRecoverer(
        opportunityId,
        adObject,
        sessionRepository,
        focusRepository,
        sendDiagnosticEvent,
        context,
        orientationRepository,
        showOptions,
    ).also { it.start(scope) }
}
