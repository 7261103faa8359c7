package com.solrelio.weblink.sdk.widgets;

/**
 * A view whose content the projection does not draw (it is left blank on the head unit).
 */
public interface IWLNotDrawable {
}
