/*
 * Holds typed references to the views of the video_player layout: six ConstraintLayout panels, a
 * cover image, two columns, two CustomRecyclerView lists, four seek bars, a SurfaceView, seven
 * text views, and the included header and footer. Both inflate overloads inflate video_player and
 * hand the root to bind. bind looks up every child by id in a fixed order, binds the two includes
 * through their own binding classes and passes the 25 results to the private constructor. The
 * first missing id stops the process with a NullPointerException carrying that id's resource name.
 * All fields are final.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.common.module.view.CustomRecyclerView;
import com.evmerel.floatvisualizer.R;

public final class VideoPlayerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final ConstraintLayout centerPanel;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ConstraintLayout leftPanel;

  @NonNull
  public final ConstraintLayout rightPanel;

  @NonNull
  public final ConstraintLayout overlay;

  @NonNull
  public final AppCompatImageView coverImage;

  @NonNull
  public final LinearLayout leftColumn;

  @NonNull
  public final LinearLayout rightColumn;

  @NonNull
  public final IncludedHeaderBinding header;

  /**
   * Found by rv_episode_list, while the other list uses a different id. Keep each field paired
   * with its own id when changing the layout.
   */
  @NonNull
  public final CustomRecyclerView episodeList;

  /**
   * Found by rv_recycler_view, the same id that list_layout binds as recyclerView. The lookup
   * searches only this root, so the two layouts do not interfere.
   */
  @NonNull
  public final CustomRecyclerView sideList;

  @NonNull
  public final AppCompatSeekBar progressSeekBar;

  @NonNull
  public final AppCompatSeekBar volumeSeekBar;

  @NonNull
  public final AppCompatSeekBar brightnessSeekBar;

  @NonNull
  public final AppCompatSeekBar speedSeekBar;

  /**
   * bind only finds and type-checks this view; it does not create, wait for or check the
   * underlying surface.
   */
  @NonNull
  public final SurfaceView videoSurface;

  @NonNull
  public final IncludedFooterBinding footer;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final AppCompatTextView durationText;

  @NonNull
  public final AppCompatTextView speedText;

  @NonNull
  public final AppCompatTextView qualityText;

  @NonNull
  public final AppCompatTextView statusText;

  /**
   * Only assigns its arguments. The call in bind passes 25 views by position, and many share a
   * type, so a swap there, for example between volumeSeekBar and brightnessSeekBar, compiles
   * silently and wires the wrong view.
   */
  private VideoPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ConstraintLayout topBar,
      @NonNull ConstraintLayout centerPanel, @NonNull ConstraintLayout bottomPanel,
      @NonNull ConstraintLayout leftPanel, @NonNull ConstraintLayout rightPanel,
      @NonNull ConstraintLayout overlay, @NonNull AppCompatImageView coverImage,
      @NonNull LinearLayout leftColumn, @NonNull LinearLayout rightColumn,
      @NonNull IncludedHeaderBinding header, @NonNull CustomRecyclerView episodeList,
      @NonNull CustomRecyclerView sideList, @NonNull AppCompatSeekBar progressSeekBar,
      @NonNull AppCompatSeekBar volumeSeekBar, @NonNull AppCompatSeekBar brightnessSeekBar,
      @NonNull AppCompatSeekBar speedSeekBar, @NonNull SurfaceView videoSurface,
      @NonNull IncludedFooterBinding footer, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView timeText,
      @NonNull AppCompatTextView durationText, @NonNull AppCompatTextView speedText,
      @NonNull AppCompatTextView qualityText, @NonNull AppCompatTextView statusText) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.centerPanel = centerPanel;
    this.bottomPanel = bottomPanel;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.overlay = overlay;
    this.coverImage = coverImage;
    this.leftColumn = leftColumn;
    this.rightColumn = rightColumn;
    this.header = header;
    this.episodeList = episodeList;
    this.sideList = sideList;
    this.progressSeekBar = progressSeekBar;
    this.volumeSeekBar = volumeSeekBar;
    this.brightnessSeekBar = brightnessSeekBar;
    this.speedSeekBar = speedSeekBar;
    this.videoSurface = videoSurface;
    this.footer = footer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.durationText = durationText;
    this.speedText = speedText;
    this.qualityText = qualityText;
    this.statusText = statusText;
  }

  /**
   * Narrows the return type to RelativeLayout, the type bind cast the root to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent and no attach, so the root is detached and its XML
   * layout parameters are not resolved against a container.
   */
  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout parameters; attaching happens through
   * addView, so parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws while the root may already be attached
    // to parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the required ids. The root itself must be a
   * RelativeLayout, which is checked only by the final cast.
   */
  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // Each break leaves id at the value of the lookup that failed and skips the return, so the
    // statements after the block run only on failure.
    missingId:
    {
      // Lookups begin with cl_top_bar. If both cl_top_bar and tv_status_text are absent, only
      // cl_top_bar is reported, because the block exits at the first null.
      id = R.id.cl_top_bar;
      // The generic lookup is cast to the declared type at this assignment, so a view of the wrong
      // class under this id throws ClassCastException rather than a missing-id error.
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.cl_center_panel;
      ConstraintLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
      if (centerPanel == null) {
        break missingId;
      }

      id = R.id.cl_bottom_panel;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.cl_left_panel;
      ConstraintLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.cl_right_panel;
      ConstraintLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.cl_overlay;
      ConstraintLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.iv_cover_image;
      AppCompatImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.ll_left_column;
      LinearLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = R.id.ll_right_column;
      LinearLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      // The header include is found as a plain View and then bound by IncludedHeaderBinding, whose
      // own checks cover the header's children.
      id = R.id.id_header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      IncludedHeaderBinding binding_header = IncludedHeaderBinding.bind(header);

      id = R.id.rv_episode_list;
      CustomRecyclerView episodeList = ViewBindings.findChildViewById(rootView, id);
      if (episodeList == null) {
        break missingId;
      }

      id = R.id.rv_recycler_view;
      CustomRecyclerView sideList = ViewBindings.findChildViewById(rootView, id);
      if (sideList == null) {
        break missingId;
      }

      id = R.id.seek_progress;
      AppCompatSeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekBar == null) {
        break missingId;
      }

      id = R.id.seek_volume;
      AppCompatSeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }

      id = R.id.seek_brightness;
      AppCompatSeekBar brightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSeekBar == null) {
        break missingId;
      }

      id = R.id.seek_speed;
      AppCompatSeekBar speedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (speedSeekBar == null) {
        break missingId;
      }

      id = R.id.sv_video_surface;
      SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      id = R.id.id_footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is bound before the seven text views are checked. If one of those is missing,
      // the footer binding is built and then discarded when the exception is thrown.
      IncludedFooterBinding binding_footer = IncludedFooterBinding.bind(footer);

      id = R.id.tv_title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.tv_time_text;
      AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.tv_duration_text;
      AppCompatTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.tv_speed_text;
      AppCompatTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.tv_quality_text;
      AppCompatTextView qualityText = ViewBindings.findChildViewById(rootView, id);
      if (qualityText == null) {
        break missingId;
      }

      id = R.id.tv_status_text;
      AppCompatTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The argument order here must match the
      // constructor's parameter list position by position.
      return new VideoPlayerBinding((RelativeLayout) rootView, topBar, centerPanel, bottomPanel,
          leftPanel, rightPanel, overlay, coverImage, leftColumn, rightColumn, binding_header,
          episodeList, sideList, progressSeekBar, volumeSeekBar, brightnessSeekBar, speedSeekBar,
          videoSurface, binding_footer, titleText, subtitleText, timeText, durationText, speedText,
          qualityText, statusText);
    }
    // getResourceName converts the failed numeric id into its package-qualified name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException at bind time means a layout missing any of these views fails before a
    // caller can read a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
