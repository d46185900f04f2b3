package app.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder

class ExtrasViewModelFactory(@JvmField val extras: CreationExtras): ParametersHolder(ArrayList()) {
    /**
     * Only SavedStateHandle is built from the stored extras; every other class falls back to the parent's
     * resolution.
     */
    override fun <T> getOrNull(clazz: KClass<*>): T? {
        return when (clazz) {
            SavedStateHandle::class -> extras.createSavedStateHandle() as T?
            else -> super.getOrNull(clazz)
        }
    }
}
