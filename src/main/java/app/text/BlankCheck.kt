package app.text

/**
 * Empty text counts as blank; otherwise every character must be whitespace.
 */
fun CharSequence.isBlank(): Boolean = length == 0 || indices().all { this[it].isWhitespace() }
