package ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.BindingAdapter;

public interface RecyclerItemListener {

    void onItemAction(RecyclerView rv, BindingAdapter adapter, BindingAdapter.BindingHolder holder, int position);
}
