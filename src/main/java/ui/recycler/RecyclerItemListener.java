/*
 * Item callback given the RecyclerView, BRV adapter, view holder and position.
 */
package ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.BindingAdapter;

public interface RecyclerItemListener {

    void onItemAction(RecyclerView rv, BindingAdapter adapter, BindingAdapter.BindingViewHolder holder, int position);
}
