/*
 * A diagnostic rule made of a name, fields combined with AND and with OR, and the assistant result
 * it produces.
 */
package diagnostic.rules

import assistant.analysis.AssistantAnalysisResult

data class Recipe(
    val type: String,

    val recipeName: String,

    val andFields: List<Field>,

    val orFields: List<Field>,

    val assistantResult: AssistantAnalysisResult,
)  {
    /**
     * Sets type to "field_based"; each field list left out defaults to empty.
     */
    constructor(
        recipeName: String,
        andFields: List<Field> = emptyList(),
        orFields: List<Field> = emptyList(),
        assistantResult: AssistantAnalysisResult,
    ) : this(
        "field_based",
        recipeName,
        andFields,
        orFields,
        assistantResult,
    )
}
