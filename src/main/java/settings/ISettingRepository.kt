/*
 * Call load, or check isLoaded, before reading choices.
 */
package settings

/**
 * The apps whose performance is rated, loaded once from the performance config.
 */
interface ISettingRepository {
    val choices: ArrayList<*>

    fun isLoaded(): Boolean

    fun load()
}
