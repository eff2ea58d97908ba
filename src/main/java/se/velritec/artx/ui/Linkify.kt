/*
 * Turns @mentions and #hashtags in text into clickable spans that open a profile or a tag feed.
 * Mentions are processed first, then hashtags run on the result. Each pass copies the text into a
 * SpannableStringBuilder and returns the original sequence when nothing matched. The TextView
 * variant also draws links bold in the view's current text colour. It installs a
 * LinkMovementMethod so that taps reach the spans.
 */
package se.velritec.artx.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import se.velritec.artx.FeedActivity
import se.velritec.artx.ProfileActivity
import java.util.regex.Pattern

fun linkifyTags(ctx: Context, text: CharSequence): CharSequence {
  // Empty input returns an empty string. No colour is passed, so links keep the paint's default
  // link colour and the normal typeface.
  return if (text.isEmpty()) ""
  else text.linkifyMentions(ctx, null).linkifyHashtags(ctx, null)
}

fun TextView.linkifyTags() {
  text = text.linkifyMentions(context, currentTextColor)
  text = text.linkifyHashtags(context, currentTextColor)
  movementMethod = LinkMovementMethod()
}

private fun CharSequence.linkifyHashtags(ctx: Context, linkColor: Int?): CharSequence {
  val text = SpannableStringBuilder(this)
  var linkified = false
  // Letters and decimal digits of any script match, so "#café2" links the tag "café2". The span
  // also covers the leading #.
  val pattern = Pattern.compile("#([\\p{L}\\p{Nd}]+)")
  val m = pattern.matcher(this)
  while (m.find()) {
    linkified = true
    val tagName = m.group(1)
    text.setSpan(
      object : ClickableSpan() {
        override fun onClick(view: View) {
          val intent = Intent(ctx, FeedActivity::class.java)
          intent.putExtra("feed_path", "/tags/$tagName")
          ctx.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
          super.updateDrawState(ds)
          ds.isUnderlineText = false
          linkColor?.let {
            ds.color = it
            ds.typeface = Typeface.DEFAULT_BOLD
          }
        }
      },
      m.start(),
      m.end(),
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
  }
  return if (linkified) text else this
}

private fun CharSequence.linkifyMentions(ctx: Context, linkColor: Int?): CharSequence {
  val text = SpannableStringBuilder(this)
  var linkified = false
  // Only ASCII letters, digits and underscore match, so "@ab_1.x" links just "ab_1".
  val pattern = Pattern.compile("@([a-zA-Z0-9_]+)")
  val m = pattern.matcher(this)
  while (m.find()) {
    linkified = true
    val username = m.group(1)
    text.setSpan(
      object : ClickableSpan() {
        override fun onClick(view: View) {
          val intent = Intent(ctx, ProfileActivity::class.java)
          intent.putExtra("username", username)
          ctx.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
          super.updateDrawState(ds)
          ds.isUnderlineText = false
          linkColor?.let {
            ds.color = it
            ds.typeface = Typeface.DEFAULT_BOLD
          }
        }
      },
      m.start(),
      m.end(),
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
  }
  return if (linkified) text else this
}
