// Stand-in for AVLoadingIndicatorView's indicator base (com.wang.avi:library, not served); see AVLoadingIndicatorView.java.
// The stand-in view draws the same dot for every indicator; an indicator only names the animation.
package com.wang.avi

abstract class Indicator
