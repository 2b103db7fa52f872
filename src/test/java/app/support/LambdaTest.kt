/*
 * Checks that Lambda's toString renders a one-argument lambda as Function1 with its boxed argument
 * and result types.
 */
package app.support

import org.junit.Assert.assertEquals
import org.junit.Test

class LambdaTest {

    @Test
    fun toStringRendersTheLambda() {
        val twice = object : Lambda<String>(1), (Int) -> String {
            override fun invoke(p1: Int) = "$p1$p1"
        }
        assertEquals("Function1<java.lang.Integer, java.lang.String>", twice.toString())
    }
}
