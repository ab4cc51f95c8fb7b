package com.fendebex.pulse

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf

/** Reads and taps an activity's Compose screens through their (merged) semantics, as a user sees them. */
object ComposeScreen {

    internal fun nodes(view: View, out: MutableList<SemanticsNode> = mutableListOf()): List<SemanticsNode> {
        if (view is ViewRootForTest) {
            view.measureAndLayoutForTest() // as Compose's own test rule does: the window here gets no frames that would lay it out
            walk(view.semanticsOwner.rootSemanticsNode, out)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) nodes(view.getChildAt(i), out)
        return out
    }

    private fun walk(node: SemanticsNode, out: MutableList<SemanticsNode>) {
        out += node
        node.children.forEach { walk(it, out) }
    }

    // an inline icon's placeholder (U+FFFD) is dropped from the text
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text.replace("\uFFFD", "") } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(activity: Activity): List<String> = nodes(activity.window.decorView).flatMap { it.texts() }

    /** Taps the clickable element showing [text] (or the nearest clickable one around it); null: the first unlabelled one (an icon). */
    fun click(activity: Activity, text: String?) {
        shadowOf(Looper.getMainLooper()).idle() // the screen shows what the last tap changed
        val onClick = { n: SemanticsNode -> n.config.getOrNull(SemanticsActions.OnClick)?.action }
        var node = nodes(activity.window.decorView).firstOrNull { n ->
            if (text == null) onClick(n) != null && n.texts().all { it.isEmpty() } else n.texts().any { it == text }
        } ?: error("no \"$text\" on screen: ${texts(activity)}")
        while (onClick(node) == null) node = node.parent ?: error("\"$text\" is not clickable")
        onClick(node)!!.invoke()
    }
}
