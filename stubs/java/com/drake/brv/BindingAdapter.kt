// Stand-in for drake BRV's BindingAdapter (served only from JitPack): a RecyclerView adapter over a
// list of models, one layout per model type, with bind and click callbacks; members as this app calls them.
package com.drake.brv

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KType
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    var rv: RecyclerView? = null

    /** Layout of each model type; the block gets the model as receiver and its position. */
    val typePool = LinkedHashMap<KType, Any.(Int) -> Int>()
    val modelLayouts get() = typePool
    val interfaceLayouts get() = typePool
    val interfacePool get() = typePool

    private var onCreate: (BindingViewHolder.(viewType: Int) -> Unit)? = null
    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private val clickListeners = HashMap<Int, BindingViewHolder.(viewId: Int) -> Unit>()

    @SuppressLint("NotifyDataSetChanged")
    var models: List<Any?>? = null
        set(value) {
            field = when (value) {
                null -> null
                is ArrayList -> value
                else -> value.toMutableList()
            }
            notifyDataSetChanged()
        }

    val mutable: MutableList<Any?>
        get() = (models as? MutableList<Any?>) ?: ArrayList<Any?>().also { models = it }

    inline fun <reified M> addType(@LayoutRes layout: Int) {
        typePool[typeOf<M>()] = { layout }
    }

    /** The layout picked per model by [block] (the model as receiver, its position as argument). */
    inline fun <reified M> addType(noinline block: M.(Int) -> Int) {
        typePool[typeOf<M>()] = { (this as M).block(it) }
    }

    fun onCreate(block: BindingViewHolder.(viewType: Int) -> Unit) { onCreate = block }

    fun onBind(block: BindingViewHolder.() -> Unit) { onBind = block }

    /**
     * In this stub a tap runs the block at once, unlike BRV, where onClick ignores taps that
     * follow too quickly and onFastClick is the form without that delay.
     */
    fun onClick(@IdRes vararg id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        for (i in id) clickListeners[i] = block
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addModels(list: List<Any?>?) {
        if (list.isNullOrEmpty()) return
        val start = mutable.size
        mutable.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * Indexes the models directly, since this stub has no header or footer rows; BRV's getModel
     * counts its headers before reaching the models.
     */
    fun <M> getModel(position: Int): M {
        @Suppress("UNCHECKED_CAST")
        return models!![position] as M
    }

    override fun getItemCount(): Int = models?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val model = models!![position] ?: throw IllegalStateException("null model at $position")
        val layout = typePool.entries.firstOrNull { (it.key.classifier as? KClass<*>)?.java == model.javaClass }?.value
            ?: typePool.entries.firstOrNull { (it.key.classifier as? KClass<*>)?.java?.isInstance(model) == true }?.value
            ?: throw NoSuchElementException("no layout for ${model::class.qualifiedName}: call addType")
        return layout(model, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        for ((id, block) in clickListeners) {
            val target = if (id == holder.itemView.id) holder.itemView else holder.itemView.findViewById<View>(id)
            target?.setOnClickListener { holder.block(id) }
        }
        // the holder's itemViewType is readable in onCreate, as BRV sets it before the call
        itemViewTypeField.setInt(holder, viewType)
        onCreate?.invoke(holder, viewType)
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder._data = models!![position]
        onBind?.invoke(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        rv = recyclerView
    }

    private val itemViewTypeField = RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType").apply { isAccessible = true }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val adapter: BindingAdapter get() = this@BindingAdapter
        var viewBinding: ViewBinding? = null
        @Suppress("PropertyName") var _data: Any? = null

        val modelPosition: Int get() = layoutPosition

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = _data as M

        @Suppress("UNCHECKED_CAST")
        fun <M> getModelOrNull(): M? = _data as? M

        /** The item's view binding, made once by the binding class's static bind(View). */
        inline fun <reified B : ViewBinding> getBinding(): B {
            viewBinding?.let { if (it is B) return it }
            val made = B::class.java.getMethod("bind", View::class.java).invoke(null, itemView) as B
            viewBinding = made
            return made
        }
    }
}
