/*
 * Plays one video full screen from a JSON string passed through start, and reports how far the
 * user got to either an EventBus subscriber or the Flutter side. The JSON fields are read lazily
 * from the intent and decide the media source, title, speed button, exit dialog and whether the
 * page closes at the end. SimplePlayerImpl callbacks drive the progress bar, the loading dialog
 * and completion. The user's controls (seek bar, play/pause button, speed dialog, close and back)
 * go through pausePlayback, resumePlayback and onExitRequested. Watch time builds up in
 * studiedMillis: resumePlayback opens a stretch and takePlayedMillis closes it, so each stretch
 * counts once.
 */
package com.pelnonor.sing.ui.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.pelnonor.sing.R
import com.pelnonor.sing.data.Messages
import com.pelnonor.sing.text.CenteredImageSpan
import com.pelnonor.sing.interaction.CallFlutter
import com.pelnonor.sing.mvp.BaseActivity
import com.pelnonor.sing.mvp.MvpContract
import com.pelnonor.sing.utils.DeviceUtils
import com.pelnonor.sing.utils.JSONObjectUtil
import com.pelnonor.sing.utils.LogUtils
import com.pelnonor.sing.utils.Toaster
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.acvitity_player.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class PlayerActivity : BaseActivity<MvpContract.MvpPresenter<*>>() {

    /**
     * Wall-clock start of the current playing stretch; 0 means no stretch is open, so
     * takePlayedMillis adds nothing.
     */
    private var playStartMillis: Long = 0

    private var player: SimplePlayerImpl? = null;

    /**
     * Set only on STATE_ENDED; together with seekToEnd it makes reports use the full duration and
     * the exit use ACTION_FINISH.
     */
    private var playCompleted = false

    /**
     * One slot shared by the speed and exit dialogs; each show method returns early while it is
     * showing.
     */
    private var dialog: Dialog? = null
    /**
     * 0 means the controls are on screen; a positive value is the distance they are slid away.
     */
    private var controllerOffset: Float = 0f
    /**
     * Filled once, from the first positive total seen while playing; until then reports send
     * totalDuration 0.
     */
    private var totalDurationMillis: Long = 0
    /**
     * Set when the user drags the thumb to 100.
     */
    private var seekToEnd = false
    /**
     * Last position seen while playing; reportProgress sends it, in seconds, while the end has not
     * been reached.
     */
    private var positionMillis: Long = 0
    /**
     * Makes onPlaybackCompleted send its ACTION_NEXT report at most once, even if both STATE_ENDED
     * and a drag to the end reach it.
     */
    private var resetDone = false
    /**
     * Starts at 1f, which matches rb_2, so the speed dialog preselects that option until the user
     * picks another.
     */
    private var playbackSpeed = 1f
    /**
     * If the extra is missing, the value is null, so readers of it must accept a null object; the
     * page then has no source, and mediaSource shows the error toast and finishes with
     * ACTION_CLOSE_ERROR (finishing here would read this value again while it is being built).
     */
    private val jsonObject by lazy {
        var jsonObject: JSONObject? = null
        if (intent.getStringExtra(KEY_EXTRA_PARAMS) != null) {
            jsonObject =
                JSONObjectUtil.safeBuildJSONObject(intent.getStringExtra(KEY_EXTRA_PARAMS))
        }
        return@lazy jsonObject
    }

    /**
     * When true, natural end of playback finishes the page with ACTION_NEXT instead of showing the
     * completed state.
     */
    private val closeWhenFinish by lazy {
        JSONObjectUtil.safeReadBoolean(jsonObject, "closeWhenFinish") ?: false
    }

    /**
     * First read in initPlayer during onCreate; "file" wins over "url" when both are set.
     */
    private val mediaSource by lazy {

        // 兼容两种字段file和url, 这里先检查是否file存在
        var result = JSONObjectUtil.safeReadString(jsonObject, "file")
        if (result.isEmpty()) {
            result = JSONObjectUtil.safeReadString(jsonObject, "url")
        }

        if (result.isEmpty()) {
            Toaster.show("数据错误，请重试"); finishWithAction(ACTION_CLOSE_ERROR)
        }

        result
    }

    /**
     * isTaskComplete and awardCount together decide whether leaving early shows the exit dialog.
     */
    private val isTaskComplete by lazy {
        JSONObjectUtil.safeReadBoolean(jsonObject, "isTaskComplete") ?: false
    }
    private val awardCount by lazy {
        JSONObjectUtil.safeReadInt(jsonObject, "awardCount")
    }

    /**
     * Only controls whether the speed button is visible.
     */
    private val isShowRate by lazy {
        JSONObjectUtil.safeReadBoolean(jsonObject, "isShowRate") ?: false
    }
    private val titleText by lazy {
        JSONObjectUtil.safeReadString(jsonObject, "title") ?: ""
    }

    /**
     * Closes the speed dialog 5 s after the last speed change; it is restarted on each change.
     */
    private var hideSpeedTimer: Timer? = null

    /**
     * Radio button id to speed factor; an id missing from the map falls back to 1f.
     */
    private val speedMapping by lazy {
        hashMapOf(
            Pair(R.id.rb_0, 0.5f),
            Pair(R.id.rb_1, 0.75f),
            Pair(R.id.rb_2, 1f),
            Pair(R.id.rb_3, 1.25f),
            Pair(R.id.rb_4, 1.5f)
        )
    }

    /**
     * Total of closed playing stretches, in milliseconds; reports truncate it to whole seconds.
     */
    private var studiedMillis: Long = 0

    /** Time since the last start or resume, once: a pause, exit or end closes that stretch. */
    private fun takePlayedMillis(): Long {
        // Example: started at 10_000, paused at 25_500, so 15_500 is returned; a second call
        // returns 0 because the start is reset.
        val played = if (playStartMillis > 0) System.currentTimeMillis() - playStartMillis else 0
        playStartMillis = 0
        return played
    }

    override fun getLayoutId(): Int = R.layout.acvitity_player

    override fun initViews() {
        // Passing false lets the tap slide the controls away when shown and back when hidden.
        tvVideoView.setOnClickListener {
            toggleControllers(false)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                player?.let {
                    val duration = it.duration
                    // Progress is a percent, so 50 of 240_000 ms gives 120_000 ms and "02:00"; the
                    // label also follows changes made by updateProgress, since fromUser is not
                    // checked.
                    val current = progress * duration / 100
                    val timeArray = splitMinutesSeconds(current)
                    tvCurrentTime.text = String.format("%02d:%02d", timeArray[0], timeArray[1])
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.d("PlayerActivity", "seek bar start touch")
                // Pausing closes the playing stretch, so time spent dragging is not counted as
                // watched.
                pausePlayback()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                player?.let {
                    // Reaching 100 is treated as finishing: completed UI, a single ACTION_NEXT
                    // report, then the player stops.
                    if (seekBar.progress == 100) {
                        seekToEnd = true
                        onPlaybackCompleted()
                        it.stop()
                    } else {
                        val percent = seekBar.progress
                        val duration = it.duration
                        if (percent in 0..99) {
                            // Multiplying before dividing keeps precision: 25 percent of 200_000
                            // ms is 50_000 ms.
                            val position = duration * percent / 100
                            it.setPosition(position)
                            resumePlayback()
                        }
                    }
                }
            }
        })
        tvSetSpeed.visibility = if (isShowRate) View.VISIBLE else View.GONE
        tvSetSpeed.setOnClickListener {
            showSpeedDialog()
        }
        ivController.setOnClickListener {
            // The button follows the player's own isPlaying, not the icon shown.
            player?.let { player ->
                if (player.isPlaying) {
                    pausePlayback()
                } else {
                    resumePlayback()
                }
            }
        }
        ivClose.setOnClickListener {
            onExitRequested()
        }
        tvTitle.text = titleText
    }

    /**
     * onExitRequested either finishes the page with its result or shows the exit dialog, so the
     * default back handling (finishing with no result) is not run.
     */
    override fun onBackPressed() {
        onExitRequested()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initPlayer sets playWhenReady, so the first playing stretch is counted from creation.
        setNavigationBarBlack();
        initPlayer()

        playStartMillis = System.currentTimeMillis();
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the field is null, so later calls such as pausePlayback skip the player.
        releasePlayer();
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page banks the time played so far.
        pausePlayback();
    }


    private fun releasePlayer() {
        player?.release()
        player = null
    }

    private fun cancelTimerAndDialog() {
        // The timer is cancelled before the dismiss so its pending task does not fire later.
        hideSpeedTimer?.let {
            it.cancel()
            hideSpeedTimer = null
        }
        dialog?.dismiss()
    }

    private fun initPlayer() {
        player = SimplePlayerImpl(this)
        player?.setListener(object : PlayerListener {
            override fun onStateChanged(playWhenReady: Boolean, state: Int) {
                Log.d("PlayerActivity", "player state ," + state)
                // Buffering shows the progress dialog, ready hides it, and ended means the video
                // has ended.
                when (state) {
                    Player.STATE_BUFFERING -> {
                        // 播放加载中
                        showProgressDialog()
                    }
                    Player.STATE_READY -> {
                        // 播放就绪
                        dismissDialog()
                    }
                    Player.STATE_ENDED ->  {
                        // end
                        Log.d("PlayerActivity", "player: complete")
                        cancelTimerAndDialog()
                        // Set before the time is banked and the report is sent, so reportProgress
                        // sends the full duration.
                        playCompleted = true
                        //播放完成时加上状态
                        //之前播放没有暂停的时间
                        studiedMillis += takePlayedMillis()
                        if (closeWhenFinish) {
                            finishWithAction(ACTION_NEXT)
                        } else {
                            onPlaybackCompleted()
                        }
                    }
                }

            }

            override fun onError(errorCode: Int, msg: String?) {
                Log.d("PlayerActivity", "player: error," + errorCode + "" + " msg:$msg")
                //记录播放错误
                LogUtils.log("PlayerActivity","player err: " +errorCode + ", " + msg);
                Toaster.show("视频播放失败，请重试");
                // Only the loading dialog is removed; the page stays open after the toast.
                dismissDialog()
            }

            override fun onProgress(duration: Long, position: Long) {
                // The listener passes (duration, position) but updateProgress takes (position,
                // duration).
                updateProgress(position, duration)
            }


            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Log.d("PlayerActivity", "player: state," + isPlaying)
            }

            override fun onBufferingChanged(loading: Boolean) {
                // true forces the controls onto the screen; false toggles them, hiding them if
                // they were shown.
                toggleControllers(loading)
            }

            override fun onPrepared() {
                TODO("Not yet implemented")
            }

            override fun onRenderedFirstFrame() {
                TODO("Not yet implemented")
            }

            override fun onPlaybackEnded() {
                // completion is handled by STATE_ENDED in onStateChanged
            }
        })

        player?.setTextureView(tvVideoView)
        Log.e("PlayerActivity", ": MTMTMT $mediaSource")
        // This is the first read of mediaSource, so its empty-source handling runs here.
        player?.prepare(mediaSource)
        player?.playWhenReady = true
    }

    private fun isLargeScreen(): Boolean {
        val screenLayout = resources.configuration.screenLayout
        // The mask keeps only the size bits; LARGE and XLARGE both count, giving the speed dialog
        // 160dp instead of 100dp.
        val screenSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    private fun pausePlayback() {
        player?.pause()
        // While paused the button shows the start icon.
        ivController.setImageResource(R.mipmap.ic_player_start)
        // 计算暂停时的时间
        // 可能刚点开，然后暂停。[计算暂停时间-播放时间]为0
        studiedMillis += takePlayedMillis()
    }

    private fun onExitRequested() {
        // The dialog appears only when a reward is at stake. Example: awardCount 3, not completed,
        // task not done, so the dialog opens; any other case banks time and leaves.
        if (!playCompleted &&
            !isTaskComplete &&
            awardCount > 0
        ) {
            showExitDialog()
        } else {
            studiedMillis += takePlayedMillis()
            // ACTION_FINISH when the end was reached by playback or by dragging,
            // ACTION_CONFIRM_EXIT otherwise.
            finishWithAction(if (playCompleted || seekToEnd) ACTION_FINISH else ACTION_CONFIRM_EXIT)
        }
    }

    private fun onPlaybackCompleted() {
        toggleControllers(true);
        ivController.setImageResource(R.mipmap.ic_player_start)
        // Snaps the UI to the end and makes positionMillis equal the total, so later reports carry
        // the full length.
        seekBar.progress = 100
        positionMillis = totalDurationMillis
        val timeArray = splitMinutesSeconds(positionMillis)
        tvCurrentTime.text = String.format("%02d:%02d", timeArray[0], timeArray[1])
        // Example: STATE_ENDED without closeWhenFinish reports ACTION_NEXT here and sets
        // resetDone; a later drag to 100 comes back here but sends nothing.
        if ((playCompleted || seekToEnd) && !resetDone) {
            Log.d("PlayerActivity", "resetVideo: resetVideo")
            reportProgress(ACTION_NEXT)
            resetDone = true
        }
    }

    private fun showSpeedDialog() {
        if (dialog?.isShowing == true) {
            return
        }
        val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_player_speed, null)
        val radioGroup = rootView.findViewById<RadioGroup>(R.id.radio_group)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            playbackSpeed = speedMapping[checkedId] ?: 1f
            Log.d("PlayerActivity", "seek setOnCheckedChangeListener $checkedId speed: " + playbackSpeed)
            player?.setPlaybackSpeed(playbackSpeed)
            // Example payload: {"rate": 1.25}.
            val params = "{\"rate\": " + playbackSpeed + "}"
            var className = JSONObjectUtil.safeReadString(jsonObject, "class_name")
            if (!TextUtils.isEmpty(className)) {
                // Same routing as reportProgress: a class_name containing NormalJsWebActivity goes
                // to EventBus with that name, anything else to Flutter.
                if (className.contains("NormalJsWebActivity")) {
                    EventBus.getDefault().post(
                        Messages.Result(ACTION_SPEED, params,
                            JSONObjectUtil.safeReadString(jsonObject, "class_name"))
                    )
                }else{
                    CallFlutter.getInstance().callFlutterMusicVideo(ACTION_SPEED, params )
                }
            }else{
                CallFlutter.getInstance().callFlutterMusicVideo(ACTION_SPEED, params )
            }
            // Example: 1.5f shows "1.5x"; 1f goes back to the default label.
            tvSetSpeed.text = if (playbackSpeed == 1f) "倍速" else "${playbackSpeed}x"
            hideSpeedTimer?.let {
                it.cancel()
                hideSpeedTimer = null
            }
            val timerTask = object : TimerTask() {
                // Runs on the Timer's own thread, not the main thread.
                override fun run() {
                    dialog?.dismiss()
                    dialog = null
                }
            }
            hideSpeedTimer = Timer()
            hideSpeedTimer?.schedule(timerTask, 5000)
        }
        // 根据当前倍速选中对应选项
        for ((key, value) in speedMapping) {
            // Exact float comparison works because playbackSpeed is either 1f or a value taken
            // from this same map.
            if (value == playbackSpeed) {
                radioGroup.check(key)
                break
            }
        }
        dialog = Dialog(this, R.style.dialog_transparent_style).also {
            it.setContentView(rootView)
            it.window?.apply {
                setGravity(Gravity.END)
                decorView.setPadding(0, 0, 0, 0)
                attributes.apply {
                    // The panel is a fixed dp width on the right edge and the full screen height.
                    width = DeviceUtils.dp2px(this@PlayerActivity, if (isLargeScreen()) 160f else 100f).toInt()
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
        }
        dialog?.show()
    }

    private fun showExitDialog() {
        if (dialog?.isShowing == true) {
            return
        }
        val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_player_exit, null)
        val idTitle =  rootView.findViewById<TextView>(R.id.id_title)
        val sTitle = resources.getString(R.string.dialog_player_exit_title , awardCount)
        Log.d("PlayerActivity", "sTitle: " +sTitle)

        val spannable =  SpannableStringBuilder(sTitle)

        val drawable: Drawable = resources.getDrawable(R.mipmap.ic_player_dialog_note)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // The image replaces the title text from '[' through ']' inclusive, with awardCount
        // already formatted into the string.
        spannable.setSpan(
            CenteredImageSpan(drawable),
            sTitle.indexOf("["),
            sTitle.indexOf("]") + 1,
            0
        )
        idTitle.text = spannable

        rootView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dialog?.dismiss()
            // Time was already banked by the pausePlayback at show time, so the report includes
            // it.
            finishWithAction(ACTION_CONFIRM_EXIT)
        }
        rootView.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
            // Resuming opens a new playing stretch.
            resumePlayback()
        }
        dialog = Dialog(this, R.style.dialog_translucent_style).also {
            it.setContentView(rootView)
            it.window?.apply {
                setGravity(Gravity.TOP)
                decorView.setPadding(0, 0, 0, 0)
            }
        }
        dialog?.show()
        // Pausing after show closes the playing stretch, so time on the dialog is not counted.
        pausePlayback()
    }

    private fun resumePlayback() {
        player?.play()
        ivController.setImageResource(R.mipmap.ic_player_pause)
        playStartMillis = System.currentTimeMillis();
    }

    private fun setNavigationBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.BLACK;
        }
    }

    private fun updateProgress(currentMillis: Long, totalMillis: Long) {
        // Callbacks that arrive while paused or buffering leave the bar and position alone.
        if (player?.isPlaying != true) {
            return
        }
        // 只更新一次时间长度显示
        if (totalDurationMillis <= 0 && totalMillis > 0) {
            val timeArray = splitMinutesSeconds(totalMillis)
            tvTotalTime.text = String.format("%02d:%02d", timeArray[0], timeArray[1])
            totalDurationMillis = totalMillis
        }
        // Example: 30_000 of 120_000 ms gives 0.25, so progress 25.
        val percentage = currentMillis.toFloat() / totalMillis
        val progress = (percentage * 100).toInt()
        seekBar.progress = progress
        positionMillis = currentMillis
        val timeArray = splitMinutesSeconds(currentMillis)
        tvCurrentTime.text = String.format("%02d:%02d", timeArray[0], timeArray[1])
    }

    private fun finishWithAction(action: Int) {
        // The report goes out before finish, while jsonObject and the counters are still current.
        reportProgress(action)
        this@PlayerActivity.finish()
    }

    private fun reportProgress(action: Int) {
        // Example before the end: position 95_400, total 300_000, studied 80_900 gives
        // {"duration": 95, "totalDuration": 300,"study_duration":80}; after the end, duration
        // equals totalDuration.
        val params: String = if (!playCompleted && !seekToEnd) {
            "{\"duration\": ${positionMillis / 1000}, \"totalDuration\": ${totalDurationMillis / 1000}" +
                    ",\"study_duration\":" + "${studiedMillis / 1000}}"
        } else {
            "{\"duration\": ${totalDurationMillis / 1000}, \"totalDuration\": ${totalDurationMillis / 1000}" +
                    ",\"study_duration\":" + "${studiedMillis / 1000}}"
        }
        var className = JSONObjectUtil.safeReadString(jsonObject, "class_name")
        if (!TextUtils.isEmpty(className)) {
            if (className.contains("NormalJsWebActivity")) {
                EventBus.getDefault().post(
                    Messages.Result(action, params,
                        JSONObjectUtil.safeReadString(jsonObject, "class_name"))
                )
                return
            }
        }
        // Any class_name not containing NormalJsWebActivity, or an empty one, goes to Flutter.
        CallFlutter.getInstance().callFlutterMusicVideo(action, params)
    }

    private fun splitMinutesSeconds(milliseconds: Long): LongArray {
        val array = LongArray(2)
        // Example: 125_999 ms is 125 s, which gives [2, 5] and "02:05"; sub-second parts are
        // dropped.
        val totalSeconds = milliseconds / 1000
        array[0] = totalSeconds / 60
        array[1] = totalSeconds % 60
        return array
    }

    private fun toggleControllers(loading: Boolean) {
        // Loading or already hidden means show (offset 0); otherwise hide by the bar height plus
        // 40dp, e.g. 120 px + 120 px at 3x density is 240.
        controllerOffset = if (loading || controllerOffset > 0) {
            0f
        } else {
            llController.height.toFloat() + DeviceUtils.dp2px(this, 40f)
        }
        llController.animate().translationY(controllerOffset)
            .setInterpolator(DecelerateInterpolator(2f)).setDuration(500)
        // The title bar moves the opposite way, up and off the top.
        rlTitle.animate().translationY(-controllerOffset)
            .setInterpolator(DecelerateInterpolator(2f)).setDuration(500)
    }

    companion object {
        const val KEY_CLASS_NAME = "class_name"
        private const val TAG = "PlayerActivity"
        private const val KEY_EXTRA_PARAMS = "EXTRA_PARAMS"
        /**
         * Action codes sent with every report; the receiver tells close-on-error, confirmed exit,
         * next, finish and speed change apart by these numbers.
         */
        private const val ACTION_CLOSE_ERROR: Int = 0
        private const val ACTION_CONFIRM_EXIT: Int = 2
        private const val ACTION_NEXT: Int = 3
        private const val ACTION_FINISH: Int = 4
        private const val ACTION_SPEED: Int = 5

        @JvmStatic
        fun start(context: Context, json: String) {
            val intent = Intent(context, PlayerActivity::class.java)
            // The JSON string is kept as-is in the extra and parsed lazily by jsonObject.
            intent.putExtra(KEY_EXTRA_PARAMS, json)
            context.startActivity(intent)
        }
    }
}
