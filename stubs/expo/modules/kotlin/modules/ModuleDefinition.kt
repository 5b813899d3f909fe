// Stand-in for Expo's module definition DSL: Name, Function and AsyncFunction. Every function runs
// on the caller's thread and settles the Promise that call returns.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

class ModuleDefinitionData(val name: String, private val functions: Map<String, (Promise) -> Unit>) {
    fun call(functionName: String): Promise = Promise().also { functions.getValue(functionName)(it) }
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val functions = mutableMapOf<String, (Promise) -> Unit>()

    fun Name(name: String) {
        this.name = name
    }

    fun Function(name: String, body: () -> Any?) {
        functions[name] = { it.resolve(body()) }
    }

    fun AsyncFunction(name: String, body: () -> Any?) {
        functions[name] = { it.resolve(body()) }
    }

    // As in Expo, a Promise parameter lets the body settle the call itself.
    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0) -> Unit) {
        functions[name] = { body(it as P0) }
    }

    fun build() = ModuleDefinitionData(name, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
