/*
 * Collects cancel handlers and runs them all once when invoked, after which the instance stays
 * disposed. The handler list is replaced, not mutated, under a lock. The volatile field lets
 * callers skip the lock once disposal is seen. Handlers added after disposal run immediately
 * through addOrRun.
 */
package com.liulishuo.russell.internal

class CompositeDisposable : () -> Unit, DisposableRegistry {
  /** The registered handlers, or [EmptyMarker] once disposed. */
  @Volatile
  var handlers: Any = emptyList<() -> Unit>()

  val isDisposed: Boolean get() = handlers == EmptyMarker

  /**
   * Returns false for noOp or after disposal; the marker is checked again inside the lock because
   * another thread may dispose in between.
   */
  fun add(d: () -> Unit): Boolean = d != noOp && handlers != EmptyMarker && synchronized(this@CompositeDisposable) {
    handlers.let { value ->
      if (value == EmptyMarker) return@synchronized false
      else (value as List<() -> Unit>) + d
    }.let { handlers = it; true }
  }

  /** Registers the receiver, or runs it at once if it could not be registered. */
  infix fun addOrRun(d: () -> Unit): Boolean = add(d).also { added -> if (!added) d.invoke() }

  override fun plusAssign(disposable: () -> Unit) { addOrRun(disposable) }

  override fun invoke() {
    (if (handlers != EmptyMarker) synchronized(this) {
      handlers.let { value ->
        if (value == EmptyMarker) null
        else (value as List<() -> Unit>).also { handlers = EmptyMarker }
      }
    } else null)?.forEach { it() }
  }

  inline fun updateHandlers(update: (List<() -> Unit>) -> List<() -> Unit>): Boolean = handlers != EmptyMarker && synchronized(this) {
    handlers.let { value ->
      if (value == EmptyMarker) return@synchronized false
      else (value as List<() -> Unit>)
    }.let(update).let { handlers = it; true }
  }

  /** The result of [transform] is either [EmptyMarker] or a new handler list. */
  inline fun transformHandlers(transform: (List<() -> Unit>) -> Any): Boolean = handlers != EmptyMarker && synchronized(this) {
    handlers.let { value ->
      if (value == EmptyMarker) return@synchronized false
      else (value as List<() -> Unit>)
    }.let(transform).let { handlers = if (it == EmptyMarker) it else it as List<() -> Unit>; true }
  }

  object EmptyMarker
}
