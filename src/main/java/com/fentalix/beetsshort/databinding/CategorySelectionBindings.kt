package com.fentalix.beetsshort.databinding

import ui.binding.CategorySelectionBinding
import ui.binding.ContentTextBinding

/** The genre page's bindings under the names CategorySelectionActivity uses. */
typealias ActivityCategorySelectionBinding = CategorySelectionBinding

typealias LayoutPreferredItemBinding = ContentTextBinding

/** The native ad's place on the genre page. */
val CategorySelectionBinding.adContainer get() = layoutNative

/** The "chosen / all" counter. */
val CategorySelectionBinding.tvCount get() = tvChooseProgress
