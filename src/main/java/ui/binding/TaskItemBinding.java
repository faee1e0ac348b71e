/*
 * Binds a task row: an auto-fitting action button, a task logo, a bottom divider, a task name and
 * a watch-progress view, all inside a ConstraintLayout root. bind looks up five children in order
 * and throws, naming the first that is missing. The root is also exposed as container, so the two
 * refer to the same view.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.ui.rewards.WatchProgressView;
import me.grantland.widget.AutofitTextView;

public final class TaskItemBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * AutofitTextView is a text view that shrinks its text to fit; any text set on it is resized
   * within its bounds.
   */
  @NonNull
  public final AutofitTextView rightButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView taskLogo;

  /**
   * Typed as plain View, so any view type declared with this id is accepted.
   */
  @NonNull
  public final View lineBottom;

  @NonNull
  public final TextView taskName;

  @NonNull
  public final WatchProgressView watchProgress;

  private TaskItemBinding(@NonNull ConstraintLayout root, @NonNull AutofitTextView rightButton,
      @NonNull ConstraintLayout container, @NonNull ImageView taskLogo,
      @NonNull View lineBottom, @NonNull TextView taskName,
      @NonNull WatchProgressView watchProgress) {
    this.root = root;
    this.rightButton = rightButton;
    this.container = container;
    this.taskLogo = taskLogo;
    this.lineBottom = lineBottom;
    this.taskName = taskName;
    this.watchProgress = watchProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TaskItemBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // btnRight is checked before the root is cast, so a missing button is reported even when the
      // root has the wrong type.
      id = R.id.btnRight;
      AutofitTextView rightButton = (AutofitTextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The cast happens between lookups; a root that is not a ConstraintLayout throws
      // ClassCastException here, after btnRight was found.
      ConstraintLayout container = (ConstraintLayout) rootView;
      id = R.id.ivTaskLogo;
      ImageView taskLogo = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (taskLogo == null) {
        break missingId;
      }

      id = R.id.lineBottom;
      // No cast is applied, so this lookup can fail only by returning null.
      View lineBottom = ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (lineBottom == null) {
        break missingId;
      }

      id = R.id.tvTaskName;
      TextView taskName = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (taskName == null) {
        break missingId;
      }

      id = R.id.viewWatchProgress;
      WatchProgressView watchProgress = (WatchProgressView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (watchProgress == null) {
        break missingId;
      }

      // rootView is cast a second time for root, giving the same object already held in container.
      return new TaskItemBinding((ConstraintLayout) rootView, rightButton, container, taskLogo,
          lineBottom, taskName, watchProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
