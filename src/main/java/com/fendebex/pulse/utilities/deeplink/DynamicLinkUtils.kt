/*
 * Reads incoming Firebase dynamic links and builds short links for sharing. parseDynamicLink
 * requires a type query parameter and maps it through DeepLinkTypes.fromId. Depending on the type,
 * it either fetches a shared song or setlist through LibraryShareUtils or hands the link straight
 * to the HandleDynamicLinkListener. Fetch results go back to the same listener, with an
 * expired-link dialog as the fallback. The createDynamicLink overloads all lead into the
 * four-argument version, which reports either a short link string or an Error to its completion.
 */
package com.fendebex.pulse.utilities.deeplink

import android.content.Context
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import com.fendebex.commons.R
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.ui.library.utils.LibraryShareUtils
import android.net.Uri

object DynamicLinkUtils {

  // firebase dynamic link constants
  const val DOMAIN_URI_PREFIX = "https://app.metronome.example"
  const val DEEP_LINK_BASE_URL = "https://www.metronome.example/app-link"
  /**
   * These are the query parameter names parseDynamicLink reads from the incoming link. The type
   * parameter must be present for any handling to happen.
   */
  const val PARAM_TYPE = "type"
  const val PARAM_DISCOUNT = "discount"
  const val PARAM_SHARED_SETLIST = "shared-setlist-id"
  const val PARAM_SHARED_SONG = "shared-song-id"

  private const val TAG = "DynamicLinkUtils"

  /**
   * 1. extract the type param, it is required for each dynamic link
   * 2. decide the flow based on the type param
   * 3. send feedback to ui about the handling result
   */
  fun parseDynamicLink(
    context: Context, dynamicLinkData: PendingDynamicLinkData,
    listener: HandleDynamicLinkListener
  ) {
    // When the link is null or has no type parameter, nothing below runs and the listener is never
    // called.
    val deepLink: Uri? = dynamicLinkData.link
    val typeValue = deepLink?.getQueryParameter(PARAM_TYPE)
    SbLog.log(TAG, "parseDynamicLink: typeValue = $typeValue")
    Log.d("MC_","type value @DynamicLinkUtils is $typeValue")
    if (deepLink != null && typeValue != null) {
      // The type string is mapped here. Any mapped value other than the three handled cases goes
      // to handleOpenLink.
      val deepLinkTypes = DeepLinkTypes.fromId(typeValue)
      when (deepLinkTypes) {
        DeepLinkTypes.LIBRARY_SONG -> {
          val sharedSongId = deepLink.getQueryParameter(PARAM_SHARED_SONG)
          handleLinkLibrarySong(context, sharedSongId, listener)
        }
        DeepLinkTypes.LIBRARY_SETLIST -> {
          val shareSetlistId = deepLink.getQueryParameter(PARAM_SHARED_SETLIST)
          handleLinkLibrarySetlist(context, shareSetlistId, listener)
        }
        DeepLinkTypes.SUBSCRIBE_PLUS -> {
          // The discount may be absent, in which case null is passed on.
          val discountCode = deepLink.getQueryParameter(PARAM_DISCOUNT)
          listener.handleSubscribePlusLink(discountCode)
        }
        else -> listener.handleOpenLink(DeepLinkTypes.fromId(typeValue))
      }
    }
  }

  private fun handleLinkLibrarySong(
    context: Context, sharedSongId: String?, listener: HandleDynamicLinkListener
  ) {
    SbLog.log(TAG, "handleLinkLibrarySong()sharedSongId = $sharedSongId")

    // A null or empty id ends the flow silently, with no listener call and no dialog.
    if (!sharedSongId.isNullOrEmpty()) {
      LibraryShareUtils.handleRetrieveSongShared(context, sharedSongId) { newSongName, isLibraryFull, error ->
        SbLog.log(TAG, "handleRetrieveSongShared complete " +
            "songName= ${newSongName?.name} isLibraryFull = $isLibraryFull error= ${error?.message}")
        // Library-full is checked first, so it wins even when an error is also reported. Success
        // needs both no error and a non-null result. Every other outcome shows the expired-link
        // dialog.
        if (isLibraryFull == true) {
          listener.onLibraryFull(DeepLinkTypes.LIBRARY_SONG)
        } else if (error == null && newSongName != null) {
          listener.onHandleLinkLibrarySongSuccess(newSongName)
        } else {
          showLinkHasExpiredMsg(context)
        }
      }
    }
  }

