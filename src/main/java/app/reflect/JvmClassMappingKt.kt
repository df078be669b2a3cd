package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Maps a Java Class to its KClass; the cast restores T, which the reflection call does not carry.
 */
public val <T : Any> Class<T>.kotlin: KClass<T> get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>

/** The wrapper class for a primitive type, otherwise the class itself. */
public val <T : Any> KClass<T>.javaObjectType: Class<T> get() =
    wrapperOf((this as ClassBasedDeclarationContainer).jClass) as Class<T>

// Kept apart from the KClass receiver, whose `java` property would hide the java package here.
private fun wrapperOf(jClass: Class<*>): Class<*> =
    jClass.let {
        // Only primitives are mapped: int gives java.lang.Integer, while String is returned
        // unchanged.
        if (it.isPrimitive) {
            when (it.name) {
                "boolean" -> java.lang.Boolean::class.java
                "char" -> java.lang.Character::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> java.lang.Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> java.lang.Void::class.java
                else -> it
            }
        } else it
    }
