package com.fendebex.pulse.utilities

import android.text.style.ClickableSpan

/**
 * A ClickableSpan for a link inside a text: subclasses say in onClick what the link opens. It
 * draws like any ClickableSpan; callers add their own color span over it.
 */
abstract class LinkClickableSpan : ClickableSpan()
