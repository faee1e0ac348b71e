package callback

/** Told the previous tab index, the new one, and whether the same tab was picked again. */
typealias SelectionChangeBlock = (fromIndex: Int, toIndex: Int, reselect: Boolean) -> Unit
