/*
 * Renders a poll as a question, one choice row per option with a proportional fill bar, a vote
 * total and a closing-time line. Assigning poll re-runs update(), which rebuilds every row, so
 * rows keep no state between updates. Taps are passed to the listener, and the view shows
 * whichever poll is assigned next.
 */
package se.velritec.artx.ui.post

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import se.velritec.artx.R
import se.velritec.artx.databinding.PollBinding
import se.velritec.artx.databinding.PollChoiceBinding
import se.velritec.artx.editor.model.getThemeColor
import se.velritec.artx.model.Community
import se.velritec.artx.model.Poll

/**
 * A view to visualize polls
 */
class PollView @JvmOverloads constructor(ctx: Context, attributes: AttributeSet) : FrameLayout(ctx, attributes) {

  interface PollViewListener {
    fun onVote(index: Int): Unit
    fun onClickQuestion(): Unit
    fun onRemoveVote(): Unit
  }

  var poll: Poll? = null
    set(value) {
      field = value
      update()
    }

  var listener: PollViewListener? = null

  val inflater: LayoutInflater = LayoutInflater.from(ctx)
  val binding: PollBinding = PollBinding.inflate(inflater, this, true)

  fun update() {
    // Rows are removed before the null checks, so a null poll or no signed-in user leaves no
    // choices while other texts keep their old values.
    binding.choices.removeAllViews()
    val p = poll ?: return
    val me = Community.instance.me ?: return

    binding.question.text = p.question
    binding.question.setOnClickListener {
      listener?.onClickQuestion()
    }

    // Null counts add as zero, e.g. counts 3, null and 5 give a total of 8.
    val voteCount = p.choices.fold(0) { acc, choice -> acc + (choice.voteCount ?: 0) }
    val maxVoteCount = p.choices.maxByOrNull { it.voteCount ?: 0 }?.voteCount ?: 0

    for (i in p.choices.indices) {
      val c = p.choices[i]
      val choiceView = PollChoiceBinding.inflate(inflater, binding.choices, true)

      choiceView.root.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      )

      choiceView.title.text = if (p.myVote != null && p.myVote == i) "\u2713 ${c.title}" else c.title

      val fill = choiceView.root.findViewById<PollChoiceBar>(R.id.fill)
      // Results stay hidden while the user has not voted or has a vote in flight, unless the poll
      // is closed or the user created it.
      if ((p.myVote == null || p.myPendingVote != null) && !p.isClosed && p.createdBy?.id != me.id) {
        choiceView.count.text = ""
        fill.fillAmount = 0f
      } else {
        val count = c.voteCount
        if (count != null) {
          // The percentage is rounded from the total, e.g. 3 of 8 votes gives 37.5, shown as 38%.
          choiceView.count.text = if (voteCount != 0) "${(count * 100f / voteCount).roundToInt()}%" else ""
          fill.fillAmount = count.toFloat() / voteCount
        } else {
          fill.fillAmount = 0f
        }
      }

      binding.progress.visibility = if (p.myPendingVote != null) VISIBLE else GONE
      choiceView.btn.setOnClickListener {
        if (!p.isClosed) {
          // Tapping the row already voted for asks to withdraw the vote; any other row on an open
          // poll asks to vote for it.
          if (p.myVote != null && p.myVote == i) {
            listener?.onRemoveVote()
          } else {
            listener?.onVote(i)
          }
        } else {
          Toast.makeText(choiceView.btn.context, R.string.poll_has_ended, Toast.LENGTH_SHORT).show()
        }
      }
    }
    binding.voteCount.text = resources.getQuantityString(R.plurals.vote_count, voteCount, voteCount)
    // A future closing time shows as a lowercased relative span at minute resolution, a past one
    // as ended, and no closing time as empty text.
    binding.pollState.text = p.closedAt?.let {
      if (it > Date()) {
        val ts = DateUtils.getRelativeTimeSpanString(
          it.time,
          System.currentTimeMillis(),
          DateUtils.MINUTE_IN_MILLIS,
          0
        ).toString().lowercase(Locale.getDefault())
        context.getString(R.string.poll_ends_at, ts)
      } else context.getString(R.string.poll_has_ended)
    } ?: ""
  }


  /**
   * Draws a rounded grey track with the accent colour filling fillAmount of its width from the
   * left, where 0 is empty and 1 is full.
   */
  class PollChoiceBar @JvmOverloads constructor(ctx: Context, attributes: AttributeSet) : View(ctx, attributes) {
    var fillAmount: Float = 0f
      set(value) {
        field = value
        invalidate()
      }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF808080.toInt() }
    private val fillPaint = Paint().apply {
      color = context.getThemeColor(R.attr.colorAccent)
      xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    override fun onDraw(canvas: Canvas) {
      val radius = 8f * resources.displayMetrics.density
      // The offscreen layer lets the SRC_IN fill keep only pixels of the rounded track, so the
      // fill gets the same corners.
      canvas.saveLayer(null, null)
      canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, barPaint)
      canvas.drawRect(0f, 0f, width * fillAmount, height.toFloat(), fillPaint)
      canvas.restore()
    }
  }

}
