// Stand-in for Minecraft 1.21's Text (class_2561) and its parts: contents (class_8828 literal,
// class_2588 translatable), Style (class_2583), TextColor (class_5251) and Formatting (class_124).
package net.minecraft

open class class_2561(
    private val content: class_7417,
    private val style: class_2583 = class_2583(),
    private val siblings: List<class_2561> = emptyList()
) {
    fun method_10851() = content

    fun method_10866() = style

    fun method_10855() = siblings

    fun method_27662() = class_2561(content)

    val string: String
        get() = content.text + siblings.joinToString("") { it.string }

    companion object {
        fun method_43473() = class_2561(class_8828(""))

        fun method_43469(key: String, vararg args: Any) = class_2561(class_2588(key, args))
    }
}

/** TextContent: what a Text shows before its siblings. */
interface class_7417 {
    val text: String
}

class class_8828(override val text: String) : class_7417 {
    fun comp_737() = text
}

class class_2588(private val key: String, private val args: Array<out Any>) : class_7417 {
    fun method_11022() = key

    fun method_11023() = args

    override val text: String
        get() = (language[key] ?: key).format(*args.map { if (it is class_2561) it.string else it }.toTypedArray())

    companion object {
        /** A small part of the game's en_us language file. */
        private val language = mapOf("multiplayer.player.joined" to "%s joined the game")
    }
}

class class_2583(
    private val color: class_5251? = null,
    private val bold: Boolean = false,
    private val italic: Boolean = false,
    private val underlined: Boolean = false,
    private val strikethrough: Boolean = false
) {
    fun method_10973() = color

    fun method_10984() = bold

    fun method_10966() = italic

    fun method_10965() = underlined

    fun method_10986() = strikethrough
}

class class_5251(private val rgb: Int) {
    fun method_27716() = rgb
}

/** The 16 colour Formattings, from BLACK to WHITE. */
enum class class_124 {
    field_1074, field_1058, field_1077, field_1062, field_1079, field_1064, field_1065, field_1080,
    field_1063, field_1078, field_1060, field_1075, field_1061, field_1076, field_1054, field_1068
}
