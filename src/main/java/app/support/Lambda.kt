/*
 * Base for lambda classes that carries their parameter count and can be serialized.
 */
package app.support

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection.renderLambdaToString

abstract class Lambda<out R>(override val arity: Int): FunctionBase<R>, Serializable {
    /**
     * Delegates to the Kotlin runtime so that lambdas print as their rendered function signature.
     */
    override fun toString(): String = renderLambdaToString(this)
}
