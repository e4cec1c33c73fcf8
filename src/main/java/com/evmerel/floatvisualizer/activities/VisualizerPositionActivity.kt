/*
 * Lets the user choose where the floating visualizer overlay sits: on the status bar, above the
 * navigation bar, on the navigation bar, or at a custom offset set with two seek bars. Picking a
 * row stores the choice under Settings2.gravityKey, refreshes the row highlights and icons, asks
 * the CompactOverlayWindow to re-read its layout from preferences, and broadcasts the change
 * inside the app's package. onResume requests audio focus and may start looping check music, shows
 * the overlay, and restarts the shared OverLayService visualizer on this screen's surface after a
 * delay. onPause reverses each of these steps, and onDestroy removes the overlay window.
 */
package com.evmerel.floatvisualizer.activities

import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import app.overlay.CompactOverlayWindow
import app.prefs.DeviceUtils
import app.prefs.Settings2
import prefs.showVolumeZeroDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.widget.SeekBar
import com.common.module.storage.AppPref
import app.binding.ControlPanelBinding
import com.evmerel.floatvisualizer.services.OverLayService

class VisualizerPositionActivity : BaseBillingActivity<ControlPanelBinding>(ControlPanelBinding::inflate),
    View.OnClickListener {

    /**
     * Overlay window created in init; attach supplies the surface the visualizer draws on, and
     * applyPrefsLayout, show, hide, updatePosition and remove are called on it across the
     * lifecycle.
     */
    private var presenter: CompactOverlayWindow? = null
    private var surfaceView: SurfaceView? = null

    private var audioManager: AudioManager? = null
    /**
     * Result of the last focus request; check music starts only when this equals
     * AudioManager.AUDIOFOCUS_GAIN.
     */
    private var audioFocusResult: Int? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Holds one of the four Settings2 position keys once init has read preferences;
     * updateOptionViews and saveSelectedOption switch on it.
     */
    private var selectedOption: String = ""
    private var mediaPlayer: MediaPlayer? = null

    /** Horizontal offset, stored under [Settings2.visualizerXKey]. */
    private var positionX = 0
    /** Vertical offset, stored under [Settings2.visualizerYKey]. */
    private var positionY = 0

    /**
     * Replaced each time a new zero-volume dialog is shown, so the key listener always dismisses
     * the latest one.
     */
    private var volumeDialog: Dialog? = null

    override fun getOnCompleteCallback(): CompletionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayCutOutInsetsWithToolbar(binding.root, binding.footer.toolbar)
        init()
    }

    private fun init() {
        val prefs = AppPref.getInstance().sharedPreferences
        selectedOption = prefs.getString(Settings2.gravityKey, Settings2.aboveNavigationKey)
            .toString()

        // Runs before presenter is assigned, so on this first pass applyPrefsLayout is skipped
        // through the null-safe call, but the stored value is still rewritten and broadcast;
        // onResume applies the layout later.
        updateOptionViews()

        setUpToolbar()
        bindClickListeners()

        presenter      = CompactOverlayWindow()
        // If attach yields null, applyOverlayPosition returns early and the visualizer is not
        // restarted on this screen.
        surfaceView    = presenter?.attach(this)
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation; for example, 100 dp at
     * density 2.0 gives 200 px.
     */
    private fun dpToPx(value: Int, activity: Context): Int {
        val r: Resources = activity.getResources()
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), r.getDisplayMetrics())
        return px.toInt()
    }

    private fun setUpToolbar() {
        binding.footer.backButton.visibility    = View.VISIBLE
        binding.footer.titleView.text = getString(R.string.visualizer_position)
    }

    override fun shouldFinishOnBack(): Boolean = true

    /**
     * Requests audio focus, starts the check music when focus is granted and
     * shows the volume dialog while the music stream is muted.
     */
    private fun requestAudioFocus() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the request object is kept in a field so abandonAudioFocus can
            // release exactly the same request.
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { focusChange -> onFocusChangedModern(focusChange) }
                .build()
            audioFocusResult = audioManager?.requestAudioFocus(audioFocusRequest!!)
        } else {
            // The legacy listener is stored for the same reason: the deprecated abandon call must
            // receive the listener that was registered.
            audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
                onFocusChangedLegacy(focusChange)
            }
            @Suppress("DEPRECATION")
            audioFocusResult = audioManager?.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        // Only an immediate grant starts playback; the focus-change handlers below are empty, so a
        // later grant never starts it.
        if (audioFocusResult == AudioManager.AUDIOFOCUS_GAIN) playCheckMusic()

        var currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        // With the music stream at zero the check music would be silent, so a dialog asks the user
        // to raise the volume.
        if (currentVolume == 0) {
            volumeDialog = showVolumeZeroDialog(this)
            volumeDialog?.setOnKeyListener { dialog, keyCode, event ->
                currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && currentVolume!! >= 0) {
                    volumeDialog?.dismiss()
                }
                // Returning false leaves the key event unconsumed, so the system still applies the
                // volume press that dismissed the dialog.
                false
            }
        }
    }

    private fun onFocusChangedModern(focusChange: Int) {
        // Focus changes are not handled.
    }

    @Suppress("DEPRECATION")
    private fun onFocusChangedLegacy(focusChange: Int) {
    }

    private fun bindClickListeners() {
        binding.footer.backButton.setOnClickListener(this)
        binding.rowSeven.setOnClickListener(this)
        binding.rowThree.setOnClickListener(this)
        binding.rowFive.setOnClickListener(this)
        binding.rowOne.setOnClickListener(this)
        binding.rowTwo.setOnClickListener(this)

        binding.stopButton.setOnClickListener(this)
        binding.playButton.setOnClickListener(this)
        binding.prevButton.setOnClickListener(this)
        binding.nextButton.setOnClickListener(this)
        binding.pauseButton.setOnClickListener(this)
    }

    /**
     * Each row sets the option and calls updateOptionViews, which also saves, lays out and
     * broadcasts; rowOne and rowThree both select aboveNavigationKey, and re-tapping the current
     * row repeats the save.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.footer.backButton -> onBackPressedDispatcher.onBackPressed()
            binding.rowSeven -> { selectedOption = Settings2.onStatusBarKey;      updateOptionViews() }
            binding.rowThree -> { selectedOption = Settings2.aboveNavigationKey;  updateOptionViews() }
            binding.rowFive  -> { selectedOption = Settings2.customPositionKey;   updateOptionViews() }
            binding.rowOne -> {
                selectedOption = Settings2.aboveNavigationKey
                updateOptionViews()
            }
            binding.rowTwo -> { selectedOption = Settings2.onNavigationKey; updateOptionViews() }
        }
    }

    /**
     * Exactly one of the lock, mute and fullscreen icons is marked active per option: lock for
     * status bar, mute for either navigation option, fullscreen for custom. rowSix, the custom
     * controls, is visible only for the custom option. An unrecognised value changes no views.
     */
    private fun updateOptionViews() {
        when (selectedOption) {
            Settings2.onStatusBarKey -> {
                binding.rowSix.visibility = View.GONE
                binding.rowFour.visibility = View.GONE
                binding.fullscreenIcon.setImageResource(R.drawable.inactive_icon)
                binding.muteIcon.setImageResource(R.drawable.inactive_icon)
                binding.lockIcon.setImageResource(R.drawable.active_icon)
            }
            Settings2.aboveNavigationKey -> {
                binding.rowSix.visibility = View.GONE
                // Without a navigation bar, rowFour's visibility and the rowOne/rowTwo highlights
                // are left as they were before this call.
                if (DeviceUtils.hasNavigationBar(this)) {
                    binding.rowFour.visibility = View.VISIBLE
                    binding.rowTwo.setBackgroundResource(R.drawable.inactive_background)
                    binding.rowOne.setBackgroundResource(R.drawable.active_background)
                    binding.rewindIcon.setImageResource(R.drawable.first_icon)
                    binding.forwardIcon.setImageResource(R.drawable.second_icon)
                }
                binding.fullscreenIcon.setImageResource(R.drawable.inactive_icon)
                binding.lockIcon.setImageResource(R.drawable.inactive_icon)
                binding.muteIcon.setImageResource(R.drawable.active_icon)
            }
            Settings2.onNavigationKey -> {
                binding.rowSix.visibility = View.GONE
                binding.fullscreenIcon.setImageResource(R.drawable.inactive_icon)
                binding.lockIcon.setImageResource(R.drawable.inactive_icon)
                binding.muteIcon.setImageResource(R.drawable.active_icon)
                if (DeviceUtils.hasNavigationBar(this)) {
                    binding.rowFour.visibility = View.VISIBLE
                    binding.rowTwo.setBackgroundResource(R.drawable.active_background)
                    binding.rowOne.setBackgroundResource(R.drawable.inactive_background)
                    // The rewind and forward icons swap images compared with the above-navigation
                    // branch, matching which of rowOne or rowTwo is highlighted.
                    binding.forwardIcon.setImageResource(R.drawable.first_icon)
                    binding.rewindIcon.setImageResource(R.drawable.second_icon)
                }
            }
            Settings2.customPositionKey -> {
                binding.rowSix.visibility = View.VISIBLE
                binding.rowFour.visibility = View.GONE
                binding.lockIcon.setImageResource(R.drawable.inactive_icon)
                binding.muteIcon.setImageResource(R.drawable.inactive_icon)
                binding.fullscreenIcon.setImageResource(R.drawable.active_icon)
            }
        }
        // Every view refresh also persists the option, so display and stored preference never
        // diverge.
        saveSelectedOption()
    }

    /**
     * Writes selectedOption under gravityKey before applyPrefsLayout, so the overlay reads the new
     * value; a value matching no branch writes nothing.
     */
    private fun saveSelectedOption() {
        when (selectedOption) {
            Settings2.onStatusBarKey -> {
                AppPref.getInstance().setValue(Settings2.gravityKey, Settings2.onStatusBarKey)
                presenter?.applyPrefsLayout(this)
            }
            Settings2.onNavigationKey -> {
                AppPref.getInstance().setValue(Settings2.gravityKey, Settings2.onNavigationKey)
                presenter?.applyPrefsLayout(this)
            }
            Settings2.aboveNavigationKey -> {
                AppPref.getInstance().setValue(Settings2.gravityKey, Settings2.aboveNavigationKey)
                presenter?.applyPrefsLayout(this)
            }
            Settings2.customPositionKey -> {
                AppPref.getInstance().setValue(Settings2.gravityKey, Settings2.customPositionKey)
                // For custom placement, the saved offsets are loaded and the seek bars wired
                // before the layout is applied.
                loadPreferences()
                presenter?.applyPrefsLayout(this)
            }
        }
        // Sent even when no branch matched, so receivers are notified on every call.
        notifyPositionChanged()
    }

    /**
     * Plays a looping audio check file from res/raw/visualizer_check_music.
     * Called when audio focus is successfully acquired.
     */
    private fun playCheckMusic() {
        // getIdentifier returns 0 if the raw resource is absent; MediaPlayer.create then returns
        // null and mediaPlayer stays null, so there is no playback.
        val resId = resources.getIdentifier("visualizer_check_music", "raw", packageName)
        mediaPlayer = MediaPlayer.create(this, resId)?.apply {
            isLooping = true
            start()
        }
    }

    private fun abandonAudioFocus() {
        // Mirrors the branch taken in requestAudioFocus, releasing whichever form of focus request
        // was made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager?.abandonAudioFocusRequest(it)
                audioFocusRequest = null
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.abandonAudioFocus(audioFocusListener)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        // A volume-down press at level 1 or below will reach zero, so the dialog is shown before
        // the music goes silent; the key is still passed to super, so the volume still changes.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && currentVolume!! <= 1) {
            volumeDialog = showVolumeZeroDialog(this)
            volumeDialog?.setOnKeyListener { dialog, keyCode, event ->
                currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && currentVolume!! >= 0) {
                    volumeDialog?.dismiss()
                }
                false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Teardown mirrors onResume: hide the overlay, give up focus, then stop and release the player
     * and clear it so the next onResume builds a fresh one, and finally stop the shared
     * visualizer.
     */
    override fun onPause() {
        super.onPause()
        presenter?.hide()
        abandonAudioFocus()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        OverLayService.visualizer?.stop()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because onPause released the focus and the player.
        requestAudioFocus()                  // re-acquire focus + restart audio check
        presenter?.applyPrefsLayout(this)
        presenter?.show()
        applyOverlayPosition()
    }

    /** Broadcasts a position change to receivers inside this app's package. */
    private fun notifyPositionChanged() {
        // setPackage limits delivery to receivers in this app's own package.
        val intent = android.content.Intent(Settings2.locationChangeBroadcastKey).apply {
            setPackage(packageName)
        }
        sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attach in init; the window outlives pause and resume and is removed only
        // here.
        presenter?.remove()
    }

    /**
     * Wires the X and Y [SeekBar]s to update [positionX] / [positionY],
     * push the change to the overlay presenter and broadcast it via [notifyPositionChanged].
     */
    private fun setSeekBars() {
        binding.volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Called for programmatic progress changes as well as touches, so each change writes
            // the preference and broadcasts.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // X: map 0..n centered to screen
                positionX = progress - (Settings2.screenWidth / 2)
                presenter?.updatePosition(positionX, positionY)
                AppPref.getInstance().setValue(Settings2.visualizerXKey, positionX)
                notifyPositionChanged()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        binding.brightnessBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Y: progress shifted by 100dp
                positionY = progress - dpToPx(100, this@VisualizerPositionActivity )
                presenter?.updatePosition(positionX, positionY)
                AppPref.getInstance().setValue(Settings2.visualizerYKey, positionY)
                notifyPositionChanged()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    /** Applies current [positionX] / [positionY] to the SeekBar positions. */
    private fun applySeekBarProgress() {
        // Inverse of the listener mappings, so restored offsets land on the same bar positions
        // that produced them.
        binding.volumeBar.progress      = positionX + Settings2.screenWidth / 2
        binding.brightnessBar.progress  = positionY  + dpToPx(100, this)

        // Posted on the main looper 200 ms later to push the restored offsets to the overlay once
        // more.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            presenter?.updatePosition(positionX, positionY)
        }, 200)
    }

    /**
     * Stops the running visualizer and, after a short delay, renders it again on
     * [surfaceView] with the saved effect.
     */
    private fun applyOverlayPosition() {
        // The shared visualizer is stopped only while the service is running before being
        // restarted here.
        if (DeviceUtils.isServiceRunning(this, OverLayService::class.java)) {
            OverLayService.visualizer?.stop()
        }
        Settings2.lastIndex = Settings2.screenWidth
        Settings2.storageMode = Settings2.storageModes[1]
        // Without a surface from attach, the globals above are still set but nothing is restarted.
        val sv = surfaceView ?: return
        // After 300 ms the visualizer restarts on this screen's surface, using the effect whose
        // index is stored under showVisualizerKey, with 0 by default.
        Handler(Looper.getMainLooper()).postDelayed({
            val vis     = OverLayService.visualizer
            val effects = OverLayService.effects
            vis?.    start(
                sv,
                effects[AppPref.getInstance().sharedPreferences.getInt(Settings2.showVisualizerKey, 0)]
            )

        }, 300)
    }

    private fun loadPreferences() {
        // An X range of 0 to screenWidth gives offsets of −width/2 to +width/2; the Y range spans
        // the screen height plus the status and navigation bar heights.
        binding.volumeBar.max= Settings2.screenWidth
        binding.brightnessBar.max= Settings2.screenHeight + DeviceUtils.getStatusBarHeight(this) + DeviceUtils.getNavigationBarHeight(this)

        val prefs = AppPref.getInstance().sharedPreferences
        positionX = prefs.getInt(Settings2.visualizerXKey, 0)
        // The default Y is the full height minus 100 dp, so a new user's bar starts at its
        // maximum. For example, 2000 + 60 + 120 − 200 gives positionY 1980 and progress 2180.
        positionY = prefs.getInt(Settings2.visualizerYKey, (Settings2.screenHeight + DeviceUtils.getStatusBarHeight(this) + DeviceUtils.getNavigationBarHeight(this))-dpToPx(100,this))
        // Progress is restored before listeners are attached, so restoring the bars does not
        // rewrite preferences or broadcast; each later call replaces the previous listeners.
        applySeekBarProgress()
        setSeekBars()
    }

}
