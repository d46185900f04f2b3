package app.registry

import org.koin.core.definition.indexKey
import org.koin.core.instance.InstanceFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

class FactoryRegistry {

	val instanceId = UUID.randomUUID().toString()
	val uniqueKeys = HashSet<String>()
	val factories = HashMap<String, InstanceFactory<*>>()
	val lockedKeys = HashSet<String>()
	val listeners = ArrayList<Any>()

	fun registerFactory(instanceFactory: InstanceFactory<*>) {
		val mapping = instanceFactory.beanDefinition
		// Factories sharing the same type, qualifier and scope qualifier collapse to one entry;
		// a later registration silently replaces the earlier one.
		val qTypeKey = indexKey(mapping.primaryType, mapping.qualifier, mapping.scopeQualifier)
		factories[qTypeKey] = instanceFactory
	}

	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		if (o == null || javaClass != o.javaClass) return false
		val other = o as FactoryRegistry
		if (instanceId != other.instanceId) return false
		return true
	}

	/**
	 * Equality and hashing depend only on the random instanceId, so two registries with identical
	 * contents are still unequal.
	 */
	override fun hashCode(): Int {
		return instanceId.hashCode()
	}
}
