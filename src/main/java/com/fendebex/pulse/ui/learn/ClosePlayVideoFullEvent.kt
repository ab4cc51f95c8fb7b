/*
 * Holds no fields, so only its type carries meaning to whoever receives it.
 */
package com.fendebex.pulse.ui.learn

class ClosePlayVideoFullEvent {
}
