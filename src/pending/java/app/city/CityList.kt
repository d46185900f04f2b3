package app.city

import h3.TimedList
import h6.TaskContinuation
import h6.UploadTask
import p1.Checks

import java.util.ArrayList
import java.util.Collections

// One fixed set of items that is valid from time 0 on.
public class CityList : TaskContinuation, TimedList {
    @JvmField
    public val cities: List<Any>

    // Kind 3 keeps the given list as it is; any other kind wraps it read-only.
    public constructor(i: Int, cityList: ArrayList<Any>) : this(if (i == 3) cityList else Collections.unmodifiableList(cityList))

    public constructor(cityList: List<Any>) {
        this.cities = cityList
    }

    /**
     * Offsets below zero sort before this list's only start point; zero and above fall inside it.
     */
    override fun compareOffset(l: Long): Int {
        return if (l < 0) 0 else -1
    }

    /**
     * Every item counts as present from offset 0 on, so negative offsets see nothing.
     */
    override fun getItemsFrom(l: Long): List<Any> {
        return if (l >= 0) this.cities else Collections.emptyList()
    }

    override fun getStartOffset(i: Int): Long {
        // Only index 0 exists, since the list has a single start offset.
        Checks.checkArgument(i == 0)
        return 0L
    }

    override fun getVersion(): Int {
        return 1
    }

    override fun snapshot(task: UploadTask?): Any? {
        // The copy detaches the result from later changes to a kind 3 list.
        val arrayList: ArrayList<Any> = ArrayList()
        arrayList.addAll(cities)
        return io.sentry.config.a_2.A(arrayList)
    }
}
