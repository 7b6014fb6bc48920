/*
 * The result type used across the SDK. The top-level error() and success() build the two cases
 * with the unused side typed as Nothing, so either fits any expected Either.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation that either failed with [Error] or produced a value with [Success].
 * Both parameters are covariant, so an `Either<Nothing, V>` fits wherever an `Either<E, V>` is
 * expected.
 */
sealed class Either<out E, out V> {
    data class Error<out E, out V>(val error: E) : Either<E, V>()
    data class Success<out E, out V>(val value: V) : Either<E, V>()
}

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)
