/*
 * Shares one Gson instance; toJson(null) returns the text "null".
 */
package lib.kit.data.json.gson

import com.google.gson.Gson

object GsonHelper {

    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * Server ids start at 1, so null, zero and negative ids are invalid.
     */
    fun isValidId(id: Int?): Boolean = id != null && id > 0
}
