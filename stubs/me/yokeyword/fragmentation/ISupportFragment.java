// Replacement for Fragmentation's ISupportFragment: marks the fragments that SupportActivity and SupportFragment load and find.
package me.yokeyword.fragmentation;

/**
 * Declares nothing here, while Fragmentation's ISupportFragment carries its lifecycle and
 * navigation methods.
 */
public interface ISupportFragment {
}
