package app.reflect

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Maps a Java Class to its KClass; the cast restores T, which the reflection call does not carry.
 */
public val <T : Any> Class<T>.kotlin: KClass<T> get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>

/** The wrapper class for a primitive type, otherwise the class itself. */
public val <T : Any> KClass<T>.javaObjectType: Class<T> get() =
    (this as ClassBasedDeclarationContainer).jClass.let {
        // Only primitives are mapped: int gives java.lang.Integer, while String is returned
        // unchanged.
        if (it.isPrimitive) {
            when (it.name) {
                "boolean" -> JavaBoolean::class.java
                "char" -> JavaCharacter::class.java
                "byte" -> JavaByte::class.java
                "short" -> JavaShort::class.java
                "int" -> JavaInteger::class.java
                "float" -> JavaFloat::class.java
                "long" -> JavaLong::class.java
                "double" -> JavaDouble::class.java
                "void" -> JavaVoid::class.java
                else -> it
            }
        } else it
    } as Class<T>
