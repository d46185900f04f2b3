package app.viewmodel

import androidx.lifecycle.i0_2
import androidx.lifecycle.k0_2
import creation.Extras
import kotlin.reflect.KClass
import parameters.DefinitionParams

class ExtrasViewModelFactory(@JvmField val extras: Extras): DefinitionParams(2, ArrayList()) {
    /**
     * Only i0_2 is built from the stored extras; every other class falls back to the parent's
     * resolution.
     */
    override fun <T : Any> resolve(clazz: KClass<*>): T? {
        return when (clazz) {
            i0_2::class -> k0_2.c(extras) as T?
            else -> super.resolve(clazz)
        }
    }
}
