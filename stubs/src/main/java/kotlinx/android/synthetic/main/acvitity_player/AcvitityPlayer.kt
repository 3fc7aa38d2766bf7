// Stand-in for the Kotlin Android Extensions synthetic views of layout acvitity_player (made by a
// Gradle-only compiler plugin that this Maven build does not have): one property per view id of
// res/layout/acvitity_player.xml, found with findViewById as the plugin's code does.
package kotlinx.android.synthetic.main.acvitity_player

import android.app.Activity
import android.view.TextureView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pelnonor.sing.R

val Activity.tvVideoView: TextureView get() = findViewById(R.id.tvVideoView)
val Activity.seekBar: SeekBar get() = findViewById(R.id.seekBar)
val Activity.tvCurrentTime: TextView get() = findViewById(R.id.tvCurrentTime)
val Activity.tvTotalTime: TextView get() = findViewById(R.id.tvTotalTime)
val Activity.tvSetSpeed: TextView get() = findViewById(R.id.tvSetSpeed)
val Activity.ivController: ImageView get() = findViewById(R.id.ivController)
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.llController: LinearLayout get() = findViewById(R.id.llController)
val Activity.rlTitle: RelativeLayout get() = findViewById(R.id.rlTitle)
