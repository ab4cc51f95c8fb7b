// Stand-in for EmojiAppCompatTextView (androidx.emoji:emoji-appcompat, refused by the registry here): a plain
// AppCompatTextView; the system font draws the emoji.
package androidx.emoji.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class EmojiAppCompatTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
