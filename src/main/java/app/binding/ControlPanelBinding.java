/*
 * Holds typed references to the views of the control_panel layout: five buttons, five icons, seven
 * rows, four seek bars and an included footer. Either inflate overload creates the layout and
 * hands its root to bind. bind looks up each child by id, wraps the footer view in its own binding
 * and passes everything to the private constructor. The first id that cannot be found ends the
 * lookup with an exception naming that id, so a returned instance never holds a null reference for
 * any view that bind checks. Every field is final and set once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

/**
 * Instances come only from inflate or bind, because the constructor is private; each public field
 * is a view inside the root returned by getRoot.
 */
public final class ControlPanelBinding implements ViewBinding {
  /**
   * Root of the layout, stored after bind casts the received view to ConstraintLayout; callers
   * reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton playButton;

  @NonNull
  public final AppCompatButton pauseButton;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final AppCompatButton prevButton;

  @NonNull
  public final AppCompatButton stopButton;

  @NonNull
  public final AppCompatImageView rewindIcon;

  @NonNull
  public final AppCompatImageView forwardIcon;

  @NonNull
  public final AppCompatImageView muteIcon;

  @NonNull
  public final AppCompatImageView fullscreenIcon;

  @NonNull
  public final AppCompatImageView lockIcon;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final LinearLayout rowFive;

  @NonNull
  public final LinearLayout rowSix;

  @NonNull
  public final LinearLayout rowSeven;

  @NonNull
  public final AppCompatSeekBar volumeBar;

  @NonNull
  public final AppCompatSeekBar brightnessBar;

  @NonNull
  public final AppCompatSeekBar speedBar;

  @NonNull
  public final AppCompatSeekBar positionBar;

  /**
   * Stored as the footer's binding rather than its bare view, so callers reach the footer's
   * children through that binding.
   */
  @NonNull
  public final IncludedFooterBinding footer;

  /**
   * Only assigns its arguments; all lookups and null checks have already happened in bind. The
   * arguments are positional and many share a type, so swapping two buttons or two rows at the
   * call site would still compile.
   */
  private ControlPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton playButton, @NonNull AppCompatButton pauseButton,
      @NonNull AppCompatButton nextButton, @NonNull AppCompatButton prevButton,
      @NonNull AppCompatButton stopButton, @NonNull AppCompatImageView rewindIcon,
      @NonNull AppCompatImageView forwardIcon, @NonNull AppCompatImageView muteIcon,
      @NonNull AppCompatImageView fullscreenIcon, @NonNull AppCompatImageView lockIcon,
      @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
      @NonNull LinearLayout rowFour, @NonNull LinearLayout rowFive, @NonNull LinearLayout rowSix,
      @NonNull LinearLayout rowSeven, @NonNull AppCompatSeekBar volumeBar,
      @NonNull AppCompatSeekBar brightnessBar, @NonNull AppCompatSeekBar speedBar,
      @NonNull AppCompatSeekBar positionBar, @NonNull IncludedFooterBinding footer) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.pauseButton = pauseButton;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.stopButton = stopButton;
    this.rewindIcon = rewindIcon;
    this.forwardIcon = forwardIcon;
    this.muteIcon = muteIcon;
    this.fullscreenIcon = fullscreenIcon;
    this.lockIcon = lockIcon;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.rowSix = rowSix;
    this.rowSeven = rowSeven;
    this.volumeBar = volumeBar;
    this.brightnessBar = brightnessBar;
    this.speedBar = speedBar;
    this.positionBar = positionBar;
    this.footer = footer;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
   * methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and false. Without a parent, the inflater
   * does not apply the root's layout parameters from the XML, and the view comes back detached.
   */
  @NonNull
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only so that the root gets layout parameters suited to it.
   * Attaching is done separately by addView, so when attachToParent is true, parent must not be
   * null or addView throws a NullPointerException.
   */
  @NonNull
  public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after a possible addView, so if a required id is missing, the exception is thrown
    // while the root is already inside parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids, not only one produced by inflate.
   * rootView itself must be a ConstraintLayout, or the cast in the return statement throws
   * ClassCastException.
   */
  @NonNull
  public static ControlPanelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // A failed check leaves id set to the lookup that failed and breaks out of this labelled
    // block, skipping the return. The code after the block therefore runs only on failure.
    missingId:
    {
      // The lookup order decides which id is reported: if btn_play and btn_stop are both absent,
      // the message names btn_play, because the block stops at the first null.
      id = R.id.btn_play;
      // The assignment casts the found view to the declared type. A view of a different class
      // under this id throws ClassCastException here instead of reaching the null check.
      AppCompatButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.btn_pause;
      AppCompatButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.btn_next;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      AppCompatButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      AppCompatButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.iv_rewind_icon;
      AppCompatImageView rewindIcon = ViewBindings.findChildViewById(rootView, id);
      if (rewindIcon == null) {
        break missingId;
      }

      id = R.id.iv_forward_icon;
      AppCompatImageView forwardIcon = ViewBindings.findChildViewById(rootView, id);
      if (forwardIcon == null) {
        break missingId;
      }

      id = R.id.iv_mute_icon;
      AppCompatImageView muteIcon = ViewBindings.findChildViewById(rootView, id);
      if (muteIcon == null) {
        break missingId;
      }

      id = R.id.iv_fullscreen_icon;
      AppCompatImageView fullscreenIcon = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenIcon == null) {
        break missingId;
      }

      id = R.id.iv_lock_icon;
      AppCompatImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.ll_row_one;
      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.ll_row_two;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.ll_row_three;
      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.ll_row_four;
      LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = R.id.ll_row_five;
      LinearLayout rowFive = ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }

      id = R.id.ll_row_six;
      LinearLayout rowSix = ViewBindings.findChildViewById(rootView, id);
      if (rowSix == null) {
        break missingId;
      }

      id = R.id.ll_row_seven;
      LinearLayout rowSeven = ViewBindings.findChildViewById(rootView, id);
      if (rowSeven == null) {
        break missingId;
      }

      id = R.id.seek_volume_bar;
      AppCompatSeekBar volumeBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeBar == null) {
        break missingId;
      }

      id = R.id.seek_brightness_bar;
      AppCompatSeekBar brightnessBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessBar == null) {
        break missingId;
      }

      id = R.id.seek_speed_bar;
      AppCompatSeekBar speedBar = ViewBindings.findChildViewById(rootView, id);
      if (speedBar == null) {
        break missingId;
      }

      id = R.id.seek_position;
      AppCompatSeekBar positionBar = ViewBindings.findChildViewById(rootView, id);
      if (positionBar == null) {
        break missingId;
      }

      id = R.id.id_footer;
      // The included footer is fetched as a plain View and then handed to
      // IncludedFooterBinding.bind, whose own lookups decide whether the footer's children are
      // present.
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      IncludedFooterBinding binding_footer = IncludedFooterBinding.bind(footer);

      // Reached only when all 21 lookups returned a view; the cast of rootView is the last check
      // made.
      return new ControlPanelBinding((ConstraintLayout) rootView, playButton, pauseButton,
          nextButton, prevButton, stopButton, rewindIcon, forwardIcon, muteIcon, fullscreenIcon,
          lockIcon, rowOne, rowTwo, rowThree, rowFour, rowFive, rowSix, rowSeven, volumeBar,
          brightnessBar, speedBar, positionBar, binding_footer);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout that lacks a required view fail at bind time, before any field
    // could be read as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
