/*
 * Wraps an inflated search field and a clear button. The button is visible only while the field
 * holds text, and every text change goes to one optional listener. The clear button empties the
 * field, which runs the same watcher, so the listener also receives an empty string.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.core.view.ViewCompat

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.pulse.R

class SearchEdittext(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

  private var listener: OnTextChangeListener? = null

  init {
    inflate(context, R.layout.layout_edittext_search, this)

    findViewById<TextView>(R.id.editTextSearch).run {
      addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          // Runs for typed and programmatic changes alike, including setText and the clear button.
          this@SearchEdittext.findViewById<View>(R.id.btnClear).visibility =
              if (s.toString().isEmpty()) View.GONE else View.VISIBLE
          listener?.onTextChange(s.toString())
        }
      });
    }
    findViewById<ImageView>(R.id.btnClear).setOnClickListener {
      // Emptying the field fires onTextChanged, which also hides the button and notifies the
      // listener.
      findViewById<EditText>(R.id.editTextSearch).setText("")
      findViewById<View>(R.id.btnClear).visibility = View.GONE
    }
  }

  fun setText(text: String) {
    findViewById<EditText>(R.id.editTextSearch).run {
      setText(text)
    }
  }

  fun setOnTextChangedListener(listener: OnTextChangeListener) {
    // Only one listener is kept, and a new one replaces the old. With no listener, changes only
    // toggle the button.
    this.listener = listener
  }

  fun getText(): String {
    return findViewById<EditText>(R.id.editTextSearch).text.toString()
  }

  interface OnTextChangeListener {

    fun onTextChange(text: String)
  }

  fun setSurfaceBackgroundAttr(@AttrRes backgroundAttr: Int) {
    // Tints the first child, as inflated from the layout, with the color that the attribute
    // resolves to. Nothing happens when there is no child.
    getChildAt(0)?.let {
      ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(ColorsUtil.resolveColorInt(context, backgroundAttr)))
    }
  }
}
