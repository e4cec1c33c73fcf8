/*
 * Edits one visualizer effect with a live preview: colors (one flat color or a start/end gradient,
 * plus a separate top color) and four sliders for height, spacing, scale and angle. Every choice
 * is written straight into the global Settings2 values, and the overlay service's visualizer
 * redraws from them on this screen's surface view. onCreate loads either a stored effect by id or
 * a preset index from the intent. onResume requests audio focus, plays a looping sample and
 * restarts the preview; onPause stops it and parks the gradient flag. Saving inserts or updates a
 * database record, can push the values to the live visualizer's AppPref keys with a
 * package-limited broadcast, and onDestroy puts back the slider values captured at start and
 * zeroes the colors.
 */
package com.evmerel.floatvisualizer.activities

import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import listeners.ColorSelectionListener
import listeners.ManageSheetListener
import listeners.SaveEffectListener
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import app.prefs.AdHelper
import app.prefs.DeviceUtils
import app.prefs.Settings2
import utils.showManageSheet
import prefs.showVolumeZeroDialog
import utils.showSaveEffectDialog
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.services.OverLayService
import com.evmerel.floatvisualizer.visualizerdatabase.VisualizerDatabase
import app.models.VisualizerEffect
import data.ColorPalette
import app.adapter.ColorPickerAdapter
import app.binding.VideoPlayerBinding

