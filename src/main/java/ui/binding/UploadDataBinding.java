/*
 * Binds an upload screen's layout: a LinearLayout root holding fourteen Buttons, eleven numbered
 * btn1 to btn11 and three named btnJo1 to btnJo3. The binding is built either by inflate, which
 * creates the layout and may add it to a parent, or by bind on an existing view. bind checks the
 * buttons one at a time in a fixed order, so a complete binding means all fourteen were found
 * under the root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@code activity_upload_data.xml}.
 */
public final class UploadDataBinding implements ViewBinding {
  /**
   * The root is not one of the buttons; it is rootView itself, cast to LinearLayout in bind.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn10;

  @NonNull
  public final Button btn11;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  @NonNull
  public final Button btnJo1;

  @NonNull
  public final Button btnJo2;

  @NonNull
  public final Button btnJo3;

  private UploadDataBinding(@NonNull LinearLayout root, @NonNull Button btn1, @NonNull Button btn10,
      @NonNull Button btn11, @NonNull Button btn2, @NonNull Button btn3, @NonNull Button btn4,
      @NonNull Button btn5, @NonNull Button btn6, @NonNull Button btn7, @NonNull Button btn8,
      @NonNull Button btn9, @NonNull Button btnJo1, @NonNull Button btnJo2,
      @NonNull Button btnJo3) {
    this.root = root;
    this.btn1 = btn1;
    this.btn10 = btn10;
    this.btn11 = btn11;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnJo1 = btnJo1;
    this.btnJo2 = btnJo2;
    this.btnJo3 = btnJo3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static UploadDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for an unattached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The call then returns the inflated layout root, which
    // bind needs, instead of parent, and parent still supplies layout params when it is non-null.
    View root = inflater.inflate(R.layout.activity_upload_data, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadDataBinding bind(@NonNull View rootView) {
    // Lookups follow the order btn1, btn10, btn11, btn2 through btn9, then btnJo1 to btnJo3, which
    // is not numeric order. If both btn2 and btn10 are missing, the btn10 lookup fails first and
    // the break leaves id at R.id.btn10. The exception names btn10, and btn2 is never searched.
    int id;
    missingId: {
      id = R.id.btn1;
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn10;
      Button btn10 = ViewBindings.findChildViewById(rootView, id);
      if (btn10 == null) {
        break missingId;
      }

      id = R.id.btn11;
      Button btn11 = ViewBindings.findChildViewById(rootView, id);
      if (btn11 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      Button btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      Button btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      Button btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      Button btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      Button btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btnJo1;
      Button btnJo1 = ViewBindings.findChildViewById(rootView, id);
      if (btnJo1 == null) {
        break missingId;
      }

      id = R.id.btnJo2;
      Button btnJo2 = ViewBindings.findChildViewById(rootView, id);
      if (btnJo2 == null) {
        break missingId;
      }

      id = R.id.btnJo3;
      Button btnJo3 = ViewBindings.findChildViewById(rootView, id);
      if (btnJo3 == null) {
        break missingId;
      }

      // Argument order matches the constructor's parameters, which also list btn10 and btn11
      // before btn2. Swapping two Button arguments would still compile and wire the wrong field.
      return new UploadDataBinding((LinearLayout) rootView, btn1, btn10, btn11, btn2, btn3, btn4,
          btn5, btn6, btn7, btn8, btn9, btnJo1, btnJo2, btnJo3);
    }
    // Reached only through a break, so id always names a button that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
