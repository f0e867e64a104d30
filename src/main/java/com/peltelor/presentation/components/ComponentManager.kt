package com.peltelor.presentation.components

/**
 * The registry that L's getters read: one component per class.
 */
class ComponentManager private constructor() {
    companion object {
        private val manager = ComponentManager()

        @JvmStatic
        fun inst(): ComponentManager = manager
    }

    private val components = LinkedHashMap<Class<*>, AbsComponent>()

    fun register(component: AbsComponent) {
        components[component.javaClass] = component
    }

    fun getComponent(clazz: Class<*>): AbsComponent? = components[clazz]

    fun getComponents(): List<AbsComponent> = components.values.toList()

    /**
     * Releases the components in the reverse order of their registration.
     */
    fun destroy() {
        components.values.reversed().forEach { it.release() }
        components.clear()
    }
}
