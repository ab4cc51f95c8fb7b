package com.fendebex.pulse.bluetooth.nordic

import kotlin.jvm.internal.Ref

/** Runs the legacy transaction and stores its result in [legacyResult]. */
internal
/**
 * If the transaction throws, legacyResult keeps its previous element.
 */
suspend inline
fun route(
  legacyResult:
    Ref.ObjectRef<Any?>,
  legacyTransaction:
    suspend () -> Any?,
) { legacyResult.element =
  legacyTransaction(
  )
}
