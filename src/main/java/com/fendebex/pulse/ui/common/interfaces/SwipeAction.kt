package com.fendebex.pulse.ui.common.interfaces

/**
 * Base class for swipe actions.
 */
abstract class SwipeAction {

  /**
   * Called when the delete button is being clicked.
   *
   * @param position The position of the item the user wants to delete.
   */
  open fun onDeleteButtonClicked(position: Int) {}
}
