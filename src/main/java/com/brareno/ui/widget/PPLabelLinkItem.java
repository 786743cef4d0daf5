package com.brareno.ui.widget;

/**
 * A row item whose label opens a link (EulaLinkItem).
 */
public interface PPLabelLinkItem {
}
