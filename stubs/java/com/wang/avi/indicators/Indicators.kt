// Stand-ins for the AVLoadingIndicatorView indicators the app sets (com.wang.avi:library, not served); see
// ../AVLoadingIndicatorView.java.
package com.wang.avi.indicators

import com.wang.avi.Indicator

class BallPulseSyncIndicator : Indicator()

class BallScaleIndicator : Indicator()

class BallScaleMultipleIndicator : Indicator()
