/*
 * Keeps each alarm as a JSON string in one private SharedPreferences file, keyed by alarm id,
 * along with a last-fire diagnostic entry. save builds the JSON that get parses back, and
 * AlarmService reads its fields by name (title, body, soundName, memberSlug, clipId). remove
 * deletes an entry and allIds lists the stored keys.
 */
package id.welratro.alarm

import android.content.Context

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AlarmStore {
    private const val PREFS = "krf_exact_alarms"

    // Diagnostik ringan: kapan alarm terakhir dibunyikan (timestamp:nilai).
    private const val LAST_FIRE = "krf_last_fire"

    /**
     * Stores "millis:value" and overwrites the previous entry; apply writes asynchronously, and
     * failures are ignored.
     */
    fun setLastFire(context: Context, value: String) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LAST_FIRE, "${System.currentTimeMillis()}:$value")
                .apply()
        } catch (_: Exception) {}
    }

    /**
     * "-" stands for nothing recorded yet or an unreadable file.
     */
    fun getLastFire(context: Context): String = try {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(LAST_FIRE, "-") ?: "-"
    } catch (_: Exception) { "-" }

    @Throws(JSONException::class)
    fun save(
        context: Context,
        id: String,
        hour: Int,
        minute: Int,
        days: List<Int>,
        title: String,
        body: String,
        soundName: String,
        memberSlug: String,
        clipId: String
    ) {
        // days is stored as a JSON array of ints; hour and minute are kept exactly as given, with
        // no range check.
        val obj = JSONObject()
            .put("hour", hour)
            .put("minute", minute)
            .put("days", JSONArray(days))
            .put("title", title)
            .put("body", body)
            .put("soundName", soundName)
            .put("memberSlug", memberSlug)
            .put("clipId", clipId)

        // Saving an existing id replaces its entry. apply updates memory at once, so a following
        // get already sees the new alarm.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(id, obj.toString())
            .apply()
    }

    /**
     * Removing an unknown id changes nothing.
     */
    fun remove(context: Context, id: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(id)
            .apply()
    }

    /**
     * Returns null for an unknown id and for stored text that is not valid JSON; AlarmService
     * treats either case as a deleted alarm.
     */
    fun get(context: Context, id: String): JSONObject? {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(id, null) ?: return null
        return try {
            JSONObject(raw)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns every key in the file.
     */
    fun allIds(context: Context): Set<String> {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .all.keys
    }
}