class VisualizerPatternEditActivity : BaseBillingActivity<VideoPlayerBinding>(VideoPlayerBinding::inflate),
    CompletionListener, View.OnClickListener, ColorSelectionListener, ManageSheetListener, SaveEffectListener {
    /**
     * Rows of the main color list: seven fixed entries, a custom entry at index 7 and a last entry
     * at index 8 that opens the color sheet instead of selecting a color; it is rebuilt for the
     * current mode by populatePatternItems.
     */
    private val patternItems = ArrayList<ColorPalette>()
    private var mainAdapter: ColorPickerAdapter? = null
    /**
     * Rows of the optional top-color list, with the same nine-entry layout; it is only filled when
     * showColorList is set.
     */
    private val colorItems = ArrayList<ColorPalette>()
    private var colorAdapter: ColorPickerAdapter? = null
    /**
     * savedSingleColor to savedThirdColor snapshot Settings2 before the color sheet opens, so that
     * a cancelled sheet can write them back.
     */
    private var savedSingleColor: Int = 0
    private var savedColorStart: Int = 0
    private var savedColorEnd: Int = 0
    private var savedThirdColor: Int = 0
    private var isCreatedEffect: Boolean = false
    private var popupWindow: PopupWindow? = null
    private var showColorList: Boolean = false
    /**
     * customSingleColor to customThirdColor hold what the custom entry at index 7 shows, and the
     * lists are rebuilt from them.
     */
    private var customSingleColor: Int = 0
    private var customColorStart: Int = 0
    private var customColorEnd: Int = 0
    private var customThirdColor: Int = 0
    /**
     * When true, the populate methods skip scanning the old list for its selected row and keep the
     * stored indexes, so an index just set by a confirmed sheet is not overwritten.
     */
    private var suppressSync: Boolean = false
    /**
     * The three selection indexes default to 7, the custom entry; flat mode, gradient mode and the
     * top list each remember their own selection.
     */
    private var selectedPatternIndex: Int = 7
    private var selectedGradientIndex: Int = 7
    private var selectedColorIndex: Int = 7
    /**
     * True when the intent came from the created-effects screen; saving then updates the stored
     * record instead of inserting a new one.
     */
    private var fromCreatedEffect: Boolean = false
    private var savedEffect: VisualizerEffect? = null
    /**
     * Records which list opened the color sheet (true for the top list), so onColorSheetClosed
     * knows which colors to restore or keep.
     */
    private var pendingSelection: Boolean = false
    private var volumeDialog: Dialog? = null
    private var audioManager: AudioManager? = null
    private var mediaPlayer: MediaPlayer? = null
    private val focusListener = AudioManager.OnAudioFocusChangeListener { }
    /**
     * Gradient flag saved in onPause and put back by applyEffect for a stored effect; it stays
     * null until the first pause.
     */
    private var gradientOnPause: Boolean? = null
    /**
     * Index into OverLayService.effects for the preview, and the patternIndex stored with a new
     * record; it comes from the intent or from the loaded record.
     */
    private var effectIndex: Int = 0

    /**
     * Gives the base class this activity as its completion listener, so onComplete reloads the
     * banner.
     */
    override fun getOnCompleteCallback(): CompletionListener? {
        return this
    }

    /**
     * The four original values are read in init and written back in onDestroy, so slider changes
     * made only for the preview do not outlive the screen.
     */
    private var originalSpacing: Float = 0f

    private var originalHeight: Float = 0f

    private var originalScale: Float = 0f

    private var originalAngle: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayCutOutInsetsWithToolbar(binding.root, binding.footer.toolbar)
        init()
        bindClickListeners()
    }

    override fun onComplete() {
        AdHelper.showBottomBanner(this, binding.header.adContainer)
    }

    /**
     * Order matters here: the originals are captured before applySavedEffect overwrites Settings2,
     * and setupSeekBars runs after it so the sliders show the loaded values.
     */
    private fun init() {
        AdHelper.showBottomBanner(this, binding.header.adContainer)
        originalSpacing = Settings2.getVisualizerSpacing()
        originalHeight = Settings2.getVisualizerHeight()
        originalScale = Settings2.getVisualizerScale()
        originalAngle = Settings2.getVisualizerAngle()
        setUpToolbar()
        val extras = intent.getStringExtra(Settings2.getComeFromKey())
        this.fromCreatedEffect = extras == "CreatedEffectActivity"
        if (fromCreatedEffect) {
            val posIndex = intent.getIntExtra(Settings2.getPassDataKey(), 0)
            // first throws if no stored effect has that id, so the caller must pass the id of an
            // existing record.
            this.savedEffect = VisualizerDatabase.getInstance(this).visualizerDao.getAllEffects().first { it.id == posIndex }
            isCreatedEffect = true
            applySavedEffect()
        } else {
            this.isCreatedEffect = false
            effectIndex = intent.getIntExtra(Settings2.getPassDataKey(), 0)
            // Only this path can show the top-color list; an opened stored effect never sets
            // showColorList.
            showColorList = intent.getBooleanExtra(Settings2.getPassDataFromTopKey(), false)
        }
        // Current gravity preference, kept so onPause can write it back after onResume forces the
        // above-navigation value.
        savedPreferenceValue = AppPref.instance.getValue(Settings2.getGravityKey(), Settings2.getAboveNavigationKey())
        setupSeekBars()
        bindClickListeners()
        setupRecyclerViews()
    }

    /**
     * Slider minimums can only be set on API 26 and later, so on older devices each slider starts
     * at 0 while the maximums still apply.
     */
    private fun setupSeekBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.progressSeekBar.min = 20
        }
        binding.progressSeekBar.max = 80
        binding.progressSeekBar.setOnSeekBarChangeListener(VisualizerHeightSeekListener())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.speedSeekBar.min = 5
        }
        binding.speedSeekBar.max = 75
        binding.speedSeekBar.setOnSeekBarChangeListener(VisualizerSpacingSeekListener())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.volumeSeekBar.min = 10
        }
        binding.volumeSeekBar.max = 100
        binding.volumeSeekBar.setOnSeekBarChangeListener(VisualizerScaleSeekListener())
        binding.brightnessSeekBar.max = 180
        binding.brightnessSeekBar.setOnSeekBarChangeListener(VisualizerAngleSeekListener())
        // Stored values are turned into slider steps: height is used as is, spacing is divided by
        // 1.2 and scale by 0.1, both truncated by toInt. A spacing of 60 lands near step 50, and a
        // quotient just below a whole number drops to the step beneath it.
        binding.progressSeekBar.progress = Settings2.getVisualizerHeight().toInt()
        binding.speedSeekBar.progress = (Settings2.getVisualizerSpacing() / 1.2f).toInt()
        // The scale slider is set a second after the others instead of straight away.
        Handler(Looper.getMainLooper())
            .postDelayed({
                binding.volumeSeekBar.progress = (Settings2.getVisualizerScale() / 0.1f).toInt()
            }, 1000L)
        binding.brightnessSeekBar.progress = Settings2.getVisualizerAngle()
    }

    private fun setupRecyclerViews() {
        // The fourth argument is the inverse of the gradient flag, the same value
        // populatePatternItems later passes to setTinted.
        mainAdapter = ColorPickerAdapter(this, patternItems, this, !Settings2.isGradientEnabled(), false)
        binding.sideList.adapter = mainAdapter
        // The top-color list and its panel exist only when the intent asked for them, so
        // colorAdapter stays null otherwise and its refresh calls do nothing.
        if (showColorList) {
            binding.centerPanel.visibility = View.VISIBLE
            colorAdapter = ColorPickerAdapter(this, colorItems, this, true, true)
            binding.episodeList.adapter = colorAdapter
            populateColorItems()
        }
        populatePatternItems()
    }

    private fun bindClickListeners() {
        binding.footer.subtitleView.setOnClickListener(this)
        binding.leftColumn.setOnClickListener(this)
        binding.footer.backButton.setOnClickListener(this)
    }

    private fun setUpToolbar() {
        binding.footer.backButton.visibility = View.VISIBLE
        binding.footer.titleView.text = getString(R.string.edit_pattern)
        binding.footer.subtitleView.visibility = View.VISIBLE
    }

    /**
     * Callbacks from the color sheet write the picked color straight into Settings2, so the
     * preview follows at once; onColorSheetClosed later keeps or reverts it.
     */
    override fun onTopColorSelected(color: Int) {
        Settings2.setThirdColor(color)
    }

    /**
     * Choosing a flat color also switches the mode off gradient.
     */
    override fun onSingleColorSelected(color: Int) {
        Settings2.setGradientEnabled(false)
        Settings2.setSingleColor(color)
    }

    override fun onColorItemClick(position: Int, isTopColor: Boolean) {
        // The last entry (index 8 in both nine-entry lists) opens the color sheet. The current
        // colors are saved first so a cancel can restore them.
        if (position == patternItems.size - 1) {
            savedColorStart = Settings2.getColorStart()
            savedColorEnd = Settings2.getColorEnd()
            savedSingleColor = Settings2.getSingleColor()
            savedThirdColor = Settings2.getThirdColor()
            showManageSheet(this, isTopColor, this, this)
            pendingSelection = isTopColor
        } else if (isTopColor) {
            // Marks only the tapped row as selected by replacing every entry with a copy, then
            // stores that row's color as the top color.
            for (j in colorItems.indices) {
                colorItems[j] = ColorPalette(colorItems[j].color, false, colorItems[j].gradientEnd)
            }
            colorItems[position] = ColorPalette(colorItems[position].color, true, colorItems[position].gradientEnd)
            Settings2.setThirdColor(colorItems[position].color)
            colorAdapter?.notifyDataSetChanged()
        } else {
            for (j in patternItems.indices) {
                patternItems[j] = ColorPalette(patternItems[j].color, false, patternItems[j].gradientEnd)
            }
            patternItems[position] = ColorPalette(patternItems[position].color, true, patternItems[position].gradientEnd)
            // In flat mode the tapped row sets the single color; in gradient mode it sets both the
            // start and end color from that row's pair.
            if (!Settings2.isGradientEnabled()) {
                Settings2.setSingleColor(patternItems[position].color)
            } else {
                Settings2.setColorStart(patternItems[position].color)
                Settings2.setColorEnd(patternItems[position].gradientEnd)
            }
            mainAdapter?.notifyDataSetChanged()
        }
    }

    override fun onColorSheetClosed(confirmed: Boolean) {
        // For the top list, a cancel puts back the saved top color and a confirm moves the
        // selection to the custom entry at index 7, holding the new color; the list is then
        // rebuilt either way.
        if (pendingSelection) {
            if (!confirmed) {
                Settings2.setThirdColor(savedThirdColor)
            } else {
                selectedColorIndex = 7
                savedThirdColor = Settings2.getThirdColor()
                customThirdColor = Settings2.getThirdColor()
                colorItems[7] = ColorPalette(customThirdColor, true, colorItems[7].gradientEnd)
            }
            populateColorItems()
        } else {
            // For the main list, suppressSync keeps populatePatternItems from overwriting the
            // index set below. A cancel restores the saved flat or gradient colors and the top
            // color, then returns without rebuilding the list.
            suppressSync = true
            if (!confirmed) {
                if (!Settings2.isGradientEnabled()) {
                    Settings2.setSingleColor(savedSingleColor)
                } else {
                    Settings2.setColorEnd(savedColorEnd)
                    Settings2.setColorStart(savedColorStart)
                }
                Settings2.setThirdColor(savedThirdColor)
                return
            } else if (!Settings2.isGradientEnabled()) {
                selectedPatternIndex = 7
                savedSingleColor = Settings2.getSingleColor()
                customSingleColor = Settings2.getSingleColor()
                patternItems[7] = ColorPalette(customSingleColor, true, patternItems[7].gradientEnd)
            } else {
                selectedGradientIndex = 7
                savedColorStart = Settings2.getColorStart()
                savedColorEnd = Settings2.getColorEnd()
                customColorEnd = Settings2.getColorEnd()
                customColorStart = Settings2.getColorStart()
                patternItems[7] = ColorPalette(customColorStart, true, customColorEnd)
            }
            savedThirdColor = Settings2.getThirdColor()
            customThirdColor = Settings2.getThirdColor()
            populatePatternItems()
        }
    }

    /**
     * Any gradient pick from the sheet switches the mode to gradient and sets one end; isStart
     * chooses which end.
     */
    override fun onGradientColorSelected(color: Int, isStart: Boolean) {
        Settings2.setGradientEnabled(true)
        if (isStart) {
            Settings2.setColorStart(color)
        } else {
            Settings2.setColorEnd(color)
        }
    }

    /**
     * Every branch reads the values to save from Settings2, which already holds the previewed
     * state. Result -1 is RESULT_OK.
     */
    override fun onSaveEffect(applyNow: Boolean) {
        var visualizerRecord: VisualizerEffect
        // A stored effect is updated under its own id and keeps its own patternIndex. With
        // applyNow, the selected index pref gets that id.
        if (fromCreatedEffect) {
            val position: Int? = savedEffect?.id
            var patternAnim: Int = 0
            if (savedEffect != null) {
                patternAnim = savedEffect!!.patternIndex
                visualizerRecord = VisualizerEffect(
                    savedEffect?.id,
                    Settings2.getSingleColor(),
                    Settings2.getColorEnd(),
                    Settings2.getColorStart(),
                    Settings2.getVisualizerSpacing(),
                    Settings2.getVisualizerHeight(),
                    Settings2.getVisualizerScale(),
                    Settings2.getVisualizerAngle(),
                    patternAnim,
                    Settings2.isGradientEnabled(),
                    Settings2.getThirdColor()
                )
                VisualizerDatabase.getInstance(this).visualizerDao.updateEffect(visualizerRecord)
            }
            // applyNow copies the effect into the AppPref keys read by the running visualizer and
            // sends the change action to this app's package only, so other apps do not receive it.
            if (applyNow) {
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), true)
                AppPref.instance.setValue(Settings2.getShowVisualizerKey(), effectIndex)
                if (Settings2.isGradientEnabled()) {
                    AppPref.instance.setValue(Settings2.getColorStartKey(), Settings2.getColorStart())
                    AppPref.instance.setValue(
                        Settings2.getShowRightGradientKey(),
                        Settings2.getColorEnd()
                    )
                } else {
                    AppPref.instance.setValue(Settings2.getShowVisColorKey(), Settings2.getSingleColor())
                }
                AppPref.instance.setValue(Settings2.getShowGradientKey(), Settings2.isGradientEnabled())
                AppPref.instance.setValue(Settings2.getShowVisColorTopKey(), Settings2.getThirdColor())
                AppPref.instance.setValue(Settings2.getShowVisWidthKey(), Settings2.getVisualizerSpacing())
                AppPref.instance.setValue(Settings2.getShowVisHeightKey(), Settings2.getVisualizerHeight())
                AppPref.instance.setValue(Settings2.getShowVisSpreadKey(), Settings2.getVisualizerScale())
                AppPref.instance.setValue(Settings2.getShowAlphaKey(), Settings2.getVisualizerAngle())
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getSelectedVizIndexKey(), position)
                val visualizerChangeIntent = Intent(Settings2.getVisualizerChangeAction())
                visualizerChangeIntent.setPackage(this.packageName)
                sendBroadcast(visualizerChangeIntent)
            }
            setResult(-1)
            onBackPressedDispatcher.onBackPressed()
        } else if (Settings2.isGradientEnabled()) {
            val insertedId: Long = VisualizerDatabase.getInstance(this).visualizerDao.insertEffect(
                VisualizerEffect(
                    colorStart = Settings2.getColorStart(),
                    colorEnd = Settings2.getColorEnd(),
                    height = Settings2.getVisualizerHeight(),
                    spacing = Settings2.getVisualizerSpacing(),
                    scale = Settings2.getVisualizerScale(),
                    patternIndex = effectIndex,
                    thirdColor = Settings2.getThirdColor(),
                    angle = Settings2.getVisualizerAngle(),
                    isGradient = true
                )
            )
            if (applyNow) {
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getShowVisualizerKey(), effectIndex)
                if (Settings2.isGradientEnabled()) {
                    AppPref.instance.setValue(Settings2.getColorStartKey(), Settings2.getColorStart())
                    AppPref.instance.setValue(
                        Settings2.getShowRightGradientKey(),
                        Settings2.getColorEnd()
                    )
                } else {
                    AppPref.instance.setValue(Settings2.getShowVisColorKey(), Settings2.getSingleColor())
                }
                AppPref.instance.setValue(Settings2.getShowGradientKey(), Settings2.isGradientEnabled())
                AppPref.instance.setValue(Settings2.getShowVisColorTopKey(), Settings2.getThirdColor())
                AppPref.instance.setValue(Settings2.getShowVisWidthKey(), Settings2.getVisualizerSpacing())
                AppPref.instance.setValue(Settings2.getShowVisHeightKey(), Settings2.getVisualizerHeight())
                AppPref.instance.setValue(Settings2.getShowVisSpreadKey(), Settings2.getVisualizerScale())
                AppPref.instance.setValue(Settings2.getShowAlphaKey(), Settings2.getVisualizerAngle())
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getSelectedVizIndexKey(), insertedId.toInt())
                val intent = Intent(Settings2.getVisualizerChangeAction())
                intent.setPackage(this.packageName)
                sendBroadcast(intent)
            }
            setResult(-1)
            finish()
        } else {
            val insertedId: Long = VisualizerDatabase.getInstance(this).visualizerDao.insertEffect(
                VisualizerEffect(
                    singleColor = Settings2.getSingleColor(),
                    height = Settings2.getVisualizerHeight(),
                    spacing = Settings2.getVisualizerSpacing(),
                    scale = Settings2.getVisualizerScale(),
                    patternIndex = effectIndex,
                    thirdColor = Settings2.getThirdColor(),
                    angle = Settings2.getVisualizerAngle()
                )
            )
            if (applyNow) {
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getShowVisualizerKey(), effectIndex)
                if (Settings2.isGradientEnabled()) {
                    AppPref.instance.setValue(Settings2.getColorStartKey(), Settings2.getColorStart())
                    AppPref.instance.setValue(
                        Settings2.getShowRightGradientKey(),
                        Settings2.getColorEnd()
                    )
                } else {
                    AppPref.instance.setValue(Settings2.getShowVisColorKey(), Settings2.getSingleColor())
                }
                AppPref.instance.setValue(Settings2.getShowGradientKey(), Settings2.isGradientEnabled())
                AppPref.instance.setValue(Settings2.getShowVisColorTopKey(), Settings2.getThirdColor())
                AppPref.instance.setValue(Settings2.getShowVisWidthKey(), Settings2.getVisualizerSpacing())
                AppPref.instance.setValue(Settings2.getShowVisHeightKey(), Settings2.getVisualizerHeight())
                AppPref.instance.setValue(Settings2.getShowVisSpreadKey(), Settings2.getVisualizerScale())
                AppPref.instance.setValue(Settings2.getShowAlphaKey(), Settings2.getVisualizerAngle())
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getShowVizDefaultKey(), false)
                AppPref.instance.setValue(Settings2.getSelectedVizIndexKey(), insertedId.toInt())
                val visualizerChangeIntent = Intent(Settings2.getVisualizerChangeAction())
                visualizerChangeIntent.setPackage(this.packageName)
                sendBroadcast(visualizerChangeIntent)
            }
            setResult(-1)
            finish()
        }
    }

    override fun shouldFinishOnBack(): Boolean {
        return true
    }

    /**
     * The subtitle view opens the save dialog, which calls back into onSaveEffect; the left column
     * toggles the mode popup.
     */
    override fun onClick(view: View) {
        if (view == binding.footer.subtitleView) {
            showSaveEffectDialog(this, this)
        } else if (view == binding.leftColumn) {
            togglePopup(view)
        } else if (view == binding.footer.backButton) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Copies a stored effect into Settings2 and then snapshots the result as both the restore
     * point and the custom-entry colors. In gradient mode the single color is set to the start
     * color; in flat mode the start color follows the single color and the end gets a fixed color.
     * Either way both modes start from the same base color.
     */
    private fun applySavedEffect() {
        if (savedEffect != null) {
            Settings2.setVisualizerScale(savedEffect!!.scale)
            Settings2.setVisualizerSpacing(savedEffect!!.spacing)
            Settings2.setVisualizerHeight(savedEffect!!.height)
            Settings2.setVisualizerAngle(savedEffect!!.angle)
            effectIndex = savedEffect!!.patternIndex
            if (savedEffect!!.isGradient) {
                Settings2.setGradientEnabled(true)
                Settings2.setColorStart(savedEffect!!.colorStart)
                Settings2.setColorEnd(savedEffect!!.colorEnd)
                Settings2.setSingleColor(Settings2.getColorStart())
                Settings2.setThirdColor(savedEffect!!.thirdColor)
                savedSingleColor = Settings2.getSingleColor()
                savedThirdColor = Settings2.getThirdColor()
                savedColorEnd = Settings2.getColorEnd()
                savedColorStart = Settings2.getColorStart()
                customSingleColor = Settings2.getSingleColor()
                customColorStart = Settings2.getColorStart()
                customColorEnd = Settings2.getColorEnd()
                customThirdColor = Settings2.getThirdColor()
            } else {
                Settings2.setGradientEnabled(false)
                Settings2.setSingleColor(savedEffect!!.singleColor)
                Settings2.setThirdColor(savedEffect!!.thirdColor)
                Settings2.setColorEnd(Color.parseColor("#FF00D6"))
                Settings2.setColorStart(Settings2.getSingleColor())
                savedSingleColor = Settings2.getSingleColor()
                savedThirdColor = Settings2.getThirdColor()
                savedColorEnd = Settings2.getColorEnd()
                savedColorStart = Settings2.getColorStart()
                customSingleColor = Settings2.getSingleColor()
                customColorStart = Settings2.getColorStart()
                customColorEnd = Settings2.getColorEnd()
                customThirdColor = Settings2.getThirdColor()
            }
        }
    }

    /**
     * Unless suppressSync is set, the last selected row in the old list becomes selectedColorIndex
     * before the list is rebuilt. Since the list is rebuilt and not edited, the custom entry
     * always reflects customThirdColor.
     */
    private fun populateColorItems() {
        if (!suppressSync) {
            for (j in colorItems.indices) {
                if (colorItems[j].isSelected == java.lang.Boolean.TRUE) {
                    selectedColorIndex = j
                }
            }
        }
        colorItems.clear()
        colorItems.add(ColorPalette(Color.parseColor("#0000FF"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#8A2BE2"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#FF00FF"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#FF1A40"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#FF0000"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#E06F1F"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#FFA500"), false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(customThirdColor, false, Color.parseColor("#000000")))
        colorItems.add(ColorPalette(Color.parseColor("#000000"), false, Color.parseColor("#000000")))
        // Exactly one row ends up selected, at selectedColorIndex; the selected flag given to each
        // entry above is replaced here.
        for (j in colorItems.indices) {
            if (j == selectedColorIndex) {
                colorItems[j] = ColorPalette(colorItems[j].color, true, colorItems[j].gradientEnd)
            } else {
                colorItems[j] = ColorPalette(colorItems[j].color, false, colorItems[j].gradientEnd)
            }
        }
        colorAdapter?.notifyDataSetChanged()
    }

    private fun populatePatternItems() {
        if (!suppressSync) {
            // The mode flag has already switched, so the current list belongs to the other mode
            for (j in patternItems.indices) {
                if (patternItems[j].isSelected == java.lang.Boolean.TRUE) {
                    if (!Settings2.isGradientEnabled()) {
                        selectedGradientIndex = j
                    } else {
                        selectedPatternIndex = j
                    }
                }
            }
        }
        patternItems.clear()
        // In flat mode each row's second color is unused filler; in gradient mode each row holds a
        // start and end pair, and the custom entry uses customColorStart and customColorEnd.
        if (!Settings2.isGradientEnabled()) {
            binding.timeText.text = getString(R.string.common_com)
            patternItems.add(ColorPalette(Color.parseColor("#0000FF"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#8A2BE2"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#FF00FF"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#FF1A40"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#FF0000"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#E06F1F"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#FFA500"), false, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(customSingleColor, true, Color.parseColor("#000000")))
            patternItems.add(ColorPalette(Color.parseColor("#000000"), false, Color.parseColor("#000000")))
            for (j in patternItems.indices) {
                if (j == selectedPatternIndex) {
                    patternItems[j] = ColorPalette(patternItems[j].color, true, patternItems[j].gradientEnd)
                } else {
                    patternItems[j] = ColorPalette(patternItems[j].color, false, patternItems[j].gradientEnd)
                }
            }
        } else {
            binding.timeText.text = getString(R.string.common_gra)
            patternItems.add(ColorPalette(Color.parseColor("#0000FF"), false, Color.parseColor("#00FFE0")))
            patternItems.add(ColorPalette(Color.parseColor("#20E2D7"), false, Color.parseColor("#F9FEA5")))
            patternItems.add(ColorPalette(Color.parseColor("#4FACFE"), false, Color.parseColor("#00F2FE")))
            patternItems.add(ColorPalette(Color.parseColor("#00F5A0"), false, Color.parseColor("#00D9F5")))
            patternItems.add(ColorPalette(Color.parseColor("#EEC638"), false, Color.parseColor("#F37A7A")))
            patternItems.add(ColorPalette(Color.parseColor("#FBED96"), false, Color.parseColor("#ABECD6")))
            patternItems.add(ColorPalette(Color.parseColor("#E7C587"), false, Color.parseColor("#B16EDA")))
            patternItems.add(ColorPalette(customColorStart, true, customColorEnd))
            patternItems.add(ColorPalette(Color.parseColor("#000000"), false, Color.parseColor("#000000")))
            for (j in patternItems.indices) {
                if (j == selectedGradientIndex) {
                    patternItems[j] = ColorPalette(patternItems[j].color, true, patternItems[j].gradientEnd)
                } else {
                    patternItems[j] = ColorPalette(patternItems[j].color, false, patternItems[j].gradientEnd)
                }
            }
        }
        // Tinting follows the mode flag read here, so this call must come after any change to the
        // flag.
        mainAdapter?.setTinted(!Settings2.isGradientEnabled())
        mainAdapter?.notifyDataSetChanged()
    }

    /**
     * Gravity preference value read in init, written back in onPause.
     */
    private var savedPreferenceValue: String? = null

    /**
     * Builds the flat/gradient mode menu as wide as its anchor, with height -2 (WRAP_CONTENT).
     * With a null anchor no popup is created, the click handlers are still set up, and nothing is
     * shown.
     */
    private fun showPopup(anchorView: View?) {
        val popupView: View =
            (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_card_option, null
            )
        popupWindow = if (anchorView != null) PopupWindow(popupView, anchorView.width, -2) else null
        popupWindow?.isFocusable = true
        popupWindow?.elevation = resources.getDimensionPixelOffset(R.dimen.popup_elevation).toFloat()
        // Each option only acts when it changes the mode. It clears suppressSync before flipping
        // the flag, so populatePatternItems saves the outgoing list's selection under the old
        // mode's index, then rebuilds for the new mode.
        popupView.findViewById<AppCompatTextView>(R.id.tv_off)!!.setOnClickListener {
            binding.coverImage.setRotation(0.0f)
            popupWindow?.dismiss()
            if (Settings2.isGradientEnabled()) {
                suppressSync = false
                Settings2.setGradientEnabled(false)
                populatePatternItems()
            }
        }
        popupView.findViewById<AppCompatTextView>(R.id.tv_on)!!.setOnClickListener {
            binding.coverImage.setRotation(0.0f)
            popupWindow?.dismiss()
            if (!Settings2.isGradientEnabled()) {
                suppressSync = false
                Settings2.setGradientEnabled(true)
                populatePatternItems()
            }
        }
        if (popupWindow != null) {
            popupWindow!!.isOutsideTouchable = true
            // The cover image is turned 180 degrees while the menu is open; every close path turns
            // it back to 0.
            binding.coverImage.setRotation(180.0f)
            popupWindow!!.showAsDropDown(anchorView)
        }
    }

    /**
     * Runs on each onResume and is undone in onPause. The sample only plays if focus is granted
     * right away; a delayed grant starts nothing, because focusListener ignores changes.
     */
    private fun setupAudioFocus() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        val result: Int?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = audioManager?.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                    )
                    .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusListener).build()
            )
        } else {
            result = audioManager?.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playCheckSound()
        }
        var currentVolume: Int? = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (currentVolume != null) {
            // With music volume at 0, a dialog is shown. Any volume-up press closes it, since a
            // non-null volume is always at least 0, and returning false lets the key still raise
            // the volume.
            if (currentVolume == 0) {
                volumeDialog = showVolumeZeroDialog(this)
                if (volumeDialog != null) {
                    volumeDialog!!.setOnKeyListener { _, keyCode, _ ->
                        currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (currentVolume!! >= 0) {
                                volumeDialog?.dismiss()
                            }
                        }
                        false
                    }
                }
            }
        }
    }

    /**
     * Forces the above-navigation gravity while editing; onPause restores the saved value.
     */
    override fun onResume() {
        super.onResume()
        setupAudioFocus()
        AppPref.instance.setValue(Settings2.getGravityKey(), Settings2.getAboveNavigationKey())
        Settings2.setStorageMode(Settings2.getStorageModes()[3])
        applyEffect(effectIndex)
    }

    /**
     * The index argument only picks the preview effect; the preset load uses effectIndex. For a
     * stored effect no preset is loaded, and the mode flag cleared by onPause is put back instead.
     */
    private fun applyEffect(index: Int) {
        if (DeviceUtils.isServiceRunning(this, OverLayService::class.java)) {
            OverLayService.visualizer?.stop()
        }
        Settings2.setLastIndex(Settings2.getScreenWidth())
        if (!isCreatedEffect) {
            // After the preset load, the single color and the gradient start are made equal, so
            // switching modes starts from the same color. The new values become the custom
            // entries, and both lists are rebuilt with scanning allowed.
            Settings2.applyColorPreset(effectIndex)
            if (Settings2.isGradientEnabled()) {
                customColorStart = Settings2.getColorStart()
                customColorEnd = Settings2.getColorEnd()
                Settings2.setSingleColor(Settings2.getColorStart())
                customSingleColor = Settings2.getSingleColor()
            } else {
                customSingleColor = Settings2.getSingleColor()
                Settings2.setColorStart(Settings2.getSingleColor())
                customColorStart = Settings2.getColorStart()
                customColorEnd = Settings2.getColorEnd()
            }
            savedThirdColor = Settings2.getThirdColor()
            customThirdColor = Settings2.getThirdColor()
            suppressSync = false
            populatePatternItems()
            if (showColorList) {
                populateColorItems()
            }
        } else gradientOnPause?.let { Settings2.setGradientEnabled(it) }
        // The preview starts 300 ms later with the effect at that index. The surface is set to
        // draw on top with a transparent format straight after, before that start runs.
        Handler(Looper.getMainLooper())
            .postDelayed({
                val visualizer = OverLayService.visualizer
                visualizer?.start(binding.videoSurface, OverLayService.effects[index])
            }, 300L)
        binding.videoSurface.setZOrderOnTop(true)
        binding.videoSurface.holder.setFormat(PixelFormat.TRANSPARENT)
    }

    /**
     * The sample is found by resource name at runtime. MediaPlayer.create returns null when it
     * cannot create a player, hence the null-safe calls; it loops until onPause stops and releases
     * it.
     */
    private fun playCheckSound() {
        mediaPlayer =
            MediaPlayer.create(
                this,
                this.resources.getIdentifier("visualizer_check_music", "raw", this.packageName)
            )
        mediaPlayer?.setLooping(true)
        mediaPlayer?.start()
    }

    /**
     * A second tap closes an open menu. Otherwise a new one is shown, and its dismiss listener
     * clears the field, so a tap outside also lets the next tap reopen it.
     */
    private fun togglePopup(view: View) {
        if (popupWindow != null) {
            binding.coverImage.setRotation(0.0f)
            popupWindow?.dismiss()
            popupWindow = null
            return
        }
        showPopup(view)
        if (popupWindow != null) {
            popupWindow!!.setOnDismissListener {
                binding.coverImage.setRotation(0.0f)
                popupWindow = null
            }
        }
    }

    /**
     * At volume 1 or lower, a volume-down press shows the zero-volume dialog, since the press is
     * about to mute playback. super still handles the key, so the volume changes as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var currentVolume: Int? = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (currentVolume!! <= 1) {
                volumeDialog = showVolumeZeroDialog(this)
                if (volumeDialog != null) {
                    volumeDialog!!.setOnKeyListener { _, code, _ ->
                        currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                        if (code == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (currentVolume!! >= 0) {
                                volumeDialog?.dismiss()
                            }
                        }
                        false
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the preview and the sample, releases the player and focus, and restores the gravity
     * preference. The gradient flag is stashed in gradientOnPause and then cleared, so other
     * screens see flat mode while this one is in the background.
     */
    override fun onPause() {
        super.onPause()
        OverLayService.visualizer?.stop()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        audioManager?.abandonAudioFocus(focusListener)
        AppPref.instance.setValue(Settings2.getGravityKey(), savedPreferenceValue)
        gradientOnPause = Settings2.isGradientEnabled()
        Settings2.setGradientEnabled(false)
    }

    /**
     * Restores the slider values captured in init and zeroes the four color settings before the
     * base class is torn down.
     */
    override fun onDestroy() {
        Settings2.setVisualizerSpacing(originalSpacing)
        Settings2.setVisualizerHeight(originalHeight)
        Settings2.setVisualizerScale(originalScale)
        Settings2.setVisualizerAngle(originalAngle)
        Settings2.setSingleColor(0)
        Settings2.setThirdColor(0)
        Settings2.setColorStart(0)
        Settings2.setColorEnd(0)
        super.onDestroy()
    }
}
