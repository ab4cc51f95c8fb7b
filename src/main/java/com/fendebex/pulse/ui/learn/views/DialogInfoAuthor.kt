/*
 * Shows a dialog with one author's name, expertise, short and long descriptions and a round
 * avatar. newInstance keeps the author in a field, onCreateView inflates the binding, and
 * onViewCreated fills the views from that author.
 */
package com.fendebex.pulse.ui.learn.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.databinding.FragmentDialogAuthorBinding
import com.fendebex.pulse.ui.base.App

class DialogInfoAuthor : DialogFragment() {
    private var author: ContentAuthor? = null
    private lateinit var binding: FragmentDialogAuthorBinding
    companion object {

        @JvmStatic
        fun newInstance(author: ContentAuthor): DialogInfoAuthor {
            val fragment = DialogInfoAuthor()
            fragment.author = author
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDialogAuthorBinding.inflate(inflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // A transparent window background lets only the inflated layout's own background show
        // around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each value is read with a safe call, so a null author leaves the texts empty instead of
        // throwing.
        binding.tvDetailName.text = author?.localizedName
        binding.tvExDescription.text = author?.localizedExpertiseDescription
        binding.tvShortDescription.text = author?.localizedShortDescription
        binding.tvFullDescription.text = author?.localizedLongDescription
        // Loading through the application context ties the request to the app's lifetime, not to
        // this fragment's lifecycle. The image is resized to 350 by 350 pixels and cropped to a
        // circle.
        Glide.with(App.instance())
                .applyDefaultRequestOptions(RequestOptions.centerCropTransform().circleCrop())
                .load(author?.thumbnailImageFile?.url)
                .apply(RequestOptions.overrideOf(350, 350).circleCrop())
                .into(binding.avatarInstructor)
    }
}
