package assistant.analysis

import jsonutil.toJsonArray
import org.json.JSONObject

data class AssistantAnalysisResult(
    /** Priority of this item */
    val priority: Int,

    /** Identifier specific to a result code */
    val resultCode: Int,

    /** Which type of category does this qualify for */
    val category: Category,

    /** Which explanation resource should be used? */
    val explanation: Explanation,

    /** Which icon does this rule use? */
    val icon: Icon,

    /** Which solutions does this rule suggest */
    val solutions: List<Solution>,
) {
    /**
     * Keys use snake_case, so resultCode is written as result_code. Category, explanation, icon
     * and each solution are written by their id.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("priority", priority)
        json.put("result_code", resultCode)
        json.put("category", category.id)
        json.put("explanation", explanation.id)
        json.put("icon", icon.id)
        json.put("solutions", solutions.map { it.id }.toJsonArray())

        return json
    }
}
