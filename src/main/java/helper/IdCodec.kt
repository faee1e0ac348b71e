package helper

/** A drama id as the episode requests take it. */
object IdCodec {
    fun encode(id: Long) = id.toString()
}
