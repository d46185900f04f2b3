/*
 * Reads a recipe's analysis result back from JSON, one field per constructor argument.
 */
package helpers

import assistant.analysis.AssistantAnalysisResult
import assistant.analysis.Category
import assistant.analysis.Explanation
import assistant.analysis.Icon
import assistant.analysis.Solution
import org.json.JSONObject

/**
 * Helpers of the config parsers. Built is the reader of an assistant recipe's analysis result, the
 * JSON that AssistantAnalysisResult.toJson writes.
 */
object ConfigHelpers {
    /**
     * Every key is required: a missing one throws JSONException, which drops the recipe in
     * ConfigMapper.parseRecipes.
     */
    @JvmStatic
    fun parseAssistantResult(json: JSONObject): AssistantAnalysisResult {
        // A missing or non-array "solutions" throws before any field is read.
        val solutions = json.getJSONArray("solutions")
        // Arguments follow the constructor's order. Each solution code becomes a Solution, and an
        // empty array gives no solutions.
        return AssistantAnalysisResult(
            json.getInt("priority"),
            json.getInt("result_code"),
            Category(json.getInt("category")),
            Explanation(json.getInt("explanation")),
            Icon(json.getInt("icon")),
            (0 until solutions.length()).map { Solution(solutions.getInt(it)) }
        )
    }
}
