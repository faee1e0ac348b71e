package pair

/** A key and its value, as `to` makes them. */
infix fun <A, B> A.create(that: B): Pair<A, B> = Pair(this, that)
