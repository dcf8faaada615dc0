package com.liulishuo.russell.internal

class CompositeDisposable : () -> Unit {
  /** The registered handlers, or [EmptyMarker] once disposed. */
  @Volatile
  var handlers: Any = emptyList<() -> Unit>()

  val isDisposed: Boolean get() = handlers == EmptyMarker

  /**
   * Checked once without the lock, then again inside it; noOp is never registered.
   */
  fun (() -> Unit).add(): Boolean = this != noOp && handlers != EmptyMarker && synchronized(this@CompositeDisposable) {
    handlers.let { value ->
      if (value == EmptyMarker) return@synchronized false
      else (value as List<() -> Unit>) + this@add
    }.let { handlers = it; true }
  }

  /** Registers the receiver, or runs it at once if it could not be registered. */
  fun (() -> Unit).addOrRun(): Boolean = add().also { added -> if (!added) this@addOrRun.invoke() }

  /**
   * Handlers run outside the lock, only once, in registration order; later calls find EmptyMarker
   * and do nothing.
   */
  override fun invoke() {
    (if (handlers != EmptyMarker) synchronized(this) {
      handlers.let { value ->
        if (value == EmptyMarker) null
        else (value as List<() -> Unit>).also { handlers = EmptyMarker }
      }
    } else null)?.forEach { it() }
  }

  /**
   * Returns false if already disposed; unlike transformHandlers, update cannot mark disposal.
   */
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
