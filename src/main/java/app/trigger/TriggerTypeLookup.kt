/*
 * Finds a ConditionType by exact, case-sensitive enum name, returning null when nothing matches.
 */
package app.trigger

object TriggerTypeLookup {

    @JvmStatic
    fun fromName(name: String): ConditionType? {
        for (type in ConditionType.values()) {
            if (type.name == name) {
                return type
            }
        }

        return null
    }
}
