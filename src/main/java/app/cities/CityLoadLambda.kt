/*
 * Implements a two-argument suspend lambda by hand on the coroutine runtime's SuspendLambda, with
 * a kind field choosing one of two bodies. Kind 0 takes a message as its first argument and logs
 * it as a remote config fetch error. Kind 1 carries a CoverageMapViewModel and fills that view
 * model's CityCache from a bundled CSV resource. invoke builds a fresh instance through create and
 * runs invokeSuspend on it at once, so neither body suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cities

import android.content.res.Resources
import app.permissions.CoverageMapViewModel
import android.util.Log
import meteor.test.and.grade.internet.connection.speed.R
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda with two uses: kind 0 logs a failed remote config fetch,
 * kind 1 loads the bundled city list into the repository when it is still empty.
 */
internal class CityLoadLambda : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Set only by the constructors: the arity constructor gives 0 and the view-model constructor
     * gives 1, and create keeps it in each copy.
     */
    private val kind: Int
    private var input: Any? = null

    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 0
    }

    constructor(viewModel: CoverageMapViewModel, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 1
        input = viewModel
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            // Kind 0 takes its message from the call argument, so input is set after construction;
            // kind 1 ignores the argument and reuses the captured view model.
            0 -> CityLoadLambda(2, completion as Continuation<Any?>).also { it.input = value }
            else -> CityLoadLambda(input as CoverageMapViewModel, completion as Continuation<Any?>)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The second argument is the continuation, and the success Unit passed to invokeSuspend is
        // never read by either body.
        return (create(p1, p2 as Continuation<*>) as CityLoadLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                Log.e("SessionConfigFetcher", "Error failing to fetch the remote configs: ${input as String}")
            }
            else -> {
                val repository = (input as CoverageMapViewModel).cityRepository as CityCache
                // Loading only while the list is empty keeps repeated calls from adding every city
                // twice.
                if (repository.cities.isEmpty()) {
                    try {
                        repository.context.resources.openRawResource(R.raw.worldcities).bufferedReader().use { reader ->
                            reader.lineSequence().forEach { line ->
                                // Columns: country, city, city ASCII, state, lat, lng
                                val columns = line.split(",").dropLastWhile { it.isEmpty() }
                                // Upper-casing with Locale.US keeps the lookup independent of the
                                // device locale; an unknown code stays as its upper-cased self.
                                val countryName = CountryNames.names[columns[0].uppercase(Locale.US)]
                                    ?: columns[0].uppercase(Locale.US)
                                repository.cities.add(
                                    City(
                                        country = countryName,
                                        city = columns[1],
                                        cityASCII = columns[2],
                                        state = if (countryName == "United States") columns[3] else "",
                                        lat = columns[4].toDouble(),
                                        lng = columns[5].toDouble(),
                                    ),
                                )
                            }
                        }
                    } catch (e: Resources.NotFoundException) {
                        // openRawResource throws this before any line is read, so the cache stays
                        // empty and the next call tries again.
                        Log.e("CsvCityRepository", e.toString(), e)
                    } catch (e: NullPointerException) {
                        Log.e("CsvCityRepository", e.toString(), e)
                    }
                }
                return repository.cities
            }
        }
        return Unit
    }
}
