// Stand-in for the wheel picker's adapter (com.super_rabbit.wheel_picker, served only by JitPack): what a wheel
// shows at each position. The app's adapters subclass it; no wheel view of this library is used.
package com.super_rabbit.wheel_picker

abstract class WheelAdapter {
    abstract fun getValue(position: Int): String
    abstract fun getPosition(vale: String): Int
    abstract fun getTextWithMaximumLength(): String
    open fun getMinValidIndex(): Int = Int.MIN_VALUE
    open fun getMaxValidIndex(): Int = Int.MAX_VALUE
}
