/*
 * Shows a list of profiles in a RecyclerView, each row with a circular image, a username and a
 * name. items is lateinit, so it must be assigned before the adapter is used. For a row with a
 * username, tapping the row goes to the click listener if one is set, otherwise it opens the
 * profile screen. Tapping the image always opens the profile screen.
 */
package se.velritec.artx.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import se.velritec.artx.ProfileActivity
import se.velritec.artx.R
import se.velritec.artx.model.Profile

class UserListAdapter : RecyclerView.Adapter<UserListAdapter.ViewHolder>() {
  lateinit var items: List<Profile>
  var itemClickListener: ItemClickListener<Profile>? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.user_list_item, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val user = items[position]
    // A profile without a username gets a hidden username field and no click handlers. The
    // handlers are cleared because a recycled holder may still carry ones from an earlier row.
    if (TextUtils.isEmpty(user.username)) {
      holder.username.visibility = View.GONE
      holder.name.text = null
      holder.row.setOnClickListener(null)
      holder.profileImage.setOnClickListener(null)
    } else {
      holder.username.visibility = View.VISIBLE
      holder.username.text = user.username
      holder.name.text = user.name
      holder.row.setOnClickListener {
        if (itemClickListener != null) {
          itemClickListener?.onItemClicked(user)
        } else {
          launchProfile(holder.row.context, user)
        }
      }
      holder.profileImage.setOnClickListener {
        launchProfile(holder.row.context, user)
      }
    }
    // Runs for every row, with or without a username, cropped to a circle.
    Glide.with(holder.profileImage)
      .load(user.profileImageUri)
      .circleCrop()
      .into(holder.profileImage)
  }

  override fun getItemCount() = items.size

  inner class ViewHolder constructor(val row: View) : RecyclerView.ViewHolder(row) {
    val profileImage: ImageView = row.findViewById(R.id.profile_image)
    val username: TextView = row.findViewById(R.id.username)
    val name: TextView = row.findViewById(R.id.name)
  }

  private fun launchProfile(ctx: Context, user: Profile) {
    val intent = Intent(ctx, ProfileActivity::class.java)
    // The username goes under the "username" extra, the same key that the mention links use.
    intent.putExtra("username", user.username)
    ctx.startActivity(intent)
  }
}
