/*
 * Serves one list in two roles: as a media3 Subtitle it has a single event at time 0 and returns
 * the list as cues for any non-negative time. As a Play Services Continuation it ignores the
 * incoming task and returns a completed task holding a copy of the list.
 */
package app.city

import androidx.media3.common.text.Cue
import androidx.media3.common.util.Assertions
import androidx.media3.extractor.text.Subtitle
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.ArrayList
import java.util.Collections

// One fixed set of items that is valid from time 0 on.
public class CityList : Continuation<Any?, Any?>, Subtitle {
    @JvmField
    public val cities: List<Any>

    // Kind 3 keeps the given list as it is; any other kind wraps it read-only.
    public constructor(i: Int, cityList: ArrayList<Any>) : this(if (i == 3) cityList else Collections.unmodifiableList(cityList))

    public constructor(cityList: List<Any>) {
        this.cities = cityList
    }

    override fun getNextEventTimeIndex(l: Long): Int {
        // A time before 0 points to event 0; from time 0 on no later event exists, so the result
        // is -1.
        return if (l < 0) 0 else -1
    }

    override fun getCues(l: Long): List<Cue> {
        return if (l >= 0) this.cities as List<Cue> else Collections.emptyList()
    }

    override fun getEventTime(i: Int): Long {
        Assertions.checkArgument(i == 0)
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    override fun then(task: Task<Any?>): Any? {
        val arrayList: ArrayList<Any> = ArrayList()
        arrayList.addAll(cities)
        return Tasks.forResult(arrayList)
    }
}
