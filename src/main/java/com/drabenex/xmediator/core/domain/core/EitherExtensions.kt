/*
 * Builds a result from its receiver, as in value.success() or cause.error().
 */
package com.drabenex.xmediator.core.domain.core

// Kept apart from error(x)/success(x) in Either.kt: in one file both pairs get the same JVM names.

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

fun <V> V.success(): Either<Nothing, V> = Either.Success(this)
