/*
 * Shows one onboarding slide with a title, subtitle, bottom text, a next button and a looping
 * video. The video's playable link is fetched through the Vimeo API. newInstance packs the strings
 * into the arguments Bundle. onViewCreated reads them back, fills the views and starts the video
 * lookup, and playVideo runs only when the fetch succeeds with a download link. Back and next
 * clicks go to the shared listener along with the stored origin string, so the host decides where
 * navigation goes.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.fendebex.pulse.R
import com.fendebex.pulse.databinding.FragmentCore2TitleSubtitleVideoVimeoBinding
import com.fendebex.pulse.ui.onboarding.core2.onboarding_interface.OnboardingCallback
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

class OnboardingWithOnlineVideoFragment : Fragment() {
  /**
   * These public fields are overwritten from the arguments in getValuesFromBundle on every
   * onViewCreated. A value assigned directly before then is lost, and becomes null if its key is
   * missing.
   */
  var title: String? = null
  var subTitle: String? = null
  var videoOnCenter: String? = null
  var nextButtonText: String? = null
  var textOnBottom: String? = null
  private var fromFragment: String? = null

  /**
   * Assigned in onCreateView. Any access before that throws UninitializedPropertyAccessException.
   */
  private lateinit var onBoardingTitleSubTitleWithOnlineVideoFragment: FragmentCore2TitleSubtitleVideoVimeoBinding

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host passes itself as the listener. A fragment the system rebuilt with a recreated host
    // did not come through newInstance, so it takes the host it attaches to.
    (context as? OnboardingCallback)?.let { onBoardingListener = it }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // attachToParent is false because the fragment manager adds the returned root to the container
    // itself.
    onBoardingTitleSubTitleWithOnlineVideoFragment =
      DataBindingUtil.inflate(
        layoutInflater,
        R.layout.fragment_core_2_title_subtitle_video_vimeo,
        container,
        false,
      )
    return onBoardingTitleSubTitleWithOnlineVideoFragment.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Arguments must be read before setValuesOnScreen, which both shows them and starts the video
    // fetch.
    getValuesFromBundle()
    setValuesOnScreen()
    setOnNextClickListener()
    // The back button sits inside the included header, so it is found by id on that view rather
    // than through a binding field.
    onBoardingTitleSubTitleWithOnlineVideoFragment.header.findViewById<ImageView>(R.id.backButton).setOnClickListener {
      onBoardingListener?.onBackClicked(fromFragment)
    }
  }

  private fun getValuesFromBundle() {
    title = arguments?.getString("onboarding_slides_title")
    subTitle = arguments?.getString("onboarding_slides_sub_title")
    videoOnCenter = arguments?.getString("onboarding_slides_video")
    nextButtonText = arguments?.getString("onboarding_slides_next_screen_button_text")
    textOnBottom = arguments?.getString("onboarding_slides_text_for_bottom_of_screen")
    fromFragment = arguments?.getString("onboarding_from_fragment")
  }

  private fun setValuesOnScreen() {
    onBoardingTitleSubTitleWithOnlineVideoFragment.btnOnboardingNextStep.text = nextButtonText
    onBoardingTitleSubTitleWithOnlineVideoFragment.tvOnboardingTextOnBottom.text = textOnBottom
    onBoardingTitleSubTitleWithOnlineVideoFragment.tvOnboardingTitle.text = title
    onBoardingTitleSubTitleWithOnlineVideoFragment.tvOnboardingSubtitle.text = subTitle
    // The texts are set before the fetch starts, so they appear even when the lookup is slow or
    // fails. On failure the empty onError leaves the video unplayed.
    initVimeo()
  }

  private fun setOnNextClickListener() {
    onBoardingTitleSubTitleWithOnlineVideoFragment.btnOnboardingNextStep.setOnClickListener {
      onBoardingListener?.onClickedNextButton(fromFragment)
    }
  }

  private fun playVideo(link: String) {
    // The surface is drawn as a media overlay. Its black background covers the surface until
    // playback starts, and is cleared to transparent after 400 ms.
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.setZOrderMediaOverlay(true)
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.setBackgroundColor(Color.BLACK)
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.setVideoPath(link)
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.requestFocus()

    // If the calling thread has no Looper, nothing is posted and the background stays black.
    Looper.myLooper()?.let {
      Handler(it).postDelayed({
        onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.setBackgroundColor(
          Color.TRANSPARENT,
        )
      }, 400)
    }
    // Restarting on completion makes the video loop for as long as the view lives.
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.setOnCompletionListener {
      onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.start()
    }
    onBoardingTitleSubTitleWithOnlineVideoFragment.videoOnboarding.start()
  }

  private fun initVimeo() {
    val api = VimeoApiClient.instance()
    // When the arguments carry no video string, no request is made and the video view stays empty.
    videoOnCenter?.let {
      api.fetchVideo(
        it,
        null,
        null,
        null,
        object : VimeoCallback<Video> {
          override fun onSuccess(response: VimeoResponse.Success<Video>) {
            // Only the first download entry is used. A null or empty list, or a null link, means
            // nothing plays.
            response.data.download?.firstOrNull()?.let { video ->
              video.link?.let { link ->
                playVideo(link)
              }
            }
          }

          override fun onError(error: VimeoResponse.Error) {}
        },
      )
    }
  }

  companion object {
    var onBoardingListener: OnboardingCallback? = null
    fun newInstance(
      title: String,
      subTitle: String,
      videoPath: String,
      nextButtonText: String,
      bottomMessageText: String,
      listener: OnboardingCallback? = null,
      fromFragment: String? = null,
      toFragment: String? = null,
    ): OnboardingWithOnlineVideoFragment {
      // The listener is kept in the companion, so all instances share it and the latest
      // newInstance call decides who gets back and next clicks. It is taken again from the host
      // in onAttach.
      onBoardingListener = listener
      // The strings travel in the arguments Bundle, which the system keeps when it recreates the
      // fragment, unlike the listener set above.
      val fragment = OnboardingWithOnlineVideoFragment()
      val args = Bundle()
      args.putString("onboarding_slides_title", title)
      args.putString("onboarding_slides_sub_title", subTitle)
      args.putString("onboarding_slides_video", videoPath)
      args.putString("onboarding_slides_next_screen_button_text", nextButtonText)
      args.putString(
        "onboarding_slides_text_for_bottom_of_screen",
        bottomMessageText,
      )
      args.putString("onboarding_from_fragment", fromFragment)
      args.putString("onboarding_to_fragment", toFragment)
      fragment.arguments = args
      return fragment
    }
  }
}
