package app.contextual

import j9.b_2
import u8.c_2

abstract class ContextualBase {
  /**
   * Callers with no type arguments may omit the list, which defaults to empty.
   */
  abstract fun getContextual(contextualType: c_2<*>, typeArgumentsSerializers: List<b_2<*>> = emptyList()): b_2<*>
}