  private fun handleLinkLibrarySetlist(
    context: Context, setlistSharedId: String?, listener: HandleDynamicLinkListener
  ) {
    SbLog.log(TAG, "handleLinkLibrarySetlist()setlistSharedId = $setlistSharedId")

    // Same flow as the song case: an empty id does nothing, library-full takes priority, and
    // otherwise the result is either success or the expired-link dialog.
    if (!setlistSharedId.isNullOrEmpty()) {
      LibraryShareUtils.handleRetrieveSetlistShared(context, setlistSharedId) { newSetlistName, isLibraryFull, error ->
        SbLog.log(TAG, "handleRetrieveSetlistShared complete newSetlistName= ${newSetlistName?.name} isLibraryFull = $isLibraryFull error= ${error?.message} ")
        if (isLibraryFull == true) {
          listener.onLibraryFull(DeepLinkTypes.LIBRARY_SETLIST)
        } else if (error == null && newSetlistName != null) {
          listener.onHandleLinkLibrarySetlistSuccess(newSetlistName)
        } else {
          showLinkHasExpiredMsg(context)
        }
      }
    }
  }

  /**
   * cancelable(false) means the dialog cannot be closed with back or an outside tap, only through
   * the acknowledge button.
   */
  internal fun showLinkHasExpiredMsg(context: Context) {
    MaterialDialog.Builder(context)
        .content(R.string.DYNAMIC_LINK_HAS_EXPIRED)
        .cancelable(false)
        .positiveText(R.string.GENERAL_ACKNOWLEDGE)
        .show()
  }

  /**
   * titleString and imageUrlString must be optional.
   * **/

  fun createDynamicLink(urlString: String, titleString: String?, imageUrlString: String?, completion: (String?, Error?) -> Unit) {

    val link = Uri.parse(urlString)
    // The unguessable suffix gives the short link a path long enough that it cannot be found by
    // guessing. The long URL is wrapped under DOMAIN_URI_PREFIX.
    Firebase.dynamicLinks.shortLinkAsync(ShortDynamicLink.Suffix.UNGUESSABLE) {
      setLink(link)
      domainUriPrefix = DOMAIN_URI_PREFIX
      // The preview image and title are set only when given, so callers can pass null for either.
      socialMetaTagParameters {
          imageUrlString?.let {
            imageUrl = Uri.parse(imageUrlString)
          }
          titleString?.let {
            title = titleString
          }
      }
      // This Android parameters block sets no values of its own.
      androidParameters {

      }
    }.addOnCompleteListener {
      SbLog.log(TAG, "createDynamicLink success")
      // On success, completion gets the short link string. A cancelled task gets a generic Error.
      // A failed task matches neither branch, so its completion comes from the failure listener
      // below. Each outcome therefore calls completion once.
      if (it.isSuccessful) {
        val shortLink = it.result.shortLink.toString()
        completion(shortLink, null)
      } else if (it.isCanceled) {
        val error = Error("Unable generate dynamic link")
        completion(null, error)
      }
    }.addOnFailureListener {
      SbLog.log(TAG, "createDynamicLink error: ${it.message}")
      // The exception's message becomes the Error message and may be null.
      val error = Error(it.message)
      completion(null, error)
    }

  }

  /**
   * The shorter overloads pass null for the missing image and title.
   */
  fun createDynamicLink(urlString: String, titleString: String?, completion: (String?, Error?) -> Unit) {
    createDynamicLink(urlString, titleString, null, completion)
  }

  fun createDynamicLink(urlString: String, completion: (String?, Error?) -> Unit) {
    createDynamicLink(urlString, null, completion)
  }

}
