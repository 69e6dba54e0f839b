package app.text

/**
 * For an empty sequence this yields 0..-1, an empty range.
 */
fun CharSequence.indices(): IntRange = 0..length - 1
