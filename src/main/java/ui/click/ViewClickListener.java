/*
 * Single-method callback that receives the clicked View.
 */
package ui.click;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View view);
}
