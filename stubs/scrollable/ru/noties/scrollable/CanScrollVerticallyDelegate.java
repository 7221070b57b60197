/*
 * Stand-in for ru.noties.scrollable's CanScrollVerticallyDelegate: tells a ScrollableLayout whether
 * the view inside it can still scroll in a direction (negative: up, toward its top; positive:
 * down).
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
